/*
 * Abstract base for shapes described by a path string. The data constructor creates subclass
 * storage through constructor(), builds a matrix from x, y and d, and passes this object to
 * PathSource.parse together with the atom's "d" attribute. move, line, curve, arc and close are
 * the segment operations that subclasses implement. arc falls back to a straight line, while arc_X
 * approximates an elliptical arc with short line segments. The closed and done flags are shared
 * with subclasses, which use done to stop accepting segments.
 */
package evlelix.core.svg;

import evlelix.core.util.Atom;

public abstract class PathBase extends Shape
{
    public PathBase ()
    {
        this.closed = false;
        // Subclass field initializers have not run yet at this point, so constructor() must set up
        // storage itself.
        constructor();
    }

    public PathBase (Property property, Atom path, double x, double y, double d)
    {
        super(property, path);

        this.closed = false;
        constructor();

        // The matrix gets d in both diagonal slots and -x*d, -y*d as the last pair.
        Shape.Matrix matrix = new Shape.Matrix(property.system, d, 0.0, 0.0, d, -x * d, -y * d);
        Shape.PathSource pathSource = new PathSource();
        pathSource.parse(path.string("d"), matrix, this);
    }

    protected abstract void constructor();

    public abstract boolean valid();

    protected abstract void clear();

    protected abstract void move (double x, double y);

    public abstract void line (double x, double y);

    public abstract void curve (double _1, double _2, double _3, double _4, double _5, double _6);

    public abstract void curve (double _1, double _2, double _3, double _4);

    public abstract void arc (double _1, double _2, double _3, boolean _4, boolean _5, double _6, double _7);

    /**
     * Returns an angle in [0, 2π) built from asin: (-1, 0) gives π, (0, -1) gives -π/2 + 2π =
     * 3π/2, and (-1, -1) gives π + π/4 = 5π/4.
     */
    protected double angle (double x, double y) // (0.0, 2pi)
    {
        double r = Math.sqrt(x * x + y * y);

        // A vector shorter than 1e-8 has no usable direction, so it gets angle 0 instead of
        // dividing by r.
        if (Math.abs(r) < 0.00000001)
            return 0.0;

        double _sin = y / r;
        double a = Math.asin(_sin);

        if (0.0 > x)
        {
            a = Math.PI - a;
        }

        if (a < 0.0)
        {
            a += Math.PI * 2.0;
        }

        return a;
    }

    protected double distance (double x, double y)
    {
        return Math.sqrt(x * x + y * y);
    }

    protected void arc(double rx, double ry, double angle, boolean fA, boolean fS, double x0, double y0, double x, double y) // дуга заменяется прямой до конечной точки
    {
        line(x, y);
    }

