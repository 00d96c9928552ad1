/*
 * Builds the sign tool list and the popup panel used to edit a placed sign. The static signs
 * method fills a shared list with three sign creators (exclamation, yes, no), each bound to the
 * same plan and group. The panel instance lays out a two-by-two grid of delete, sign-change,
 * zoom-in and zoom-out buttons. load then hands that shared list and the active sketch to the
 * sign-change button.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceModifyButton;
import evlelix.coach.draw.ChoiceModifySign;
import evlelix.coach.draw.ChoiceToolItem;
import evlelix.coach.draw.ChoiceToolList;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.utils.Sport;
import evlelix.core.widget.Button;
import evlelix.core.widget.Group;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class SignPanel extends PopupPanelOld {
  /**
   * Shared by every panel: each call to signs replaces it, and load reads whichever list was built
   * last.
   */
  private static ChoiceToolList list;

  /**
   * The list is named SignSketch, with the arguments 1 and 3 and a ChoiceModifySign handed to its
   * constructor; every item wraps a new SignCreator for the same plan and group.
   */
  public static ChoiceToolList signs(Plan plan, Panel panel, Sport sport, Group group) {
    list = new ChoiceToolList(plan, panel, sport, "SignSketch", 
      1, 3, new ChoiceModifySign());
    new ChoiceToolItem(list, "image/warning_sign.png", "drawer_bp_exclamation",
      new SignCreator(plan, group, "exclamation"));
    new ChoiceToolItem(list, "image/apply.png", "drawer_bp_yes",
      new SignCreator(plan, group, "yes"));
    new ChoiceToolItem(list, "image/circle_x.png", "drawer_bp_no",
      new SignCreator(plan, group, "no"));
    return list;
  }

  private ChoiceModifyButton signButton;

  public SignPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
    super(context, panel, plan, 2);
  }

  public void build(Plan plan) {
    // One hundredth of an inch in pixels, passed as the icon division size for every button.
    int divisions = inch(0.01);
    new Button(new KnobContext(context, 0, 0),
        Box.icon("image/garbage.png", divisions, 0.32)) {
      public void action() {
        plan.drop();
      }
    };
    signButton = new ChoiceModifyButton(new KnobContext(context, 1, 0));
    new Button(new KnobContext(context, 0, 1),
        Box.icon("image/add.png", divisions, 0.32)) {
      public void action() {
        // Zooms about the middle of the plan; 1.25 and 0.8 multiply to exactly 1, so one zoom-in
        // followed by one zoom-out returns to the same scale.
        plan.sizing(new Sprite.Vector(plan.width() / 2, plan.height() / 2), 1.25);
      }
    };
    new Button(new KnobContext(context, 1, 1),
        Box.icon("image/remove.png", divisions, 0.32)) {
      public void action() {
        plan.sizing(new Sprite.Vector(plan.width() / 2, plan.height() / 2), 0.8);
      }
    };
  }

  public void load() {
    // Fills the sign-change button from the shared tool list for the sketch now active.
    signButton.load(list, active);
  }
}
