/*
 * popup for the active ruler with a delete button, buttons for bigger and smaller text and a color
 * button, set out as knobs in two rows. The text buttons refresh the set and plan only when
 * increase or decrease returns true. load copies the ruler's color into the color button; both it
 * and the color action cast the active sketch to Ruler.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class RulerPanel extends PopupPanelOld {
	private ColorButton frameButton;

	public RulerPanel(Sprite.Context context, PlanPanel layout, Plan plan) {
		super(context, layout, plan, 3);
	}

	@Override
	public void build(Plan plan) {
		int size = inch(0.01);
		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", size, 0.32)) {
			@Override
			public void action() {
				plan.drop();
			}
		};
		new Button(new KnobContext(context, 1, 0), Box.icon("image/add.png", size, 0.32)) {
			@Override
			public void action() {
				if (plan.texts().increase()) {
					plan.set().update();
					plan.invalidate();
				}
			}
		};
		new Button(new KnobContext(context, 2, 0), Box.icon("image/remove.png", size, 0.32)) {
			@Override
			public void action() {
				if (plan.texts().decrease()) {
					plan.set().update();
					plan.invalidate();
				}
			}
		};
		// a picked color goes straight to the active ruler, which repaints itself.
		frameButton = new ColorButton(plan, new KnobContext(context, 0, 1), ColorButton.frame, ColorButton.Type.PASSIVE) {
			@Override
			public void action(int color) {
				((Ruler)RulerPanel.this.active).color(color);
			}
		};		
	}

	@Override
	public void load() {
		Ruler sign = (Ruler)active;
		frameButton.load(sign.color());
	}
}
