/*
 * A tool that places a ring at the snapped pointer position on a click; dragging pans the view
 * instead of creating anything.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class RingCreator extends ChoiceTool {
    private Plan plan;
    private Group group;
    public RingCreator(Plan plan, Group group) {
        super(268435455);
        this.plan = plan;
        this.group = group;
    }

    @Override
    public void cancel() {
        group.release();
    }

    @Override
    public void drag(Vertex drag) {
        // A drag only pans the view, so moving the view never places a ring.
        draw.view().pan(drag);
        invalidate();
    }

    @Override
    public boolean click(Vertex click, boolean top, boolean drop) {
        Snap snap = model.snap(click, draw, null, null);
        // A ring is added only when `top` is set. Even so, the tool is dropped afterwards unless
        // `plan.serie()` is set.
        if (top) {
            model.add(plan.last(new Ring(plan, snap.mouse())));
            model.invalidate();
        }
        if (!plan.serie()) plan.tool(null);
        return true;
    }
}
