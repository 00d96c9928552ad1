/*
 * Popup toolbar for editing the active arrow. It has seven buttons in a row: delete, grow and
 * shrink the plan's arrow size, frame color, arrow type, label circle toggle and measurement
 * toggle. A 3D height editor sits below them. build creates the widgets for a plan. load copies
 * the selected arrow's color, type and height, and the plan's arrow parameters, into the widgets.
 * Color, type and height edits go straight to the active Arrow, while the two toggles change
 * plan-wide parameters.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class ArrowPanel extends PopupPanelOld {
	private ColorButton frameButton;
	private ArrowButton arrowButton;
	private Arrow3DProperties arrow3D;
	private Button labelCircleButton;
	private Button showMeasurementButton;

	private int iconmargin;
	protected Box lcoff, lcon; // label circle  off and on
	protected Box smoff, smon; // show measurement  off and on

	public ArrowPanel(Sprite.Context sc, PlanPanel panel, Plan active) {
		super(sc, panel, active, 7);
	}

	public void build(final Plan plan) {
		iconmargin = inch(0.01);

		lcoff = Box.icon("image/show_numbers_off.png", iconmargin, 0.32);
		lcon = Box.icon("image/show_numbers_on.png", iconmargin, 0.32);
		smoff = Box.icon("image/show_numbers_off.png", iconmargin, 0.32);
		smon = Box.icon("image/show_numbers_on.png", iconmargin, 0.32);

		new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", iconmargin, 0.32)) {
			public void action() {
				plan.drop();
			}; };
		new Button(new KnobContext(context, 1, 0), Box.icon("image/add.png", iconmargin, 0.32)) {
			public void action() {
				// Texts, the set and the view are refreshed only when step reports true.
				if (plan.step("$arrow_size", true)) {
					plan.texts().update();
					plan.set().update();
					plan.invalidate();
				}
			}; };
		new Button(new KnobContext(context, 2, 0), Box.icon("image/remove.png", iconmargin, 0.32)) {
			public void action() {
				if (plan.step("$arrow_size", false)) {
					plan.texts().update();
					plan.set().update();
					plan.invalidate();
				}
			}; };

		frameButton = new ColorButton(plan, new KnobContext(context, 3, 0), ColorButton.frame, ColorButton.Type.PASSIVE) {
			public void action(int color) {
				((Arrow)active).color(color);
			}
		};

		arrowButton = new ArrowButton(new KnobContext(context, 4, 0), null) {
			public void action(int type) {
				((Arrow)active).type(type);
			}
		};

		labelCircleButton = new Button(new KnobContext(context, 5, 0), Box.empty()) {
			public void action() {
				// Flips arrow_boxed between 0 and 1; any nonzero stored value becomes 0. The label
				// icon then follows the new value.
				int m = ((int) plan.parameter("arrow_boxed") == 0) ? 1 : 0;
				plan.parameter("arrow_boxed", m, false);
				setLabelButton(m);
			} };

		showMeasurementButton = new Button(new KnobContext(context, 6, 0), Box.icon("image/measure.png", iconmargin, 0.32)) {
			public void action() {
				// A stored value whose integer part is 0 counts as off, so the click turns
				// measurement on. The button's active state then mirrors the new value.
				boolean on = (int) plan.parameter("arrow_measure") < 0.5;
				plan.parameter("arrow_measure", on ? 1 : 0, false);
				active(on);
				plan.invalidate();
			} };

		// save receives the edited height and applies it to the active arrow.
		arrow3D = new Arrow3DProperties(new KnobContext(context, 0, 1, 7, 5), plan) {
			public void save(ArrowHeight height) {
				((Arrow)active).height(height);
			}
		};
	}

	public void load() {
		// Nothing is refreshed unless the active sketch is an Arrow.
		if (active instanceof Arrow) {
			Arrow arrow = (Arrow)active;
			frameButton.load(arrow.color());
			arrowButton.load(arrow.type());
			// An arrow without 3D support gets a disabled height editor instead of one showing a
			// height.
			if (arrow.enabled3D()) {
				arrow3D.set(arrow.height());
			} else {
				arrow3D.disable();
			}
			setLabelButton((int) plan.parameter("arrow_boxed"));
			// Here the raw parameter is compared against 0.5 without an integer cast.
			showMeasurementButton.active(plan.parameter("arrow_measure") > 0.5);
		}
	}

	protected void setLabelButton(int m) {
		// 0 shows the off icon; any other value shows the on icon.
		labelCircleButton.icon(m == 0 ? lcoff : lcon);
	}
}
