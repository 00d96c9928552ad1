/*
 * Popup panel for editing a single doll, laid out as a two-by-two grid of delete, frame colour,
 * zoom-in and zoom-out buttons. The colour button writes each choice straight to the active doll,
 * and load puts that doll's current colour back into the button.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class SingleDollPanel extends PopupPanelOld {
  private ColorButton frameButton;

  public SingleDollPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
    super(context, panel, plan, 2);
  }

  public void build(Plan plan) {
    int divisions = inch(0.01);
    new Button(new KnobContext(context, 0, 0),
        Box.icon("image/garbage.png", divisions, 0.32)) {
      public void action() {
        plan.drop();
      }
    };
    frameButton = new ColorButton(plan, new KnobContext(context, 1, 0),
        ColorButton.frame, ColorButton.Type.PASSIVE) {
      // Assumes the panel's active sketch is a SingleDoll; the chosen colour is set on it, which
      // also redraws it.
      public void action(int color) {
        ((SingleDoll) SingleDollPanel.this.active).color(color);
      }
    };
    new Button(new KnobContext(context, 0, 1), Box.icon("image/add.png",
        divisions, 0.32)) {
      public void action() {
        // Zooms about the middle of the plan by 1.25, the inverse of the 0.8 used by the zoom-out
        // button.
        plan.sizing(new Sprite.Vector(plan.width() / 2, plan.height() / 2), 1.25);
      }
    };
    new Button(new KnobContext(context, 1, 1), Box.icon("image/remove.png",
        divisions, 0.32)) {
      public void action() {
        plan.sizing(new Sprite.Vector(plan.width() / 2, plan.height() / 2), 0.8);
      }
    };
  }

  public void load() {
    // Syncs the colour button with the active doll's stored colour each time the panel loads.
    frameButton.load(((SingleDoll) active).color());
  }
}
