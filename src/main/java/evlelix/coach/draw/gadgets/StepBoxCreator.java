/*
 * Places one StepBox at the snapped position when a click is a drop, pans the view on drag, and
 * ends itself after each click unless the plan is in series mode; cancel releases the button
 * group.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class StepBoxCreator extends ChoiceTool {
	private Plan		plan;
	private Group	group;

	public StepBoxCreator(Plan plan, Group group) {
		super(0x0FFFFFFF);
		this.plan=plan;
		this.group=group;
	}

	@Override
	public void cancel() {
		group.release();
	}

	@Override
	public void drag(Vertex mouse) {
		draw.view().pan(mouse);
		invalidate();
	}

	@Override
	public boolean click(Vertex mouse, boolean drop, boolean contact) {
		Snap snap=model.snap(mouse,draw,null,null);
		if (drop) {
			model.add(plan.last(new StepBox(plan,snap.mouse())));
			model.invalidate();
		}
		if (!plan.serie()) plan.tool(null);
		return true;
	}
	
}
