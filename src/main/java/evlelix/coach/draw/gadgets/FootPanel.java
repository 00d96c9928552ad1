/*
 * A popup panel for the active Foot with five knobs: delete, zoom in and zoom out in the first
 * row, and colour and mirror in the second. The colour and mirror knobs cast the panel's active
 * item to Foot, so the panel only works while a Foot is active. build creates the knobs, and load
 * then sets the colour button from the active foot's colour.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class FootPanel extends PopupPanelOld {

    protected ColorButton colorButton;

    public FootPanel(Sprite.Context context, PlanPanel planPanel, Plan plan) {
        super(context, planPanel, plan, 3);
    }

    @Override
    public void build(Plan plan) {
        // A margin of a hundredth of an inch, converted by inch() and shared by all four icon
        // buttons.
        int margin = inch(0.01);
        new Button(new PopupPanelOld.KnobContext(context, 0, 0), Box.icon("image/garbage.png", margin, 0.32)) {
            @Override
            public void action() {
                plan.drop();
            }
        };
        new Button(new PopupPanelOld.KnobContext(context, 1, 0), Box.icon("image/add.png", margin, 0.32)) {
            @Override
            public void action() {
                // Zooms about the plan's centre; the remove knob's factor of 0.8 is the inverse of
                // 1.25, so one click of each restores the scale.
                plan.sizing(new Sprite.Vector(plan.width() / 2, plan.height() / 2), 1.25d);
            }
        };
        new Button(new PopupPanelOld.KnobContext(context, 2, 0), Box.icon("image/remove.png", margin, 0.32)) {
            @Override
            public void action() {
                plan.sizing(new Sprite.Vector(plan.width() / 2, plan.height() / 2), 0.8d);
            }
        };
        // Picking a colour recolours only the active foot.
        colorButton = new ColorButton(plan, new PopupPanelOld.KnobContext(context, 0, 1), ColorButton.frame, ColorButton.Type.PASSIVE) {
            @Override
            public void action(int color) {
                ((Foot) FootPanel.this.active).color(color);
            }
        };
        new Button(new PopupPanelOld.KnobContext(context, 1, 1), Box.icon("image/mirror_vertical.png", margin, 0.32)) {
            @Override
            public void action() {
                ((Foot) FootPanel.this.active).turn();
            }
        };
    }

    @Override
    public void load() {
        // colorButton stays null until build has run, so a load before that leaves the button
        // unchanged.
        if (colorButton != null) {
            colorButton.load(((Foot) active).color());
        }
    }
}
