/*
 * Draws an arrow as two parallel lines offset to either side of the given vertices. Each side has
 * its own dash fraction (ldash, rdash), and 0 means solid; subclasses set these in their
 * constructors. build(scale, vertices) fills left and right, and rendering, the 3D build and
 * path() all read them afterwards, with render skipping drawing while left is null. The arrow
 * ends, backward and forward, sit midway between the two lines. Positions and angles along the
 * arrow follow the left line only.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Path;
import evlelix.core.geometry.Stripe;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Double line
 */
public class LineDouble extends AbstractLine
{
    /**
     * Dash fraction per side; values below 0.01 are drawn solid in 3D.
     */
    double ldash, rdash;
    List<Vertex> left, right;

    public LineDouble ()
    {
        ldash = 0;
        rdash = 0;
    }

    @Override public int code ()
    {
        return 1;
    }

    @Override public LineIcon icon ()
    {
        return new LineIcon()
        {
            @Override public void draw (Canvas canvas, double dpm, double x1, double y1, double x2, double y2)
            {
                // The gap between the two icon lines grows with dots per meter but is clamped to
                // at least 1 below; for example, dpm 100 gives space 2, so each line shifts by 2
                // in x and y.
                double space = dpm*0.02;
                float[] dash = null;
                float size = (float)((x2-x1)/4);
                // One dash array is created on first need and shared by both sides; the returned
                // value also tells the final check whether a dashed style was set.
                dash = stroke(canvas,rdash,dash,size);
                canvas.line(x1-(space < 1 ? 1 : space),y1+(space < 1 ? 1 : space),x2-(space < 1 ? 1 : space),y2+(space < 1 ? 1 : space));
                dash = stroke(canvas,ldash,dash,size);
                canvas.line(x1+(space < 1 ? 1 : space),y1-(space < 1 ? 1 : space),x2+(space < 1 ? 1 : space),y2-(space < 1 ? 1 : space));
                // A reset is needed only when a dashed stroke was applied.
                if( dash != null )
                    canvas.stroke(1);
            }

            private float[] stroke (Canvas canvas, double fit, float[] dash, float size)
            {
                // Falls back to a solid stroke when the side is solid or the dash would be shorter
                // than 1.
                if( fit < 0.01 || size < 1 )
                    canvas.stroke(1);
                else
                {
                    if( dash == null )
                        dash = new float[] { size, size };
                    canvas.stroke(1,Canvas.Style.BUTT,dash,0);
                }
                return dash;
            }
        };
    }

    @Override public void build (double scale, ArrayList<Vertex> vertices)
    {
        Stripe stripe = new Stripe(vertices);
        double size = scale/16;
        left = stripe.offset(-size).vertices();
        right = stripe.offset(size).vertices();
        // Midpoints of the matching end vertices place the arrow tips between the two lines.
        backward = Vertex.middle(left.get(0),right.get(0));
        forward = Vertex.middle(left.get(left.size()-1),right.get(right.size()-1));
    }

    @Override public void render (Draw draw, double scale, int color, boolean screen )
    {
        if( left != null )
        {
            // On screen the stroke is 1 pixel wide; otherwise it is 0.05 × scale meters. Either
            // way the dash length is the side's fraction times scale.
            if( screen)
            {
                draw.stroke(1,Draw.Unit.PIXEL,Canvas.Style.SQUARE,1,ldash*scale);
                draw.line(left);
                draw.stroke(1,Draw.Unit.PIXEL,Canvas.Style.SQUARE,1,rdash*scale);
                draw.line(right);
            }
            else
            {
                draw.stroke(0.05*scale,Draw.Unit.METER,Canvas.Style.SQUARE,1,ldash*scale);
                draw.line(left);
                draw.stroke(0.05*scale,Draw.Unit.METER,Canvas.Style.SQUARE,1,rdash*scale);
                draw.line(right);
            }
        }
    }

    private void build (Model3D model, ArrowShape layout, int lineStyle, List<Vertex> vertices, int color, double dash)
    {
        // Reassigns only the parameter, so the left and right fields stay as built.
        vertices = pieces(layout.scale,vertices,lineStyle,3);
        if( dash < 0.01 )
            curve3D(model,layout,lineStyle,vertices,color);
        else
            dash3D(model,layout,lineStyle,vertices,color,dash*layout.scale);
    }

    @Override public void build (Model3D model, ArrowShape layout, int lineStyle, int color)
    {
        // Builds left first, then right, each with its own dash fraction.
        build(model,layout,lineStyle,left,color,ldash);
        build(model,layout,lineStyle,right,color,rdash);
    }

    @Override public Path path ()
    {
        return new Path()
        {
            @Override public Vertex begin ()
            {
                return left.get(0);
            }

            @Override public Vertex position (double amount, Vertex begin, Vertex end)
            {
                Vertex last = left.get(left.size()-1);
                // Optional begin and end points extend the path; their distances to the ends of
                // left are added to the inherited length, so amount runs from begin through left
                // to end.
                double adjust_begin = (begin == null ? 0 : begin.distance(left.get(0)));
                double adjust_end  = (end == null ? 0 : end.distance(last));
                double total_length = length+adjust_begin+adjust_end;
                double segment = total_length*amount;
                // Example: with length 10, adjust_begin 1, adjust_end 0 and amount 0.05, total is
                // 11 and segment is 0.55 < 1, so the result lies 55% of the way from begin to the
                // start of left. Extensions of 0.05 or less are ignored.
                if( adjust_begin > 0.05 && segment < adjust_begin )
                    return Vertex.middle(begin,left.get(0),segment/adjust_begin);
                else if( adjust_end > 0.05 && segment > length+adjust_begin )
                    return Vertex.middle(last,end,(segment-length-adjust_begin)/adjust_end);
                else
                    return milestone(left, total_length*amount-adjust_begin);
            }

            @Override public double angle (double amount)
            {
                // The angle ignores any begin or end extension and uses the left line's length
                // only.
                return tangent(left,length*amount);
            }
        };
    }
}
