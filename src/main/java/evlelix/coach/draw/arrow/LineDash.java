/*
 * Draws the dashed arrow line. The geometry is left unchanged, and dashing is applied only when
 * drawing. The icon uses a butt-capped pattern sized from the icon width. The 3D build cuts the
 * curve into pieces and emits dashes via dash3D, with the dash fraction 0.33 scaled by the layout.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Dash line
 */
public class LineDash extends LineBasic
{
    public LineDash ()
    {
        dash = 0.33;
    }

    @Override public int code ()
    {
        return 2;
    }

    @Override public LineIcon icon ()
    {
        return new LineIcon()
        {
            @Override public void draw (Canvas canvas, double dpm, double x1, double y1, double x2, double y2)
            {
                // Gives two dashes and two gaps across the icon; for example, x1 0 and x2 40 give
                // dash_size 10, so the pattern is 10 on and 10 off.
                float dash_size = (float)((x2-x1)/4);
                float[] dash_signal = {dash_size,dash_size};
                canvas.stroke(1,Canvas.Style.BUTT,dash_signal,0);
                canvas.line(x1,y1,x2,y2);
                // Returns to a plain width-1 stroke so later drawing is not dashed.
                canvas.stroke(1);
            }
        };
    }

    @Override public void build (double scale, ArrayList<Vertex> vertices)
    {
        path = curve = vertices;
    }

    @Override public void build (Model3D model, ArrowShape layout, int lineStyle, int color)
    {
        List<Vertex> vertices = pieces(layout.scale,curve,lineStyle,3);
        // The dash fraction becomes a length in layout units; for example, with scale 2 dash3D
        // receives 0.66.
        dash3D(model,layout,lineStyle,vertices,color,dash*layout.scale);
    }
}
