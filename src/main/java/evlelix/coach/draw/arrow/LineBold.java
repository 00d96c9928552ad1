/*
 * Draws the bold arrow line. Its input vertices are kept unchanged as both path and curve. The
 * menu icon is a straight line with a stroke of width 3. For 3D output, the curve is cut with
 * pieces and handed to curve3D. The constructor sets thickness 0.2 and limit 4, and the line
 * identifies itself with code 6.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Bold Line
 */
public class LineBold extends LineBasic
{
    public LineBold ()
    {
        thickness = 0.2;
        limit = 4;
    }

    @Override public int code ()
    {
        return 6;
    }

    @Override public LineIcon icon ()
    {
        return new LineIcon()
        {
            @Override public void draw (Canvas canvas, double dpm, double x1, double y1, double x2, double y2)
            {
                canvas.stroke(3);
                canvas.line(x1,y1,x2,y2);
                // Resets the width to 1 so the bold stroke does not carry over to whatever is
                // drawn next on the same canvas.
                canvas.stroke(1);
            }
        };
    }

    @Override public void build (double scale, ArrayList<Vertex> vertices)
    {
        // Both fields point at the same list, so the 3D build reads these very vertices.
        path = curve = vertices;
    }

    @Override public void build (Model3D model, ArrowShape layout, int lineStyle, int color)
    {
        List<Vertex> vertices = pieces(layout.scale,curve,lineStyle,3);
        curve3D(model,layout,lineStyle,vertices,color);
    }
}
