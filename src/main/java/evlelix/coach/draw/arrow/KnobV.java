/*
 * Draws a V-shaped arrow end whose point lies scale/4 from the end toward the center and whose
 * arms open back to the end. Each arm reaches 0.6 of that depth to either side of the shaft.
 * render draws the two arms directly, and build adds them to a Model3D, mapping points through
 * layout.bottom and layout.arrow when the height is not flat. icon draws a small V and returns its
 * width.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

/**
 * V shaped end.
 */
public class KnobV extends KnobAbstraction
{
    @Override public int code ()
    {
        return 7;
    }

    @Override public double offset (double scale)
    {
        return scale/4;
    }

    @Override public boolean arrow ()
    {
        return false;
    }

    @Override public void render (Draw draw, double scale, Vertex end, Vertex center, int color, boolean screen)
    {
        // For example, scale 2 gives length 0.5 and width 0.3.
        double length = offset(scale);
        double width = length*0.6;
        Vertex right = new Vertex(center,end.negative()).unit();
        Vertex left = right.normal();
        // up is the point of the V, reached by moving length from end along the unit direction
        // toward center.
        Vertex up = new Vertex(end,new Vertex(right,length));
        // right now holds the sideways offset of width, and its negative gives the other arm.
        right = new Vertex(left,width);
        draw.line(up,new Vertex(end,right));
        draw.line(up,new Vertex(end,right.negative()));
    }

    @Override public void build (Model3D model, ArrowShape layout, boolean begin, Vertex end, Vertex center, int color)
    {
        double length = offset(layout.scale);
        double width = length*0.6;
        Vertex right = new Vertex(center,end.negative()).unit();
        Vertex left = right.normal();
        Vertex up = new Vertex(end,new Vertex(right,length));
        right = new Vertex(left,width);
        if( layout.height.flat() )
        {
            model.floor( new Model3D.Line(up,new Vertex(end,right), color, thickness(layout.scale)) );
            model.floor( new Model3D.Line(up,new Vertex(end,right.negative()), color, thickness(layout.scale)) );
        }
        else
        {
            // In raised layouts the point goes through layout.bottom while the arm ends go through
            // layout.arrow, so the two ends of each arm are mapped differently.
            Vertex bottom = layout.bottom(up,begin);
            model.item( new Model3D.Line(bottom,layout.arrow(new Vertex(end,right),begin), color, thickness(layout.scale)) );
            model.item( new Model3D.Line(bottom,layout.arrow(new Vertex(end,right.negative()),begin), color, thickness(layout.scale)) );
        }
    }

    @Override public double icon (Canvas canvas, double x, double y, double dpm)
    {
        // A negative length puts the point up and left of (x,y); dpm 100 gives the point
        // (x-12,y-12), arms ending at (x,y-8) and (x-8,y), and a return value of 13.
        double length = dpm*-0.12;
        canvas.line(x+length,y+(length),x,y+length*2/3);
        canvas.line(x+length,y+length,x+length*2/3,y);
        return 1+Math.abs(length);
    }
}
