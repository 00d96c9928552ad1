/*
 * Marks an arrow end that shows nothing, with code 0: render, build and icon draw nothing, and
 * icon reports zero width.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * Empty end.
 */
public class KnobNone extends KnobAbstraction
{
    @Override public int code ()
    {
        return 0;
    }

    @Override public double offset (double scale)
    {
        // This is a fixed small offset that does not depend on scale.
        return 0.005;
    }

    @Override public boolean arrow ()
    {
        return false;
    }

    @Override public void render (Draw draw,  double scale,  Vertex end,  Vertex center,  int color, boolean screen )
    {}

    @Override public void build (Model3D model, ArrowShape layout, boolean begin, Vertex end, Vertex center, int color)
    {}

    @Override public double icon (Canvas canvas, double x, double y, double dpm)
    {
        return 0d;
    }
}
