/*
 * Blocking mark for the handball plan. It draws two parallel bars across the origin, plus a short
 * stem on the other side. The mark is saved under "handball-blocking", and copy goes through the
 * copy constructor.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

public class HandballBlocking extends HandballExtension {

    public HandballBlocking(Plan plan, Vertex origin) {
        super(plan, origin); }

    public HandballBlocking(Plan plan, Atom atom) {
        super(plan, atom); }

    public HandballBlocking(HandballBlocking blocking) {
        super(blocking); }

    @Override public String name() {
        return "handball-blocking"; }

    @Override public void draw(Draw draw, int scene, boolean combine) {
        // Sizes scale with player_size and use HandballExtension's LINETHICKNESS. With size 1, the
        // stroke is 0.05, each bar is 0.8 long, the bars are 0.125 apart, and the stem is 0.125.
        double size     = plan.parameter("player_size"),
               diameter = size / 2,
               stroke   = size * LINETHICKNESS,
               stick    = diameter * 0.25,
               mast     = diameter * 0.8,
               rotation = angle.value() + 1.571,
               r        = 1.571;

        Vertex handle = origin.value(),
               shaft  = polar(origin.value(), -stick, rotation);

        // Dark in scene 1, light in every other scene.
        draw.color(scene == 1 ? 0x181818 : 0xE0E0E0);
        draw.stroke(stroke, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        // rotation±r works out to angle+PI and angle, so each bar runs along the stored angle, and
        // the second bar is offset backwards along rotation.
        draw.line(polar(handle, mast, rotation + r), polar(handle, mast, rotation - r));
        draw.line(polar(shaft,  mast, rotation + r), polar(shaft,  mast, rotation - r));
        draw.line(handle, polar(origin.value(), stick, rotation)); }

    @Override public Sketch copy() {
        return new HandballBlocking(this); }
}
