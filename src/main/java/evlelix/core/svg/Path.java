/*
 * Path shape backed by a Path2D.Float. PathBase's constructor parses the atom's path data, and the
 * move, line, curve and close overrides here write the resulting segments into the Path2D. draw
 * hands the built path to a Canvas. The done flag gates every builder call except arc, which reads
 * the current point and delegates to PathBase. Once close, clear or done sets the flag, later
 * segments are ignored; clear also drops the path, so valid then reports false.
 */
package evlelix.core.svg;

import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public class Path extends PathBase
{
    public Path (Atom path, double x, double y, double d)
    {
        this(new Property(), path, x, y, d);
    }

    public Path (Property property, Atom path, double x, double y, double d)
    {
        super(property, path, x, y, d);

        this.proportional = path.bool("proportional", false);
    }

    /**
     * PathBase's no-argument constructor has already created the Path2D through constructor(), so
     * moveTo here has a path to write to.
     */
    public Path (double x, double y)
    {
        this.path.moveTo(x, y);
    }

    public Path2D path()
    {
        return this.path;
    }

    @Override
    public void draw (Canvas canvas, double dx, double dy, double x, double y)
    {
        if (this.proportional)
        {
            Rectangle r = this.path.getBounds();
            // Rectangle bounds are ints, so r.height / 2 is integer division; with r.y=0,
            // r.height=21, x=1 and y=3 the extra offset is 10 * 2 = 20, and x is passed for both
            // scales.
            canvas.path2(this, dx, dy, x, x, (r.y + r.height / 2) * (y / x - 1.0));
        }
        else
        {
            canvas.path(this, dx, dy, x, y, 0.0);
        }
    }

    @Override
    protected void constructor()
    {
        // Runs from PathBase's constructor, before parsing begins, so the path already exists when
        // the first segment arrives.
        this.path = new Path2D.Float();
    }

    @Override
    public boolean valid()
    {
        // The only false case is after clear, which nulls the path and sets done; a path that is
        // still being built counts as valid.
        if (this.done && this.path == null)
            return false;
        return true;
    }

    @Override
    protected void clear()
    {
        this.path = null;
        this.done = true;
    }

    @Override
    protected void move (double x, double y)
    {
        if (!this.done)
        {
            // Each move replaces the Path2D with a fresh one that starts at the given point.
            this.path = new Path2D.Float();
            this.path.moveTo(x, y);
        }
    }

    @Override
    public void line (double x, double y)
    {
        if (!this.done)
            this.path.lineTo(x, y);
    }

    @Override
    public void curve (double _1, double _2, double _3, double _4, double _5, double _6)
    {
        if (!this.done)
            this.path.curveTo(_1, _2, _3, _4, _5, _6);
    }

    @Override
    public void curve (double _1, double _2, double _3, double _4)
    {
        if (!this.done)
            this.path.quadTo(_1, _2, _3, _4);
    }

    @Override
    public void arc (double _1, double _2, double _3, boolean _4, boolean _5, double _6, double _7)
    {
        // Path2D returns null for the current point of an empty path, so a segment must already
        // exist before arc is called.
        Point2D p2d = this.path.getCurrentPoint();
        arc(_1, _2, _3, _4, _5, p2d.getX(), p2d.getY(), _6, _7);
    }

    @Override
    public void close()
    {
        // The closed check makes a second close a no-op; setting done also stops any later segment
        // from being added.
        if (!this.done && !this.closed)
        {
            this.closed = true;
            this.done = true;
            this.path.closePath();
        }
    }

    /**
     * Left without an initializer: one here would run after PathBase's constructor and overwrite
     * the Path2D that constructor() created and parsing filled.
     */
    protected Path2D path;
    protected boolean proportional; // может ли быть произвольной растяжка
}
