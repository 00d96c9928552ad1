/*
 * Places gym benches: a left click adds one at the snapped mouse point, dragging pans the view,
 * and the tool ends after one placement unless the plan is in series mode.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class GymBenchCreator extends ChoiceTool {
    
    private Plan plan;
    private Group group;

    public GymBenchCreator(Plan plan, Group group) {
        super(2);
        this.plan = plan;
        this.group = group;
    }
    
    @Override
    public void cancel() {
        this.group.release();
    }
    
    @Override
    public void drag(Vertex pos) {
        draw.view().pan(pos);
        invalidate();
    }
    
    @Override
    public boolean click(Vertex mouse, boolean left, boolean alt) {
        Snap snap = model.snap(mouse, draw, null, null);
        if (left) {
            // plan.last() receives the new bench before it is added to the model.
            model.add(plan.last(new GymBench(plan, snap.mouse())));
            model.invalidate();
        }
        if (!plan.serie()) plan.tool(null);
        return true;
    }
}