    /**
     * The parameter angle holds the ellipse rotation and shadows nothing; calls to angle(x, y)
     * still reach the method.
     */
    protected void arc_X(double rx, double ry, double angle, boolean largeArc, boolean sweep, double x0, double y0, double x, double y)
    {
        rx = Math.abs(rx);
        ry = Math.abs(ry);

        // If both radii are below 1e-8, nothing is drawn at all; if only one is tiny, the arc
        // degenerates to a straight line.
        if (rx < 0.00000001 || ry < 0.00000001)
        {
            if (rx > 0.00000001 || ry > 0.00000001)
                line(x, y);

            return;
        }

        // rt maps the ellipse onto a circle of radius rx; ratios outside [0.01, 100] are drawn as
        // a straight line instead.
        double rt = rx / ry;

        if (rt < 0.01 || rt > 100.0)
        {
            line(x, y);
            return;
        }

        double ox = x;
        double oy = y;

        double turns = distance(x0, y0);   // rotate by -angle, stretch y by rt
        double turnr = angle(x0, y0);
        double turnf = turnr - angle;
        double fx0 = turns * Math.cos(turnf);
        double fy0 = turns * Math.sin(turnf) * rt;

        turns = distance(x, y);
        turnr = angle(x, y);
        turnf = turnr - angle;
        double fx = turns * Math.cos(turnf);
        double fy = turns * Math.sin(turnf) * rt;

        // middle of fxfy
        double mx = (fx0 + fx) / 2.0;
        double my = (fy0 + fy) / 2.0;

        // da is perpendicular to the chord. For the chord from (0,0) to (2,0) with rx=√2: da=3π/2,
        // dl=1, turns=1, so the centre is (1,-1), a=3π/4 and b=π/4.
        double da = angle(fx0 - fx, fy0 - fy) + Math.PI / 2.0;
        double dl = distance(fx0 - mx, fy0 - my);

        if (dl > rx) // радиус слишком мал, чтобы соединить точки
        {
            return; // этот случай не обрабатывается
        }

        // turns is reused here as the distance from the chord midpoint to the centre.
        turns = Math.sqrt(rx * rx - dl * dl);

        double cx = mx + turns * Math.cos(da);
        double cy = my + turns * Math.sin(da);

        double a = angle(fx0 - cx, fy0 - cy);
        double b = angle(fx - cx, fy - cy);

        // direct is true when going from a to b with increasing angle covers at most π.
        boolean direct = (a < b && (b - a) <= Math.PI) || (a > b && (a - b) > Math.PI);

        // The combinations listed here need the centre on the other side of the chord, so it is
        // mirrored through the midpoint and a, b and direct are recomputed.
        if (direct && !largeArc && !sweep || !direct && largeArc && sweep)
        { // second center
            cx = mx - turns * Math.cos(da);
            cy = my - turns * Math.sin(da);

            a = angle(fx0 - cx, fy0 - cy);
            b = angle(fx - cx, fy - cy);
            direct = (a < b && (b - a) <= Math.PI) || (a > b && (a - b) > Math.PI);
        }

        double an = Math.PI / 16.0; // pi/16

        if (sweep) // кривая по часовой стрелке
        {
            if (a > b)
                a -= 2 * Math.PI;
            // The step starts just under the full span and is halved until it is at most π/16; a
            // span of π gives 3.11, 1.56, 0.78, 0.39 and finally 0.19, about 16 segments.
            double step = (b - a) * 0.99;
            while (step > an)
            {
                step /= 2.0;
            }
            double icount = a + step;
            for (; icount < b; icount += step)
            {
                double nx = cx + rx * Math.cos(icount);
                double ny = cy + rx * Math.sin(icount);
                // Each point is mapped back by undoing the y stretch and rotating by +angle, the
                // reverse of the mapping applied to the endpoints.
                ny /= rt;
                turns = distance(nx, ny);
                turnr = angle(nx, ny);
                turnf = turnr + angle;
                nx = turns * Math.cos(turnf);
                ny = turns * Math.sin(turnf);
                line(nx, ny);
            }
        }
        else
        {
            if (a < b)
                a += 2 * Math.PI;
            double step = (a - b) * 0.99;
            while (step > an)
            {
                step /= 2.0;
            }

            double icount = a - step;
            for (; icount > b; icount -= step)
            {
                double nx = cx + rx * Math.cos(icount);
                double ny = cy + rx * Math.sin(icount);
                ny /= rt;
                turns = distance(nx, ny);
                turnr = angle(nx, ny);
                turnf = turnr + angle;
                nx = turns * Math.cos(turnf);
                ny = turns * Math.sin(turnf);
                line(nx, ny);
            }
        }
        // The loops stop short of b, so the arc always ends exactly on the original end point.
        line(ox, oy);
    }

    protected boolean closed;    // закрыт ли фигура (является ли множество точек описанное фигурой замкнутым)
    public abstract void close();

    @Override
    public boolean closed()
    {
        return this.closed;
    }

    public void done()
    {
        this.done = true;
    }

    /**
     * Once set, subclasses ignore further segments, and PathBase never clears it again.
     */
    protected boolean done = false;
}
