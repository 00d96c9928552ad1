/*
 * Popup for an Attack. build adds a button at knob (0,0) that calls plan.drop() and a colour
 * button at (1,0) that recolours the active Attack. load copies that Attack's colour into the
 * button. load depends on build having created frameButton, and both casts need active to be an
 * Attack.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class AttackPanel extends PopupPanelOld {
    
    private ColorButton frameButton;
    
    public AttackPanel(Sprite.Context context, PlanPanel panel, Plan plan) {
        super(context, panel, plan, 2);
    }
    
    @Override
    public void build(Plan plan) {
        int border = inch(0.01); 
        new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", border, 0.32)) {
            @Override
            public void action() {
                plan.drop();
            }
        };
        frameButton = new ColorButton(plan, new KnobContext(context, 1, 0), ColorButton.frame, ColorButton.Type.PASSIVE) {
            @Override
            public void action(int color) {
                ((Attack)active).color(color);
            }
        };
    }
    
    @Override
    public void load() {
        frameButton.load(((Attack)active).color());
    }

}
