/*
 * Draws a wavy arrow line. The input vertices are cut into pieces, and each piece is replaced by a
 * half-sine bulge, alternating sides. path keeps the original vertices while curve holds the wave,
 * and the 3D build uses curve directly without cutting it again.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.svg.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Wave line
 */
public class LineWave extends LineBasic
{
    @Override public int code ()
    {
        return 3;
    }

    @Override public LineIcon icon ()
    {
        return new LineIcon()
        {
            @Override public void draw (Canvas canvas, double dpm, double x1, double y1, double x2, double y2)
            {
                double middle_x = (x2+x1)/2;
                double middle_y = (y2+y1)/2;
                // Two curves meet at the icon's midpoint, each bending through the middle height,
                // forming an S from the first point to the second.
                Path path = new Path(x1,y1);
                path.curve(x1,middle_y,middle_x,middle_y);
                path.curve(x2,middle_y,x2,y2);
                canvas.path(path,0,0,1);
            }
        };
    }

    @Override public boolean thin ()
    {
        return false;
    }

    @Override public void build (double scale, ArrayList<Vertex> vertices)
    {
        path = vertices;
        // With fewer than two points there is no piece to bend, so the else branch keeps the raw
        // vertices.
        List<Vertex> pieces = pieces(scale,vertices,0,2.5);
        if( pieces.size() >= 2 )
        {
            curve = new ArrayList<>();
            double angle;
            double height;
            // Peak height of each bulge is a fifth of the scale.
            double magnitude = scale*0.2;
            Vertex begin_v;
            Vertex end_v;
            Vertex middle_v;

            for(int i = 1; i < pieces.size(); i++)
            {
                begin_v = pieces.get(i-1);
                end_v = pieces.get(i);
                // alternate the bulge side on every piece
                angle = Vertex.angle(begin_v,end_v)+(i%2==0 ? 0.5 : -0.5)*Math.PI;
                // Samples x = 0, 0.142, … 0.852, seven points per piece, stopping before 1. Each
                // piece's end is the next piece's x = 0 point, so no vertex is duplicated.
                for(double x = 0; x < 0.99; x += 0.142)
                {
                    middle_v = Vertex.middle(begin_v,end_v,x);
                    // The sine is 0 at x = 0 and peaks at x = 0.5, so each bulge starts on the
                    // base line and reaches full magnitude mid-piece.
                    height = Math.sin(x*Math.PI)*magnitude;
                    curve.add(new Vertex(middle_v.x+Math.cos(angle)*height,middle_v.y+Math.sin(angle)*height));
                }
            }

            // Closes the wave on the final piece point, which the sampling loop never reaches.
            curve.add(pieces.get(pieces.size()-1));
        }
        else
            curve = vertices;
    }

    @Override public void build (Model3D model, ArrowShape layout, int lineStyle, int color)
    {
        curve3D(model,layout,lineStyle,curve,color);
    }
}
