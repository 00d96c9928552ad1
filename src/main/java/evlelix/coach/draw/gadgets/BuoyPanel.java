/*
 * Popup editing panel for the selected buoy, with a grid of knobs to delete it, call the plan's
 * sizing, recolour it and change its type. build creates the knobs once. load then copies the
 * active buoy's colour and type into them. The colour and type callbacks write back to the active
 * buoy, which must be a Buoy for their casts to succeed.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class BuoyPanel extends PopupPanelOld {

    protected ColorButton colorButton;
    protected Button typeButton;
    protected BuoyCreatorButton.BuoyChoice choice;
    
    public BuoyPanel(Context context, PlanPanel planPanel, Plan plan) {
        super(context, planPanel, plan, 3);
    }
    
    public void build(final Plan plan) {
        
        final int margin = inch(0.01);
        
        new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", margin, 0.32)) {
            public void action() {
                plan.drop();
            }
        };
        
        new Button(new KnobContext(context, 1, 0), Box.icon("image/add.png", margin, 0.32)) {
            public void action() {
                // Calls sizing about the plan's centre. 1.25 here and 0.80 below multiply to 1, so
                // they are reciprocal factors.
                plan.sizing(new Vector(plan.width()/2, plan.height()/2), 1.25);
            }
        };

        new Button(new KnobContext(context, 2, 0), Box.icon("image/remove.png", margin, 0.32)) {
            public void action() {
                plan.sizing(new Vector(plan.width()/2, plan.height()/2), 0.80);
            }
        };
        
        colorButton = new ColorButton(plan, new KnobContext(context, 0, 1), ColorButton.frame, ColorButton.Type.PASSIVE) {
            public void action(int colorChoice) {
                ((Buoy)BuoyPanel.this.active).color(colorChoice);
            }
        };
        
        typeButton = new Button(new KnobContext(context, 1, 1), Box.empty()) {
            public void action() {
                choice.open();
            }
        };
        
        // Created after typeButton because the popup is anchored to that sprite. The button's
        // action reads this field only when clicked, by which time it is set.
        choice = new BuoyCreatorButton.BuoyChoice(typeButton) {
            public void set(int type) { 
                ((Buoy)BuoyPanel.this.active).type(type);
                typeButton.icon(BuoyType.icon(type));
            }
        };
    }
    
        
    public void load() {
        
        // colorButton stays null until build has run, and typeButton is set alongside it, so load
        // does nothing before then.
        if(colorButton != null) { 
            colorButton.load(((Buoy)active).color());
            typeButton.icon(BuoyType.icon(((Buoy)active).type()));
        }
    }
}
