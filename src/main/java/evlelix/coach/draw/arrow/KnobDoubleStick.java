/*
 * Draws an arrow end as two parallel strokes across the shaft, the second set back from the end
 * toward the center by scale/6. render draws both strokes directly, while build adds them to a
 * Model3D, on the floor when the layout's height is flat and otherwise as items based at the
 * layout's bottom point. icon draws a small diagonal pair of strokes and returns the width they
 * take.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * Double stick end.
 */
public class KnobDoubleStick extends KnobAbstraction
{
    @Override public int code ()
    {
        return 6;
    }

    @Override public double offset (double scale)
    {
        return scale/6;
    }

    @Override public boolean arrow ()
    {
        return false;
    }

    @Override public void render (Draw draw,  double scale,  Vertex end,  Vertex center,  int color, boolean screen )
    {
        // length is the half-length of each stroke on either side of the shaft, and distance is
        // the gap between the two strokes; both equal offset(scale).
        double length = scale/6;
        double distance = scale/6;

        Vertex difference = new Vertex(center,end.negative());
        Vertex normal = difference.normal();
        Vertex up = new Vertex(normal,length);
        Vertex down = up.negative();
        draw.line(new Vertex(end,up),new Vertex(end,down));
        // Moves the anchor by distance along the unit direction from end toward center, so the
        // second stroke is drawn nearer the center.
        end = new Vertex(end,new Vertex(difference.unit(),distance));
        draw.line(new Vertex(end,up),new Vertex(end,down));
    }

    @Override public void build (Model3D model, ArrowShape layout, boolean begin, Vertex end, Vertex center, int color)
    {
        Vertex bottom = layout.bottom(end,begin);
        double length = layout.scale/6;
        double distance = layout.scale/6;
        double thickness = thickness(layout.scale);
        Vertex difference = new Vertex(center,end.negative());
        Vertex normal = difference.normal();
        Vertex up = new Vertex(normal,length);
        Vertex down = up.negative();
        // Flat layouts place the strokes at end on the floor, while raised ones start from
        // layout.bottom(end,begin) instead.
        if( layout.height.flat() )
        {
            model.floor( new Model3D.Line(new Vertex(end,up),new Vertex(end,down),color,thickness) );
            end = new Vertex(end,new Vertex(difference.unit(),distance));
            model.floor( new Model3D.Line(new Vertex(end,up),new Vertex(end,down),color,thickness) );
        }
        else
        {
            model.item( new Model3D.Line(new Vertex(bottom,up),new Vertex(bottom,down),color,thickness) );
            end = new Vertex(bottom,new Vertex(difference.unit(),distance));
            model.item( new Model3D.Line(new Vertex(end,up),new Vertex(end,down),color,thickness) );
        }
    }

    @Override public double icon (Canvas canvas, double x, double y, double dpm)
    {
        // For example, dpm 100 gives length 7, so the first stroke runs from (x,y-14) to (x-14,y),
        // the second is shifted by 7 both ways, and about 14.85 is returned.
        double length = dpm*0.07;
        canvas.line(x,y-length*2,x-length*2,y);
        canvas.line(x-length,y-length*3,x-length*3,y-length);
        return length*2.122;
    }
}
