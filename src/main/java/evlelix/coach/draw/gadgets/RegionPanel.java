/*
 * A popup panel of buttons that act on the panel's active sketch, which is cast to Region. build()
 * places six buttons on a grid given by KnobContext column and row: delete, title toggle, text
 * size up and down, frame color, and bouy accessories. load() syncs the button states from the
 * active region and needs it set to a Region.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.utils.Sport;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class RegionPanel extends PopupPanelOld {

  private ColorButton frameButton;
  private Button titleButton;
  private Button bouyButton;

  public RegionPanel(Sprite.Context context, PlanPanel knobbar, Plan plan) {
    super(context, knobbar, plan, 3);
  }

  public void build(Plan plan) {

    int iconsc = inch(0.01);

    new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", iconsc, 0.32)) {
      public void action() {
        plan.drop();
      }
    };

    titleButton = new Button(new KnobContext(context, 1, 1), Box.icon("image/measure.png", iconsc, 0.32)) {
      public void action() {
        // The button flips its own state first and then pushes the new value to the region, so the
        // two stay equal.
        active(!active());
        ((Region) RegionPanel.this.active).title(active());
        plan.invalidate();
      }
    };

    new Button(new KnobContext(context, 1, 0), Box.icon("image/add.png", iconsc, 0.32)) {
      public void action() {
        // increase() and decrease() return false when nothing changed, which skips the relayout
        // and redraw.
        if (plan.texts().increase()) {
          plan.set().update();
          plan.invalidate();
        }
      }
    };

    new Button(new KnobContext(context, 2, 0), Box.icon("image/remove.png", iconsc, 0.32)) {
      public void action() {
        if (plan.texts().decrease()) {
          plan.set().update();
          plan.invalidate();
        }
      }
    };

    frameButton = new ColorButton(plan, new KnobContext(context, 0, 1), ColorButton.frame,
        ColorButton.Type.PASSIVE) {
      public void action(int color) {
        ((Region) RegionPanel.this.active).color(color);
      }
    };

    // The bouy icon variant depends on the current sport.
    Box bouyIcon = BuoyType.icon(Sport.instance().match(2) ? 2 : 0);
    bouyButton = new Button(new KnobContext(context, 2, 1), bouyIcon) {
      public void action() {
        plan.handleBouyAccessories(true);
      }
    };

  }

  public void load() {
    Region region = (Region) active;
    // The bouy button is visible only for regions whose bouys() is true, such as Rectangle.
    bouyButton.visible(region.bouys());
    frameButton.load(region.color());
    titleButton.active(region.title());
  }

}
