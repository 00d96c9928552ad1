/*
 * Popup editor for the active StepBox, with delete, colour, title toggle and height controls.
 * build() wires each control to the StepBox cast from active, and load() copies that gadget's
 * colour, height and title into the controls, so the panel is only usable while a StepBox is
 * active.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class StepBoxPanel extends PopupPanelOld {
		private ColorButton frameButton;
		private LengthButton heightButton;
		private Button titleButton;

		public StepBoxPanel(Sprite.Context parent, PlanPanel panel, Plan plan) {
			super(parent,panel,plan,3);
		}

		@Override
		public void build(final Plan plan) {
			int thin=inch(0.01);
			new Button(new KnobContext(context,0,0),Box.icon("image/garbage.png",thin,0.32)) {
				@Override
				public void action() {plan.drop();}
			};
			frameButton=new ColorButton(plan,new KnobContext(context,1,0),ColorButton.frame,ColorButton.Type.PASSIVE) {
				@Override
				public void action(int green) {
					((StepBox)StepBoxPanel.this.active).color(green);
				}
			};
			titleButton=new Button(new KnobContext(context,2,0),Box.icon("image/measure.png",thin,0.32)) {
				@Override
				public void action() {
					// The button flips its own state first and then pushes that state to the
					// gadget, so button and gadget stay in step.
					active(!active());
					((StepBox)StepBoxPanel.this.active).title(active());
					plan.invalidate();
				}
			};
			heightButton=new LengthButton(new KnobContext(context,0,1,2,1),plan,450,LengthButton.stepBoxHeight,false,"") {
				@Override
				public void action(int height) {
					((StepBox)StepBoxPanel.this.active).height(height);
				}
			};
		}
		
		@Override
		public void load() {
			frameButton.load(((StepBox)active).color());
			heightButton.set(((StepBox)active).height());
			titleButton.active(((StepBox)active).title());
		}
		
	}
