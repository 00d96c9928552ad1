/*
 * Serves as the base for shaft lines, which keep one point list, curve, for drawing and another,
 * path, for finding positions along the line. render strokes curve only when it is set: one pixel
 * wide on screen, otherwise thickness times scale in meters, with dashes scaled the same way.
 * path() returns a view that turns a fraction of the length into a point. This view can stretch
 * the line to reach given begin and end points.
 */
package evlelix.coach.draw.arrow;

import evlelix.core.draw.Draw;
import evlelix.core.draw.Path;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

abstract public class LineBasic extends AbstractLine
{
    /**
     * thickness and dash are fractions of scale, and a dash of 0 is passed as such to the stroke.
     */
    double thickness = 0.05;
    double dash;
    int limit = 2;

    /**
     * Both lists are filled elsewhere; path() needs path to hold at least one point.
     */
    ArrayList<Vertex> curve;
    ArrayList<Vertex> path;

    public LineBasic ()
    {
        dash = 0;
    }

    @Override public double thickness (double scale)
    {
        // The reported thickness is never below 0.08 of scale, so the default of 0.05 reports
        // 0.08*scale even though render strokes 0.05*scale.
        return (thickness > 0.08 ? thickness : 0.08)*scale;
    }

    @Override public void render (Draw draw, double scale, int color, boolean screen )
    {
        if( curve != null )
        {
            if( screen )
                draw.stroke(1,Draw.Unit.PIXEL,Canvas.Style.SQUARE,1,dash*scale);
            else
                draw.stroke(thickness*scale,Draw.Unit.METER,Canvas.Style.SQUARE,limit,dash*scale);

            draw.line(curve);
        }
    }

    @Override public Path path ()
    {
        return new Path()
        {
            @Override public Vertex begin ()
            {
                return path.get(0);
            }

            @Override public Vertex position (double amount, Vertex begin, Vertex end)
            {
                Vertex last = path.get(path.size()-1);
                // Gaps from the given begin and end to the path's first and last points are added
                // to the total length.
                double adjust_begin = (begin == null ? 0 : begin.distance(path.get(0)));
                double adjust_end  = (end == null ? 0 : end.distance(last));
                double total_length = length+adjust_begin+adjust_end;
                double segment = total_length*amount;
                // Gaps of 0.05 or less still add to the total but are never interpolated; for
                // example, length 10, a begin gap of 2 and amount 0.1 give segment 1.2, which is
                // 0.6 of the way from begin to the first point.
                if( adjust_begin > 0.05 && segment < adjust_begin )
                    return Vertex.middle(begin,path.get(0),segment/adjust_begin);
                else if( adjust_end > 0.05 && segment > length+adjust_begin )
                    return Vertex.middle(last,end,(segment-length-adjust_begin)/adjust_end);
                else
                    return milestone(path, total_length*amount-adjust_begin);
            }

            @Override public double angle (double amount)
            {
                // The angle uses only the path's own length and ignores any begin or end gaps.
                return tangent(path,length*amount);
            }
        };
    }
}
