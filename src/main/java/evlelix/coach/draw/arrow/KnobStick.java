/*
 * Draws an arrow end as one stroke across the shaft at the end point, reaching scale/6 to each
 * side. render draws it directly, build adds it to a Model3D on the floor or as an item at the
 * layout's bottom point, and icon draws one diagonal stroke.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * Simple stick end.
 */
public class KnobStick extends KnobAbstraction
{
    @Override public int code ()
    {
        return 1;
    }

    @Override public double offset (double scale)
    {
        return 0.005;
    }

    @Override public boolean arrow ()
    {
        return false;
    }

    @Override public void render (Draw draw,  double scale,  Vertex end,  Vertex center,  int color, boolean screen )
    {
        double length = scale/6;
        Vertex normal = new Vertex(center,end.negative()).normal();
        // The normal of the end-to-center vector is used both ways, so the stroke is centred on
        // end.
        draw.line(new Vertex(end,new Vertex(normal,length)),new Vertex(end,new Vertex(normal.negative(),length)));
    }

    @Override public void build (Model3D model, ArrowShape layout, boolean begin, Vertex end, Vertex center, int color)
    {
        Vertex bottom = layout.bottom(end,begin);
        double length = layout.scale/6;
        Vertex normal = new Vertex(center,end.negative()).normal();
        // When the height is flat the stroke sits at end on the floor; otherwise it is placed at
        // layout.bottom(end,begin) as an item.
        if( layout.height.flat() )
            model.floor( new Model3D.Line(new Vertex(end,new Vertex(normal,length)),new Vertex(end,new Vertex(normal.negative(),length)), color, thickness(layout.scale)) );
        else
            model.item( new Model3D.Line(new Vertex(bottom,new Vertex(normal,length)),new Vertex(bottom,new Vertex(normal.negative(),length)), color, thickness(layout.scale)) );
    }

    @Override public double icon (Canvas canvas, double x, double y, double dpm)
    {
        // For example, dpm 100 gives length 14, a stroke from (x,y-14) to (x-14,y), and a return
        // value of about 9.9.
        double length = dpm*0.14;
        canvas.line(x,y-length,x-length,y);
        return length/1.414;
    }
}
