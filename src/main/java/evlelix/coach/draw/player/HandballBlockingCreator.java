/*
 * Tool that places a HandballBlocking where the user presses. The position is snapped through the
 * model, the new sketch is added and recorded with plan.last, and unless plan.serie is true the
 * plan's tool is cleared afterwards. Dragging pans the view, and cancel releases the group.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Group;
import evlelix.core.widget.skin.Box;

public class HandballBlockingCreator extends ChoiceTool {

    private Plan    plan;
    private Group   group;

    public HandballBlockingCreator(Plan plan, Group group) {
        super(2);
        this.plan   = plan;
        this.group  = group; }

    @Override
    public void cancel() {
        group.release(); }

    @Override
    public void drag(Vertex position) {
        draw.view().pan(position);
        invalidate(); }

    @Override
    public boolean click(Vertex position, boolean start, boolean touch) {
        if(start) {
            Snap snap = model.snap(position, draw, null, null);
            model.add(plan.last(new HandballBlocking(plan, snap.mouse())));
            model.invalidate(); }
        // This check runs on every click call, including the press that adds the sketch. Without
        // serie, one placement therefore ends the tool.
        if(!plan.serie()) {
            plan.tool(null); }
        return true; }

    static public Box icon() {
        return new Box() {
            @Override public void draw(Canvas icon, double x, double y, double width, double height) {
                // The icon's two bars sit at 8/12 and 10/12 of the height, span 0.6 of the height,
                // and are centred on a rounded x.
                double top      = y + height * 8 / 12,
                       bottom   = y + height * 10 / 12,
                       c = Math.round(x + width / 2),
                       r = Math.round(height * 0.3);
                icon.color(0xE0E0E0);
                icon.line(c - r, top,   c + r, top);
                icon.line(c - r, bottom,c + r, bottom);
}}; }

}
