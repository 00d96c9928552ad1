/*
 * Circle shape read from an Atom: its centre and radius are mapped through a matrix once, at
 * construction. draw then passes them to the Canvas with separate x and y scales, or with equal
 * scales when the atom sets "proportional".
 */
package evlelix.core.svg;

import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

public class Circle extends Shape
{
    public Circle (Shape.Property property, Atom circle, double x, double y, double d)
    {
        super(property, circle);

        // The matrix gets d in both diagonal slots and -x*d, -y*d as the last pair, the same form
        // PathBase builds for paths.
        Shape.Matrix matrix = new Shape.Matrix(property.system, d, 0.0, 0.0, d, -x * d, -y * d);
        final double px = circle.decimal("x");
        final double py = circle.decimal("y");
        this.proportional = circle.bool("proportional", false);
        this.ox = matrix.X(px, py);
        this.oy = matrix.Y(px, py);
        this.radius = matrix.length(circle.decimal("radius"));
    }

    @Override
    public boolean closed()
    {
        return true;
    }

    @Override
    public void draw (Canvas canvas, double dx, double dy, double x, double y)
    {
        double py = oy;
        if (proportional)
        {
            // Both axes then use scale x and only the centre moves with y/x, so the circle stays
            // round: oy=10, x=2, y=4 gives py=20 and scale 2 on both axes.
            py = oy * y / x;
            y = x;
        }
        canvas.circle(dx, dy, ox, py, radius, x, y, 0.0);
    }

    protected double ox, oy;     /// координаты центра
    protected double radius;     // радиус
    protected boolean proportional; // может ли быть произвольной растяжка
}
