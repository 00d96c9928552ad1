/*
 * Places a new Bosu where the user presses, snapping the point through the model. After placing
 * one, it leaves tool mode unless the plan is in series mode. Dragging pans the view instead of
 * moving anything.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class BosuCreator extends ChoiceTool {
	private Plan plan;
	private Group group;

	public BosuCreator(Plan plan, Group group) {
		super(2);
		this.plan = plan;
		this.group = group;
	}
	
	@Override
	public void cancel() {
		group.release();
	}

	@Override
	public void drag(Vertex p) {
		draw.view().pan(p);
		invalidate();
	}

	@Override
	public boolean click(Vertex p, boolean pressed, boolean snap) {
		if (pressed) {
			Snap s = model.snap(p, draw, null, null);
			// plan.last registers the Bosu with the plan before it is added to the model.
			model.add(plan.last(new Bosu(plan, s.mouse())));
			model.invalidate();
			if (!plan.serie())
				plan.tool(null);
		}
		// Releases are also reported as handled, though only presses create an item.
		return true;
	}
}
