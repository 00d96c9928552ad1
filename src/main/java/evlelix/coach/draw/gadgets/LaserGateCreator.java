/*
 * Places a new laser gate at the snapped pointer position on click, while drags pan the view and
 * cancel releases the widget group.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

// required for creating new lasergate
public class LaserGateCreator extends ChoiceTool {

	private Plan plan;
	private Group group;
	
	// constructor
	public LaserGateCreator(Plan plan_, Group group_) {

		super(0x0fffffff);

		plan = plan_;
		group = group_;
	}

	@Override
	public void cancel() { group.release(); }

	@Override
	public void drag(Vertex where) {

		draw.view().pan(where);
		invalidate();
	}

	@Override
	public boolean click(Vertex whichpixel, boolean primary, boolean post) {

		Snap snap = model.snap(whichpixel, draw, null, null);

		if (primary) {

			// plan.last receives the new gate, and its result is what goes into the model; the
			// model is invalidated afterwards.
			model.add(plan.last(new LaserGate(plan, snap.mouse())));
			model.invalidate();
		}

		// Outside series mode the tool is cleared after any click, so a secondary click places
		// nothing but still ends placement.
		if (!plan.serie()) plan.tool(null);

		return true;
	}
}

// EOF //
