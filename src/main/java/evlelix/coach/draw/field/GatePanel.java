/*
 * Builds a popup with a delete button, a color button, a size indicator and a size control, all
 * acting on the panel's active gate. build creates the widgets once and wires their callbacks to
 * write back into the gate. load then copies the active gate's color and size into the color
 * button and the size control. Because the callbacks read active when they fire, the same widgets
 * serve whichever gate is active at that moment.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.coach.draw.SizeIndicator;
import evlelix.core.widget.Button;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

/**
 * Popup panel to adjust the color and size of a gate.
 */
public class GatePanel extends PopupPanelOld {

    protected ColorButton colorButton;
    protected GateSizeControl gateSize;
    protected SizeIndicator sizeIndicator;

    public GatePanel(Sprite.Context context, PlanPanel panel, Plan plan) {
        super(context, panel, plan, 6);
    }

    /*------------------------------------------------------------------------*/
    /* interface methods                                                      */
    /*------------------------------------------------------------------------*/

    @Override
    public void build(Plan plan) {

        int icon = inch(0.01);

        // a garbage bin
        new Button(new KnobContext(context, 0, 0), Box.icon("image/garbage.png", icon, 0.32)) {
            @Override
            public void action() {
                plan.drop();
            }
        };

        colorButton = new ColorButton(plan, new KnobContext(context, 1, 0), ColorButton.frame, ColorButton.Type.PASSIVE) {
            // Casts active at click time, so active must hold a Gate when the color is picked or
            // the cast throws.
            @Override
            public void action(int color) {
                ((Gate)GatePanel.this.active).color(color);
            }
        };

        // gate size indicator
        sizeIndicator = new SizeIndicator(this, context.skin(), 2, false);
        new Frame(new KnobContext(context, 2, 0, 4, 1), sizeIndicator);

        // gate size control
        gateSize = new GateSizeControl(plan, new KnobContext(context, 0, 1, 6, 3), sizeIndicator) {
            // Writes the new size into whichever gate is active when the control saves, with the
            // same Gate cast rule as the color callback.
            @Override
            public void save(double width, double height) {
                ((Gate)GatePanel.this.active).size(width, height);
            }
        };
    }

    @Override
    public void load() {
        // colorButton is set only in build, so this guard skips loading before build has run;
        // gateSize is assigned in the same build call and is taken as set too.
        if(colorButton != null) {
            Gate gate = ((Gate)active);
            colorButton.load(gate.color());
            gateSize.load(gate.width(), gate.height());
        }
    }
}
