/*
 * Edits an arrow's height profile in a side view: a start and end elevation on a 0 to 4 level
 * scale, plus a parabola bulge for the middle. Clicks and drags pick one of three sections by
 * horizontal position and change its value, then call the abstract save(ArrowHeight) and redraw.
 * set() loads a profile and enables input, while disable() zeroes it and makes grab, drag and
 * click ignore input. The input methods and draw share one geometry: the ground sits at 0.9 of the
 * height, 0.55 of the height is split into four levels, and the arrow ends sit at 0.25 and 0.92 of
 * the width.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.player.PlayerModel;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;

public abstract class Arrow3DProperties extends Control {
    /**
     * Only the difference TOP_MARGIN - BOTTOM_MARGIN is used, which is 0.25 of the height: the
     * lift that a parabola of 100 would give the middle.
     */
    protected static final double TOP_MARGIN = 0.35;
    protected static final double BOTTOM_MARGIN = 0.1;
    protected static final double LEFT_MARGIN = 0.25;
    protected static final double RIGHT_MARGIN = 0.08;
    protected PlayerModel player;
    /**
     * Start (index 0) and end (index 1) heights, in levels from 0 to 4.
     */
    protected double elevation[];
    /**
     * Vertical movement summed since grab; dragBase holds the section's value at grab.
     */
    protected double dragPosition;
    protected double dragBase;
    protected double basketHeight;
    /**
     * Middle bulge, kept between 0 and 99, as a percentage of the 0.25 height span.
     */
    protected int parabola;
    /**
     * -1 when no drag is active, otherwise the section returned by getSection.
     */
    protected int dragSection;
    protected boolean enabled;

    public Arrow3DProperties(Sprite.Context context, Plan plan) {
        super(context);
        elevation = new double[2];
        elevation[0] = 0;
        elevation[1] = 0;
        dragPosition = 0;
        parabola = 0;
        dragSection = -1;
        player = plan.library().player("standing", 1);
        // The sport value is read in thousandths of a level; draw marks it only above half a
        // level.
        basketHeight = Sport.instance().integer("arrow_basket_height") / 1000.0f;
        buffered(true);
    }

    public boolean subpixels() {
        return true;
    }

    public void disable() {
        elevation[0] = 0;
        elevation[1] = 0;
        parabola = 0;
        enabled = false;
    }

    public void set(ArrowHeight height) {
        elevation[0] = height.begin();
        elevation[1] = height.end();
        parabola = height.parabola();
        enabled = true;
    }

    protected void save() {
        save (new ArrowHeight(elevation[0], elevation[1], parabola));
    }

    public abstract void save(ArrowHeight height);

    /**
     * Clamps to 0..4 and floors to steps of 0.2. With height 400 the ground is at 360 and a level
     * is 55, so y = 240 gives 120/55 = 2.18, floored to 2.0.
     */
    private double calcHeight(double y) {
        double level = (0.9 * height() - y) / (height() * 0.55 / 4);
        return (level < 0) ? 0 : (level > 4) ? 4 : Math.floor(level * 5) / 5;
    }

    /**
     * Negative because moving down, to a larger y, lowers the level.
     */
    private double convertHeight(double distance) {
        return -distance / (height() * 0.55 / 4);
    }

    /**
     * Returns start (0), end (1) or middle (2), and ties go to the middle. With width 400, x = 150
     * is 50 from the start at 100 and 84 from the middle at 234, so it returns 0.
     */
    private int getSection(double x) {
        double left = width() * LEFT_MARGIN;
        double right = width() * 0.92;
        double distLeft = Math.abs(x - left);
        double distMid = Math.abs(x - (left + right) / 2);
        double distRight = Math.abs(x - right);
        return (distLeft < distMid) ? 0 : (distRight < distMid) ? 1 : 2;
    }

    public void grab(Sprite.Vector vector) {
        if (enabled) {
            dragSection = getSection(vector.x);
            dragPosition = 0;
            // The base is read once here, so drag adds the whole movement since grab to it instead
            // of compounding.
            dragBase = (dragSection == 0 || dragSection == 1) ? elevation[dragSection] : parabola;
        }
    }

    public void drag(Sprite.Vector vector) {
        if (enabled) {
            dragPosition += vector.y;
            if (dragSection == 0 || dragSection == 1) {
                // Only three quarters of the movement is applied. The level is not snapped, but it
                // is stored only once it moves more than 0.1 from the current value.
                double level = dragBase + convertHeight(dragPosition * 0.75);
                if (level < 0) {
                    level = 0;
                }
                if (level > 4) {
                    level = 4;
                }
                if (Math.abs(level - elevation[dragSection]) > 0.1) {
                    elevation[dragSection] = level;
                    save();
                    invalidate();
                }
            } else if (dragSection == 2) {
                // Snaps to multiples of 16. With a 55-pixel level, dragging up 55 gives 1 level
                // times 50 = 50, and 50/16 rounds to 3, so 48 from a base of 0; a result of 112 is
                // clamped to 99.
                int par = (int) Math.round((dragBase + convertHeight(dragPosition) * 50) / 16) * 16;
                if (par < 0) {
                    par = 0;
                }
                if (par > 99) {
                    par = 99;
                }
                if (parabola != par) {
                    parabola = par;
                    save();
                    invalidate();
                }
            }
        }
    }

    public void drop(Sprite.Vector vector) {
        release();
    }

    public void release() {
        dragSection = -1;
    }

    public boolean click(Sprite.Vector vector, Sprite.Click click) {
        if (enabled) {
            // Cancels any drag, so a later drag does nothing until the next grab.
            dragSection = -1;
            double level = calcHeight(vector.y);
            int section = getSection(vector.x);
            if (section == 2) {
                double base = height();
                // This is the y of the drawn curve's apex: the midpoint of both ends, lifted by
                // parabola percent of 0.25 of the height. A click below it flattens the curve by
                // 16, and a click above it raises it by 16.
                double threshold = 0.9 * base - base * 0.55 / 4 * (elevation[0] + elevation[1]) / 2 - base * (TOP_MARGIN - BOTTOM_MARGIN) / 100 * parabola;
                if (vector.y > threshold) {
                    if (parabola > 0) {
                        parabola -= 16;
                        if (parabola < 0) {
                            parabola = 0;
                        }
                        save();
                        invalidate();
                    }
                } else {
                    if (parabola < 99) {
                        parabola += 16;
                        if (parabola > 99) {
                            parabola = 99;
                        }
                        save();
                        invalidate();
                    }
                }
            } else if (Math.abs(level - elevation[section]) > 0.1) {
                // End sections take the click's level, snapped to 0.2, and ignore it within 0.1 of
                // the current value.
                elevation[section] = level;
                save();
                invalidate();
            }
        }
        // Reports the click as handled even when disabled.
        return true;
    }

    /**
     * Fills a triangle at b pointing from a to b, with the tip 3*size past b and the base corners
     * size to either side; a and b must differ, or dividing by the zero length gives non-finite
     * points.
     */
    private void arrow(Canvas canvas, double ax, double ay, double bx, double by, double size) {
        double dx = bx - ax;
        double dy = by - ay;
        double length = Math.sqrt(dx * dx + dy * dy);
        double x = dx * (size / length);
        double y = dy * (size / length);
        double[] ox = new double[3];
        double oy[] = new double[3];
        ox[0] = bx + 3.0 * x;
        oy[0] = by + 3.0 * y;
        ox[1] = bx - y;
        oy[1] = by + x;
        ox[2] = bx + y;
        oy[2] = by - x;
        canvas.polygon(ox, oy);
    }

    public void draw(Canvas canvas, int width, int height) {
        double left = width * LEFT_MARGIN;
        double right = width * 0.92;
        double stepY = height * 0.55 / 4;
        double top = height * 0.9;
        double margin = width * RIGHT_MARGIN;
        double stub = margin * 0.2;
        // smin is the x of the right-hand scale, two stubs right of the arrow's end.
        double smin = right + 2.0 * stub;

        double s0 = top - stepY * elevation[0];
        double s1 = top - stepY * elevation[1];
        // The player figure stands on the ground line at half the left margin, scaled to the level
        // step.
        player.draw(canvas, ColorButton.firstSkin(), 0xffffff, 0xffffff, 0xffffff, left / 2, top, stepY * 0.01, stepY * 0.01, 0.7, false, true);
        canvas.color(0x000000);
        canvas.line(left, top, left, top - stepY * 4);       // Left line.
        canvas.line(left - stub, top, left + stub, top);        // Left 0.
        canvas.line(left - stub, top - stepY * 4, left + stub, top - stepY * 4);    // Left 4.
        canvas.line(right + 2.0 * stub, top, right + 2.0 * stub, top - stepY * 4);       // Right line.
        canvas.line(smin - stub, top, smin + stub, top);        // Right 0.
        canvas.line(smin - stub, top - stepY * 4, smin + stub, top - stepY * 4);    // Right 4.
        // The middle gauge starts at the straight line's midpoint and rises 0.25 of the height,
        // the lift for a parabola of 100.
        canvas.line((left + right) / 2, (s0 + s1) / 2, (left + right) / 2, (s0 + s1) / 2 - height * (TOP_MARGIN - BOTTOM_MARGIN));

        if (basketHeight > 0.5) {
            double by = top - stepY * basketHeight;
            canvas.line(smin - stub, by, smin + stub, by);        // Basket height.
        }

        // Draws seven ticks, from 0 to 0.99 of the gauge, about one per 16-unit parabola step.
        for (double ty = 0.0; ty < 1.0; ty += 0.165) {
            canvas.line((left + right) / 2 - stub, (s0 + s1) / 2 - height * (TOP_MARGIN - BOTTOM_MARGIN) * ty, (left + right) / 2 + stub, (s0 + s1) / 2 - height * (TOP_MARGIN - BOTTOM_MARGIN) * ty);
        }

        canvas.color(context.skin().foreground());
        if (parabola > 0) {
            double cx, cy, ca, cb, cc;
            double[] ox = new double[21];
            double oy[] = new double[21];
            // Takes 21 samples from start to end. cc is 0 at both ends and -1 in the middle, so
            // the straight line from s0 to s1 is lifted by up to parabola percent of the gauge.
            for (int x = -10; x <= 10; x++) {
                cx = (x + 10.0) / 20.0;
                cy = (x + 0.0) / 10.0;
                ca = cx;
                cb = 1.0 - cx;
                cc = cy * cy - 1.0;
                ox[x + 10] = ca * right + cb * left;
                oy[x + 10] = ca * s1 + cb * s0 + cc * parabola * height * (TOP_MARGIN - BOTTOM_MARGIN) / 100;
            }
            canvas.line(ox, oy);
            // The head's direction runs from sample 19 to the end point, following the curve's
            // final slope.
            arrow(canvas, ox[19], oy[19], right, s1, margin * 0.2);
        } else {
            canvas.line(left, s0, right, s1);
            arrow(canvas, left, s0, right, s1, margin * 0.2);
        }
    }
}
