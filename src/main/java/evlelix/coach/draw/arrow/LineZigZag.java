/*
 * Draws a zigzag arrow line. The vertices are cut into pieces, and one apex per piece is placed at
 * its midpoint, pushed sideways along the segment's normal, alternating sides. path keeps the
 * original vertices, curve holds the zigzag, and the 3D build passes curve straight to curve3D.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * ZigZag line
 */
public class LineZigZag extends LineBasic
{
    @Override public int code ()
    {
        return 4;
    }

    @Override public LineIcon icon ()
    {
        return new LineIcon()
        {
            @Override public void draw (Canvas canvas, double dpm, double x1, double y1, double x2, double y2)
            {
                // Example: x1 0 and x2 32 give dist 16 and Y 2, so the segments run
                // (0,y1)→(14,y1+2), (18,y2−2)→(14,y1+2) and (32,y2)→(18,y2−2), forming a Z.
                double dist = Math.abs(x2-x1)/2;
                double Y = dist/8;
                canvas.line(x1,y1,x1+dist-Y,y1+Y);
                canvas.line(x2-dist+Y,y2-Y,x1+dist-Y,y1+Y);
                canvas.line(x2,y2,x2-dist+Y,y2-Y);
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
        List<Vertex> pieces = pieces(scale,vertices,0,3);
        if( pieces.size() >= 2 )
        {
            curve = new ArrayList<>();
            // The zigzag starts on the first piece point; for example, four pieces yield the
            // start, three apexes and the end, five vertices in all.
            curve.add(pieces.get(0));
            Vertex begin, end, center, offset;
            double distance;
            for(int i = 1; i < pieces.size(); i++)
            {
                begin = pieces.get(i-1);
                end = pieces.get(i);
                // Half the piece length sizes the sideways offset.
                distance = Vertex.distance(begin,end)/2;
                center = Vertex.middle(begin,end);
                offset = new Vertex(Vertex.substract(end,begin).normal(),distance);
                // Odd pieces subtract the offset and even pieces add it, so consecutive apexes
                // fall on opposite sides.
                if(i%2==0)
                    curve.add(new Vertex(center,offset));
                else
                    curve.add(Vertex.substract(center,offset));
            }

            curve.add(pieces.get(pieces.size()-1));
        }
        else
            curve = vertices;
    }

    @Override public void build (Model3D model, ArrowShape layout, int lineStyle, int color)
    {
        // Unlike the straight line styles, the curve is not cut again before going to curve3D.
        curve3D(model,layout,lineStyle,curve,color);
    }
}
