/*
 * Holds the result of snapping an input point to a nearby target, ranks competing results, and
 * marks the chosen hit on screen. Candidates can be reduced pairwise with compare, and the
 * survivor is drawn at its hit's screen position.
 */
package evlelix.core.print.formater;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;

public class Snap
{
    /**
     * Unsnapped result: the hit is the input itself, with no type, zero distance and the lowest
     * priority.
     */
    public Snap (Point input)
    {
        this.input = input;
        this.hit = input;
        this.type = Type.NONE;
        this.distance = 0.0;
        this.priority = 0;
    }

    public Snap (Point input, Point hit, Type type, double distance)
    {
        this.input = input;
        this.hit = hit;
        this.type = type;
        this.distance = distance;
        // Point snaps rank above vertical and horizontal ones, which rank above none.
        this.priority = type == Type.NONE ? 0 : type == Type.POINT ? 2 : 1;
    }

    public Snap compare (Snap snap)
    {
        // A null candidate never displaces this one.
        if (snap == null)
            return this;

        // Priority wins before distance, e.g. a POINT at 5 beats a VERTICAL at 1; on equal
        // priority the nearer wins, and this one keeps an exact tie.
        if (this.priority < snap.priority)
            return snap;
        else if (this.priority > snap.priority)
            return this;
        else if (this.distance <= snap.distance)
            return this;
        return snap;
    }

    public void draw (Canvas canvas, Page page, Palette palette)
    {
        if (this.type != Snap.Type.NONE)
        {
            Point screen = page.screen(this.hit);
            canvas.color(palette.snapHit);
            if (this.type != Snap.Type.POINT)
            {
                // Marker size scales with the screen dpi.
                double pdpi = 0.04 * Utility.dpi();
                canvas.circle(screen.x, screen.y, pdpi);
            }
            else
            {
                double pdpi = 0.06 * Utility.dpi();
                if (this.type != Snap.Type.VERTICAL)
                    canvas.line(screen.x, screen.y + pdpi, screen.x, screen.y - pdpi);
                else
                    canvas.line(screen.x + pdpi, screen.y, screen.x - pdpi, screen.y);
            }
        }
    }

    public static enum Type
    {
        NONE,
        POINT,
        VERTICAL,
        HORIZONTAL
    }

    protected Point input;
    protected Point hit;
    protected Type type;
    protected double distance;
    protected int priority;
}
