/*
 * Pressing the main button places a Gate at the snapped click point; dragging pans the view, and
 * cancelling releases the group.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;

public class GateCreator extends ChoiceTool
{
	private Plan plan;
	private evlelix.core.widget.Group group;
	
	public GateCreator (Plan pplan, evlelix.core.widget.Group group)
	{
		super(1);
		plan = pplan;
		this.group = group;
	}
	
	@Override
	public void cancel()
	{
		group.release();
	}

	@Override
	public void drag(Vertex coord)
	{
		draw.view().pan(coord);
		invalidate();
	}
	
	@Override
	public boolean click(Vertex coord, boolean main, boolean alternate)
	{
		if (main)
		{
			Snap snap = model.snap(coord, draw, null, null);
			model.add(plan.last(new Gate(plan, snap.point(), 7.315)));
			model.invalidate();
			// Unless the plan's serie flag is set, the tool is cleared after one gate.
			if (!plan.serie()) plan.tool(null);
		}
		// Every click, including non-main ones, reports true.
		return true;
	}
}
