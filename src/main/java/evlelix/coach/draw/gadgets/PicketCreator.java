/*
 * Places pickets: the first click snaps the pointer and adds a new Picket there, records it with
 * plan.last, and ends the tool unless the plan is in serie mode; dragging pans the view; cancel
 * releases the group.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class PicketCreator extends ChoiceTool 
{
	private Plan plan;
	private Group group;
	
	public PicketCreator(Plan plan, Group group) 
	{
		super(2);
		this.plan = plan;
		this.group = group;
	}

	@Override
	public void cancel() { group.release(); }
	
	@Override
	public void drag(Vertex point) 
	{
		draw.view().pan(point);
		invalidate();
	}
	
	@Override
	public boolean click(Vertex point, boolean firstClick, boolean lastClick) 
	{
		if (firstClick) 
		{
			// No parts are passed to the snap here, and the picket goes at snap.mouse().
			Snap snap = model.snap(point, draw, null, null);
			model.add(plan.last(new Picket(plan, snap.mouse())));
			model.invalidate();
			if (!plan.serie()) plan.tool(null);
		}
		return true;
	}
}
