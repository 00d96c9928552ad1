/*
 * A popup panel that edits the hurdle active on a plan. build() creates a delete knob, a frame
 * colour knob, a label toggle and a height knob, and load() copies the active hurdle's colour,
 * height and label flag into them. Every knob action and load() cast the panel's active sketch to
 * Hurdle, so these work only while a Hurdle is active.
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

public class HurdlePanel extends PopupPanelOld {

  // Knobs for buttons
  private Button titleButton;
  private ColorButton frameButton;
  private LengthButton heightButton;

  /**
   * Constructor
   *
   * @param context Sprite context
   * @param panel   Plan panel
   * @param plan    Plan class
   */
  public HurdlePanel(
      Sprite.Context context,
      PlanPanel panel,
      Plan plan) {
    super(context, panel, plan, 3);
  }

  /**
   * Constructs buttons
   *
   * @param plan    Plan
   */
  @Override
  public void build(Plan plan) {
    final int width = inch(0.01);
    // Deletion goes through the plan rather than through the hurdle.
    new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", width, 0.32)) {
      @Override
      public void action() {
        plan.drop();
      }
    };
    frameButton = new ColorButton(
        plan,
        new KnobContext(context, 1, 0),
        ColorButton.frame,
        ColorButton.Type.PASSIVE) {
      @Override
      public void action(int rgb) {
        ((Hurdle) HurdlePanel.this.active).color(rgb);
      }
    };
    titleButton = new Button(new KnobContext(context, 2, 0), Box.icon("image/measure.png", width, 0.32)) {
      @Override
      public void action() {
        // The knob flips its own state first and then pushes that state to the hurdle, keeping the
        // two in step; the plan is invalidated to show or hide the label.
        active(!active());
        ((Hurdle) HurdlePanel.this.active).title(active());
        plan.invalidate();
      }
    };
    // Starts at 450 mm, the same as a new hurdle's default, until load() sets the active hurdle's
    // height.
    heightButton = new LengthButton(
        new KnobContext(context, 0, 1, 2, 1),
        plan,
        450,
        LengthButton.hurdleHeight,
        false,
        "") {
      @Override
      public void action(int mm) {
        ((Hurdle) HurdlePanel.this.active).height(mm);
      }
    };
  }

  /**
   * Loads buttons from active sketch
   */
  @Override
  public void load() {
    // Needs build() to have run, since it creates these knobs.
    frameButton.load(((Hurdle) active).color());
    heightButton.set(((Hurdle) active).height());
    titleButton.active(((Hurdle) active).title());
  }
}
