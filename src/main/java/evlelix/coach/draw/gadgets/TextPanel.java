/*
 * Builds and syncs a popup editor for the selected Text. Its five knobs are laid out in columns 0
 * to 4: delete the plan, add or remove labels, set the frame colour, and toggle the plan's
 * TEXT_BOX parameter. A title bar sits below them and writes each edit into the active Text. The
 * widgets share the inherited active element and the plan's TEXT_BOX value. build must run first,
 * because load, setLabelButton and visible use the widgets it creates.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.widget.Button;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class TextPanel extends PopupPanelOld {

    private Notes title;
    private ColorButton frameButton;
    protected Button labelCircleButton;
    protected int iconmargin;
    protected Box off, on;

    public TextPanel(Sprite.Context context, PlanPanel container, Plan plan) {
        super(context, container, plan, 5);
    }

    public void build(Plan plan) {

        iconmargin = inch(0.01);
        off = Box.icon("image/show_numbers_off.png", iconmargin, 0.32);
        on = Box.icon("image/show_numbers_on.png", iconmargin, 0.32);

        new Button(new KnobContext(context, 0, 0),
                Box.icon("image/garbage.png", iconmargin, 0.32)) {
            public void action() {
                plan.drop();
            }
        };
        new Button(new KnobContext(context, 1, 0),
                Box.icon("image/add.png", iconmargin, 0.32)) {
            public void action() {
                // increase and decrease report whether anything changed, so the set is updated and
                // the plan redrawn only when they return true.
                if (plan.labels().increase()) {
                    plan.set().update();
                    plan.invalidate();
                }
            }
        };
        new Button(new KnobContext(context, 2, 0),
                Box.icon("image/remove.png", iconmargin, 0.32)) {
            public void action() {
                if (plan.labels().decrease()) {
                    plan.set().update();
                    plan.invalidate();
                }
            }
        };
        frameButton = new ColorButton(plan, new KnobContext(context, 3, 0),
                ColorButton.frame, ColorButton.Type.PASSIVE) {
            public void action(int rgb) {
                ((Text) TextPanel.this.active).color(rgb);
            }
        };
        labelCircleButton = new Button(new KnobContext(context, 4, 0),
                Box.empty()) {
            public void action() {
                // Flips the parameter: 0 becomes 1, and any nonzero value becomes 0, after which
                // the icon is refreshed to match.
                int state = ((int) plan.parameter(Text.TEXT_BOX)) == 0 ? 1 : 0;
                plan.parameter(Text.TEXT_BOX, state, false);
                TextPanel.this.setLabelButton(state);
            }
        };
        title = new Notes(new BarContext(context, 1).domain("editor"),
                new Notes.Observer() {
                    public int changed(String notes) {
                        // The observer can fire while no element is active, so the title is
                        // written back only when there is one.
                        if (active != null) {
                            ((Text) active).title(title.value());
                        }
                        return 0;
                    }
                });
    }

    protected void setLabelButton(int state) {
        // 0 shows the off icon, and any other state shows the on icon.
        labelCircleButton.icon(state == 0 ? off : on);
    }

    public void text(String text) {}

    /**
     * Casts active to Text, so it needs an active Text before it is called.
     */
    public void load() {
        title.load(((Text) active).title());
        frameButton.load(((Text) active).color());
        setLabelButton((int) plan.parameter(Text.TEXT_BOX));
    }

    public void visible(boolean yes) {
        super.visible(yes);
        // The title field takes window focus whether the panel is being shown or hidden.
        context.window().focus(title);
    }
}
