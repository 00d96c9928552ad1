/*
 * Holds one drawing layer of a field template: a layer bit, an indoor color and an outdoor gray, a
 * stroke thickness, and a list of stripes. Creating a group registers it with the template, and
 * shapes are then added to it as stripes. calculate hands the geometry values to every stripe. The
 * two draw methods and build choose the color from the outdoor flag, and use the sign of the
 * thickness to choose between filled and stroked output.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

public class Group {

    boolean floor;
    int color, gray;
    int layer;
    /**
     * A negative value means filled shapes; the shorter constructors pass -1.
     */
    double thickness;
    ArrayList<Stripe> stripes;

    Group(Template template, int index, int color, int gray) {
        this(template, index, color, gray, -1,true);
    }

    Group(Template template, int index, int color, int gray, double thickness) {
        this(template, index, color, gray, thickness, true);
    }

    Group(Template template, int index, int color, int gray, double thickness, boolean floor) {
        // Each index maps to a single bit, so index 12 gives 4096. Java shift counts wrap at 32,
        // so index 31 gives a negative value and index 32 gives the same bit as index 0.
        this.layer = (1 << index);
        this.color = color;
        this.gray = gray;
        this.thickness = thickness;
        this.floor = floor;
        this.stripes = new ArrayList<Stripe>();
        template.add(this);
    }

    // the following constructor is to share the diagram of another group
    // the color information may be different
    Group(Template template, Group parent, int index, int color) {
        this.layer = 1 << index;
        this.color = this.gray = color;
        this.thickness = parent.thickness;
        // The list is shared, not copied, so stripes added through either group show up in both;
        // color and gray both take the one given color.
        this.stripes = parent.stripes;
        this.floor = parent.floor;
        template.add(this);
    }

    /*----------------------------------------------------------------------------*
     *                                  Stripe                                   *
     *----------------------------------------------------------------------------*/

    void add(Stripe stripe) { stripes.add(stripe); }

    /*----------------------------------------------------------------------------*
     *                                 2D drawing                                 *
     *----------------------------------------------------------------------------*/

    void calculate(double unit, double ox, boolean outdoor) {

        for(Stripe stripe: stripes) {
            stripe.calculate(unit, ox, outdoor);
        }
    }

    void draw(Canvas canvas, boolean outdoor, double left, double top, double width, double height) {

        int main = (outdoor? gray: color);
        if(thickness < 0) canvas.solid(main);
        else {
            canvas.color(main);
            // On this 2D path outlines are always 1 wide; the thickness value is used only by the
            // Draw path and by the 3D build.
            canvas.stroke(1);
        }

        for(Stripe step: stripes) step.draw(canvas, left, top, width, height, main);
    }

    void draw(Draw canvas, boolean outdoor) {

        int main = outdoor? gray: color;
        if(thickness < 0) {
            canvas.stroke(1, Draw.Unit.PIXEL, Canvas.Style.BUTT); // the thickness does not matter
            canvas.solid(main);
        }
        else {
            canvas.color(main);
            // Here the thickness is applied in meters.
            canvas.stroke(thickness, Draw.Unit.METER, Canvas.Style.BUTT, 2);
        }

        for(Stripe step: stripes) step.draw(canvas, main);
    }

    /*----------------------------------------------------------------------------*
     *                                 3D modeling                                *
     *----------------------------------------------------------------------------*/

    void build(Model3D object, boolean outdoor) {

        int main, face;
        // Passes -1 for whichever of the outline and face colors is unused: filled groups give
        // only a face color and stroked groups only an outline color.
        if(thickness < 0) {
            main = -1;
            face = outdoor? gray: color;
        }
        else {
            main = outdoor? gray: color;
            face = -1;
        }

        for(Stripe step: stripes) step.build(object, main, thickness, face);
    }
}
