/*
 * Defines a grass field template: factorize registers a factory that creates it, and build fills
 * in its dimensions, color settings, variant choices and layered drawing groups, then returns the
 * outer vertex frame. The variant choices supply Box painters for plain, framed, dotted and
 * striped cells, and cross adds a quartered box painter. Groups are created in order, each tied to
 * one layer bit, and shapes are attached to them. The white base group and the layer 1 group share
 * one stripe list.
 */
package evlelix.coach.draw.field;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

/**
 * Grass field template.
 */
public class GrassTemplate extends Template {

    static void factorize() {

        TemplateFactory.register(new TemplateFactory(1, "grass-portrait", "grass", false) {

            @Override
            Template instance() { return new GrassTemplate(); }
        }, "grass");
    }

    @Override
    int sample(int variant) {
        // The variant number is used unchanged as the sample.
        return variant;
    }

    @Override
    VertexCalculator[] build() {


        width = new Dimension(4,50,12);
        length = new Dimension(4,50,12);

        background = 0x07000;
        main = 0x0000;
        aux = 0x0100;

        basic = 0x0302;
        sample = 0x0202;

        // base colors
        new Choice(variants, 0x0001,0x00FF,color(0xFFFFFF));
        new Choice(variants, 0x0002,0x00FF,color(0x40C040));

        // frame and dot patterns
        new Choice(variants, 0x0200,0x0600, new Box() {
            @Override
            public void draw(Canvas canvas, double left, double top, double width, double height) {
                canvas.color(0xE0E0E0);
                // The margin comes from the width on both axes: with width 20 and height 30 the
                // margin is 2, so the inset box is 16 by 26.
                double marge = width/10;
                canvas.box(left+marge, top+marge, width - 2*marge, height - 2*marge);
            }
        });
        new Choice(variants, 0x0400,0x0600, new Box() {
            @Override
            public void draw(Canvas canvas, double left, double top, double width, double height) {
                canvas.solid(0xE0E0E0);
                // Both offsets are width-based: with width 30 each dot centre sits 6 in from its
                // corner and has radius 2, and on a taller cell the dots still sit 6 from the top
                // and bottom.
                double marge = width/5;
                double radius = width/15;
                canvas.circle(left+marge, top+marge,radius);
                canvas.circle(left+marge, top+height-marge,radius);
                canvas.circle(left+width-marge, top+height-marge,radius);
                canvas.circle(left+width-marge, top+marge, radius);
            }
        });

        // zebra pattern
        new Choice(variants, 0x0000,0x3000,color(0x40C040));
        new Choice(variants, 0x1000,0x3000,horizontal(
                0x40C040,0x40000000));
        new Choice(variants, 0x2000,0x3000,vertical(
                0x40C040,0x40000000));
        new Choice(variants, 0x3000,0x3000,cross(
                0x40C040,0x40000000));

        //  control the width of the frame of basic field
        VertexCalculator[] gazon = frame(2);
        VertexCalculator[] nodes = frame();

        VertexCalculator cN = F(0.5, 0);
        VertexCalculator cS = F(0.5, 1);
        VertexCalculator cW = F(0, 0.5);
        VertexCalculator cE = F(1, 0.5);

        // base layer white, used to paint the entire field the same white to cover previous drawings.
        Group white = new Group(this, 0, 0xFFFFFF,0xFFFFFF);
        // Shares white's stripe list, so the gazon polygon added to white just below is also drawn
        // by this layer 1 group, in its own color.
        new Group(this, white, 1, 0x40C040);

        // the frame of the entire field
        new Polygon(white, gazon);

        // zebra overlays
        Group gzbH = new Group(this, 12, 0x18000000, 0x18000000);
        new HorizontalZebra(gzbH, F(0,0), F(1,1));

        Group gzbV = new Group(this, 13, 0x18000000, 0x18000000);
        new VerticalZebra(gzbV, F(0,0), F(1,1));

        // short marks at the middle of each side
        Group hchs = new Group(this, 8, 0xE0E0E0, 0x404040, 0.15);
        // The mid-side marks use offset 0.2; q is reset to 0.4 further down for the corner marks,
        // so the order of these blocks matters.
        double q = 0.2;
        new Line(hchs, R(q, 0, cW), cW);
        new Line(hchs, R(-q, 0, cE), cE);
        new Line(hchs, R(0, -q, cS), cS);
        new Line(hchs, R(0, q, cN), cN);


        // outline of the field
        Group ffF = new Group(this, 9, 0xE0E0E0, 0x404040, 0.15);
        new Polygon(ffF, nodes);

        // corner marks
        Group ffS = new Group(this, 10, 0xE0E0E0, 0x404040, 0.15);
        q = 0.4;
        // Each corner gets two strokes that meet at the node; the signs of the offsets change from
        // corner to corner, going (+,+), (-,+), (-,-) and (+,-) for nodes 0 to 3.
        new Line(ffS, R(q, 0, nodes[0]), nodes[0], R(0, q, nodes[0]));
        new Line(ffS, R(-q, 0, nodes[1]), nodes[1], R(0, q, nodes[1]));
        new Line(ffS, R(-q, 0, nodes[2]), nodes[2], R(0, -q, nodes[2]));
        new Line(ffS, R(q, 0, nodes[3]), nodes[3], R(0, -q, nodes[3]));
        return gazon;
    }


    /*------------------------------------------------------------------------*/
    /*  Get a field maker for some patterns of cells                          */
    /*------------------------------------------------------------------------*/

    protected Box cross(int base, int cross) {
        return new Box() {
            public void draw(Canvas canvas, double left, double top, double width, double height) {

                // The base color fills the whole cell, then the bottom half and the right half are
                // painted in the cross color, so the bottom-right quarter is painted twice. For a
                // 10 by 10 cell the two boxes are 10 by 5 and 5 by 10, and they overlap in a 5 by
                // 5 square.
                canvas.solid(base);
                canvas.box(left, top, width, height);

                canvas.solid(cross);
                canvas.box(left, top+height/2, width, height/2);
                canvas.box(left+width/2, top, width/2, height);
            }
        };
    }

}
