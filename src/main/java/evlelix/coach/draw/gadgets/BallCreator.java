/*
 * A drawing tool that places a new ball wherever the user left-clicks, at the snapped position.
 * The new ball is added to the model and recorded as the plan's last object. Unless the plan is in
 * series mode, the tool is cleared after one placement. Dragging pans the view instead.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class BallCreator extends Tool
{
    private Plan plan;
    private Group group;

    public BallCreator(Plan p, Group g)
    {
        plan = p;
        group = g;
    }

    public void cancel()
    {
        group.release();
    }

    public void drag(Vertex v)
    {
        draw.view().pan(v);
        invalidate();
    }

    public boolean click(Vertex p, boolean left, boolean touch)
    {
        if (left)
        {
            Snap snap = model.snap(p, draw, null, null);
            // The snapped position is used instead of the raw click point, and plan.last registers
            // the new ball as the most recent object.
            model.add(plan.last(new Ball(plan, snap.mouse())));
            model.invalidate();
            if (! plan.serie())
                plan.tool(null);
        }
        return true;
    }
}
