/*
 * Vertical guide at a fixed x that snaps a cursor sideways onto itself, keeping the cursor's y,
 * when it lies within the page's snap distance.
 */
package evlelix.core.print.formater;

public class VerticalRuler extends Ruler
{
    public VerticalRuler(double x)
    {
        this.x = x;
    }

    @Override
    public Snap hit(Point cursore, Page page)
    {
        double distanse = Math.abs(x - cursore.x);
        // The bound is inclusive: with x=100 and page.snap=3, a cursor at x=103 still hits, giving
        // distance 3; any miss returns null.
        if (distanse <= page.snap)
            return new Snap(cursore, new Point(x, cursore.y), Snap.Type.VERTICAL, distanse);
        return null;
    }

    protected double x;
}
