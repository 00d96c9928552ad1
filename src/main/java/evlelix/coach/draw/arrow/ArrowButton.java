/*
 * A toggleable control that draws an arrow icon for an integer type value and opens a type chooser
 * when clicked while enabled. A pick from the chooser comes back through the anonymous builder's
 * set, which stores the value, reloads the icon and passes it to the abstract action hook. The
 * pushed flag, set by grab and cleared by drag, drop or click, together with the toggled flag
 * decides which skin box is painted behind the icon. update builds both boxes from the current
 * skin, and the constructor calls it so draw has them from the start.
 */
package evlelix.coach.draw.arrow;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public abstract class ArrowButton extends Control implements Group.Knob {
    public static int lastArrow = 131072;
    private Box normal;
    private Box active;
    private ArrowIcon icon;
    private int value;
    private boolean pushed;
    private boolean toggled;
    private ArrowTypeBuilder choice;
    private Group group;

    /**
     * A null group is allowed; the button is then simply not registered with any group.
     */
    public ArrowButton(Sprite.Context context, Group group) {
        super(context);
        this.group = group;
        if (group != null) {
            group.add(this);
        }
        icon = new ArrowIcon(0);
        pushed = false;
        toggled = false;
        // The chooser's callback goes to this button's set, so a pick both refreshes the icon and
        // fires action.
        choice = new ArrowTypeBuilder(this) {
            @Override
            public void set(int value) {
                ArrowButton.this.set(value);
            }
        };
        update();
    }

    public abstract void action(int value);

    public void active(boolean active) {
        if (active != toggled) {
            toggled = active;
            invalidate();
        }
    }

    @Override
    public boolean active() {
        return toggled;
    }

    @Override
    public Group group() {
        return group;
    }

    public int value() {
        return value;
    }

    /**
     * Unlike set and load, this changes the shown value and repaints without calling action.
     */
    public void value(int value) {
        icon.load(value);
        this.value = value;
        invalidate();
    }

    public void grab(Sprite.Vector vector) {
        super.grab(vector);
        if (!pushed) {
            pushed = true;
            invalidate();
        }
    }

    /**
     * Any drag after a press clears the pushed look, so moving away shows the normal box again.
     */
    public void drag(Sprite.Vector vector) {
        super.drag(vector);
        if (pushed) {
            pushed = false;
            invalidate();
        }
    }

    public void drop(Sprite.Vector vector) {
        super.drop(vector);
        if (pushed) {
            pushed = false;
            invalidate();
        }
    }

    /**
     * Always consumes the click. When enabled it opens the chooser with the current value; when
     * disabled it only clears a pending pushed state.
     */
    public boolean click(Sprite.Vector vector, Sprite.Click click) {
        if (enabled()) {
            choice.open(this, value);
            pushed = false;
            invalidate();
        } else if (pushed) {
            pushed = false;
            invalidate();
        }
        return true;
    }

    @Override
    public void update() {
        super.update();
        normal = Box.build("box", context.skin().button());
        active = Box.build("box", context.skin().active());
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        // Either a press in progress or the toggled state selects the active box.
        if (pushed || toggled) {
            active.draw(canvas, 0.0, 0.0, width, height);
        } else {
            normal.draw(canvas, 0.0, 0.0, width, height);
        }
        icon.draw(canvas, 0.0, 0.0, width, height);
    }

    public void set(int value) {
        this.value = value;
        icon.load(value);
        action(value);
        invalidate();
    }

    public void load(int value) {
        this.value = value;
        icon.load(value);
        action(value);
        invalidate();
    }
}
