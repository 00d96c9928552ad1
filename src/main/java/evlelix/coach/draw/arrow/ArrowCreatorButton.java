/*
 * A toolbar button that installs an ArrowCreatorEx tool for an arrow type stored in the sport's
 * preferences under PREFERENCE_KEY plus id. A single click installs the tool, and a long click
 * opens the type chooser and clears the tool. When the plan's selector accepts the current type
 * through arrow, a click opens the chooser instead, but only inside a group. A chosen type goes
 * through set, which saves it, rebuilds the creator and icon, and installs the tool only when the
 * selector is not multiselecting.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.CustomizableButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

public class ArrowCreatorButton extends Button {

    public static final String PREFERENCE_KEY = "ArrowCreatorButtonType";
    private Plan plan;
    private Sport sport;
    private String id;
    private ArrowCreatorEx creator;
    private ArrowTypeBuilder choice;
    private int type;

    public ArrowCreatorButton(Sprite.Context context, Plan plan, Group group, Sport sport, String id, int defaultType) {
        // The icon is computed by a static helper because instance fields cannot be used before
        // super returns; it reads the same preference as the type below.
        super(context, icon(context, sport, id, defaultType), group);
        this.plan = plan;
        this.sport = sport;
        this.id = id;
        type = sport.preferences().integer(PREFERENCE_KEY + id, defaultType);
        creator = new ArrowCreatorEx(plan, group, type);
        choice = new ArrowTypeBuilder(this) {
            @Override
            public void set(int value) {
                ArrowCreatorButton.this.set(value, !ArrowCreatorButton.this.plan.selector().multiselect());
                ArrowCreatorButton.this.plan.selector().arrow(ArrowCreatorButton.this.creator.type());
            }
        };
    }

    private static ArrowIcon icon(Sprite.Context context, Sport sport, String id, int defaultType) {
        return new ArrowIcon(sport.preferences().integer(PREFERENCE_KEY + id, defaultType));
    }

    /**
     * Only single clicks take part in the group's toggling.
     */
    public boolean toggle(Sprite.Click click) {
        if (click == Sprite.Click.SINGLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The creator is replaced because ArrowCreatorEx receives its type only at construction.
     */
    private void set(int type, boolean active) {
        sport.preferences().set(PREFERENCE_KEY + id, type);
        this.type = type;
        creator = new ArrowCreatorEx(plan, group(), this.type);
        icon(new ArrowIcon(type));
        if (active) {
            plan.tool(creator);
            active(true);
        }
    }

    public boolean click(Sprite.Vector vector, Sprite.Click click) {
        if (enabled()) {
            Group group = group();
            // A true result from the selector means the click does not install the tool.
            if (plan.selector().arrow(creator.type())) {
                if (group != null) {
                    choice.open(type);
                }
            } else {
                // Without a group, or for a non-single click, the action runs directly; otherwise
                // the group decides whether it does.
                if ((group == null) || !toggle(click)) {
                    action(click);
                } else if (group.click(this)) {
                    action(click);
                }
            }
        }
        // release runs on every click, including when the button is disabled.
        release();
        return true;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        super.draw(canvas, width, height);
        CustomizableButton.accessory(canvas, width, height, 0.6);
    }

    @Override
    public void action(Sprite.Click click) {
        // Click kinds other than SINGLE and LONG are ignored.
        switch (click) {
            case SINGLE:
                plan.tool(creator);
                break;
            case LONG:
                choice.open(type);
                plan.tool(null);
                break;
        }
    }
}
