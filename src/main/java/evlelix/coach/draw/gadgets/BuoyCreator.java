package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.player.Player;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

import java.util.List;

/**
 * Create a new buoy on the plan.
 */
public class BuoyCreator extends ChoiceTool {
	private Plan plan;
	private Group group;
	private int type;

	/**
	 * create a new buoy tool.
	 * 
	 * @param plan
	 *            the plan to add buoys to.
	 * @param group
	 *            the group containing the buoy palette button.
	 * @param type
	 *            the buoy type to create.
	 */
	public BuoyCreator(Plan plan, Group group, int type) {
		super(BuoyType.type(type).sports());
		this.plan = plan;
		this.group = group;
		this.type = type;
	}

	/**
	 * release the group containing the buoy palette button.
	 */
	@Override
	public void cancel() {
		group.release();
	}

	@Override
	public void drag(Vertex p) {
		draw.view().pan(p);
		invalidate();
	}

	/**
	 * Create the new buoy on the plan with the type of the button, numbered
	 * with the first free number when incrementing.
	 */
	@Override
	public boolean click(Vertex p, boolean pressed, boolean snap) {
		if (pressed) {
			Snap s = model.snap(p, draw, null, null);
			String title = "";
			if (plan.increment()) {
				List<Sketch> items = plan.set().model().items();
				long usedNumbers = 1;
				for (Sketch sketch : items)
					if (sketch instanceof Buoy) {
						Buoy buoy = (Buoy) sketch;
						try {
							int n = Integer.parseInt(buoy.title());
							if (n > 0 && n < 40)
								usedNumbers |= 1l << n;
						} catch (Exception e) {
							; // ignore
						}
					}
				for (int i = 1; i < 40; ++i)
					if ((usedNumbers & 1l << i) == 0) {
						title = Integer.toString(i);
						break;
					}
			}
			if (s.part() instanceof Player || s.part() instanceof Ball
					|| s.part() instanceof Buoy)
				model.add(plan.last(new Buoy(plan, s.mouse(), type,
					ColorButton.lastGadget(), title)));
			else
				model.add(plan.last(new Buoy(plan, s.point(), type,
					ColorButton.lastGadget(), title)));
			model.invalidate();
			if (!plan.serie())
				plan.tool(null);
		}
		return true;
	}
}
