/*
 * Popup panel for the active ladder. One button drops it from the plan, and a length button edits
 * its rung spacing in millimetres, which load fills from the ladder.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class LadderPanel extends PopupPanelOld
{

	protected LengthButton lengthButton;

	public LadderPanel(Sprite.Context context, PlanPanel panel, Plan plan)
	{
		super(context, panel, plan, 3);
	}
	public void build(final Plan plan)
	{
		int mm = inch(0.01);

		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", mm, 0.32)) {
			public void action()
			{
				plan.drop();
			}
		};

		lengthButton = new LengthButton(new KnobContext(context, 1, 0, 2, 1), plan, 500, LengthButton.ladderStep, true, "") {
			// The button works in millimetres and the ladder in meters, so a value of 700 sets a
			// 0.7 m step. Ladder clamps the step to 0.20–1.2 m.
			public void action(int value)
			{
				((Ladder)active).step(value / 1000.0);
			}
		};
	}
	public void load()
	{
		if (lengthButton != null) {
			// Converts the step back to millimetres. lengthButton stays null until build has run.
			lengthButton.set((int)(((Ladder)active).step() * 1000.0));
		}
	}
}
