/*
 * A popup panel for the selected ribbon, with a delete knob and a colour knob. `build` creates
 * both knobs, and `load` copies the active ribbon's colour into the colour knob. Both code paths
 * cast `active` to `Ribbon`.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class RibbonPanel extends PopupPanelOld {
    protected ColorButton colorButton;

    public RibbonPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
        super(context, panel, plan, 2);
    }

    @Override
    public void build(Plan plan) {
        int step = inch(0.01);

        new Button(new PopupPanelOld.KnobContext(context, 0, 0),
                Box.icon("image/garbage.png", step, 0.32)) {
            @Override
            public void action() {
                // Deletion is passed on to the plan; the panel keeps no reference to the ribbon.
                plan.drop();
            }
        };

        colorButton = new ColorButton(plan, new PopupPanelOld.KnobContext(context, 1, 0),
                ColorButton.frame, ColorButton.Type.PASSIVE) {
            @Override
            public void action(int color) {
                ((Ribbon) RibbonPanel.this.active).color(color);
            }
        };
    }

    @Override
    public void load() {
        // The null check covers a `load` that runs before `build` has created the button.
        if (colorButton != null) colorButton.load(((Ribbon)active).color());
    }
}
