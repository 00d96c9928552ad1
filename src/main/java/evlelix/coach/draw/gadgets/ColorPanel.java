/*
 * Popup panel for the active 3D sketch with two knobs. The knob at column 0 calls plan.drop(), and
 * the knob at column 1 applies a picked colour to the active sketch. load copies that sketch's
 * current colour into the colour button, and it expects active to be a Sketch3D.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.draw.Sketch3D;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class ColorPanel extends PopupPanelOld {
    
    protected ColorButton colorButton;
    
    public ColorPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
        super(context, panel, plan, 2);
    }
    
    @Override
    public void build(Plan plan) {
        // A hundredth of an inch in pixels, used to scale the icon.
        int pixel = inch(0.01);
        new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", pixel, 0.32)) {
            @Override
            public void action() {
                plan.drop();
            }
        };
        colorButton = new ColorButton(plan, new KnobContext(context, 1, 0), ColorButton.frame, ColorButton.Type.PASSIVE) {
            @Override
            public void action(int color) {
                ((Sketch3D) ColorPanel.this.active).color(color);
            }
        };
    }
    
    @Override
    public void load() {
        // load can run before build has created the button, so colorButton may still be null here.
        if (colorButton != null) {
            colorButton.load(((Sketch3D) active).color());
        }
    }
}
