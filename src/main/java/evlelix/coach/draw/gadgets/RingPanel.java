/*
 * A popup panel for the selected ring, with knobs for delete, frame colour, label toggle and
 * diameter. `build` creates the controls, and each action casts `active` to `Ring` and writes one
 * property. `load` copies the ring's colour, diameter and label flag back into the controls, so
 * the panel shows the current values.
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

public class RingPanel extends PopupPanelOld {
    private ColorButton frameButton;
    private LengthButton diameterButton;
    private Button titleButton;

    public RingPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
        super(context, panel, plan, 3);
    }

    @Override
    public void build(Plan plan) {
        int step = inch(0.01);

        new Button(new PopupPanelOld.KnobContext(context, 0, 0),
                Box.icon("image/garbage.png", step, 0.32)) {
            @Override
            public void action() {
                plan.drop();
            }
        };

        frameButton = new ColorButton(plan, new PopupPanelOld.KnobContext(context, 1, 0),
                ColorButton.frame, ColorButton.Type.PASSIVE) {
            @Override
            public void action(int color) {
                ((Ring) RingPanel.this.active).color(color);
            }
        };

        titleButton = new Button(new PopupPanelOld.KnobContext(context, 2, 0),
                Box.icon("image/measure.png", step, 0.32)) {

            @Override
            public void action() {
                // The button flips its own state and then copies it to the ring. `plan.invalidate`
                // is needed because `Ring.title` does not repaint by itself.
                active(!active());
                ((Ring) RingPanel.this.active).title(active());
                plan.invalidate();
            }
        };

        // 600 matches `Ring`'s default diameter in millimeters, and the chosen value goes straight
        // into `Ring.diameter`.
        diameterButton = new LengthButton(new PopupPanelOld.KnobContext(context, 0, 1, 2, 1), plan,
                600, LengthButton.ringDiameter, false, "") {

            @Override
            public void action(int diameter) {
                ((Ring) RingPanel.this.active).diameter(diameter);
            }
        };
    }

    @Override
    public void load() {
        // `build` must have run first, because the three controls are used here without null
        // checks.
        frameButton.load(((Ring) active).color());
        diameterButton.set(((Ring) active).diameter());
        titleButton.active(((Ring) active).title());
    }
}
