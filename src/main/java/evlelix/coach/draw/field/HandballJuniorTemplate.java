package evlelix.coach.draw.field;

/**
 * Handball junior court template
 */
public class HandballJuniorTemplate extends Template {

    static void factorize() {

        TemplateFactory.register(new TemplateFactory(2, "handballjunior-portrait", "handball", false) {

            @Override
            Template instance() { return new HandballJuniorTemplate(); }
        });

        TemplateFactory.register(new TemplateFactory(2, "handballjunior-landscape", "handball", true) {

            @Override
            Template instance() { return new HandballJuniorTemplate(); }
        });
    }

    @Override
    int sample(int variant) {
        return (variant & ~0x20000) | 0x80;
    }

    @Override
    VertexCalculator[] build() {

        this.focus = 30;
        this.distance = 60;
        this.font = 0.7;

        this.width = new Dimension(15);
        this.length = new Dimension(28);

        this.main = 0x1000;
        this.aux = 0x2000;

        basic = 0x1B102;
        sample = 0x1082;

        // court color choices
        new Choice(variants, 0x001,0x037F,color(0xFFFFFF));
        new Choice(variants, 0x002,0x037F,color(0x8080FF));
        new Choice(variants, 0x004,0x037F,color(0xE07000));


        // control the width of the frame of basic field
        VertexCalculator[] nFrame = frame(2);
        VertexCalculator[] floor = frame();

        VertexCalculator cC = F(0.5,0.5);
        VertexCalculator cN = F(0.5, 0);
        VertexCalculator cS = F(0.5, 1);
        VertexCalculator cW = F(0, 0.5);
        VertexCalculator cE = F(1, 0.5);

        // base layer white, sharing its frame with the colored variants
        Group white = new Group(this, 0, 0xFFFFFF,0xFFFFFF);
        new Group(this, white, 1, 0xA090FF);
        new Group(this, white, 2, 0xE07000);
        // the frame of the entire field
        new Polygon(white, nFrame);
        uses &= ~0x80;

        // the areas beside the court
        Group border = new Group(this, 13, 0x28000000, 0xFFFFFF);
        for(VertexCalculator[] side: sides(2)) new Polygon(border, side);

        // court lines
        Group line = new Group(this, 12, 0xE0E0E0, 0x404040, 0.1);
        new Polygon(line, floor);
        // draw the center line
        new Line(line, cW, cE);
        // draw the goal area line for the south
        new Line(line, R(-1.26, -5.87, cS), R(1.26, -5.87, cS));
        // draw the corners of the south goal area
        new Arc(line, cS, 6, 258, -78);
        new Arc(line, cS, 6, 282, +78);

        // draw the goal area line for the north
        new Line(line, R(-1.26, 5.87, cN), R(1.26, 5.87, cN));
        // draw the corners of the north goal area
        new Arc(line, cN, 6,  78, -78);
        new Arc(line, cN, 6, 102, +78);
        // short mark across the center of the field
        new Line(line, R(0, +0.4, cC), R(0, -0.4, cC));

        // short marks on the east side line
        Group lineN = new Group(this, 13, 0xE0E0E0, 0x404040, 0.1);
        double longG = 0.25;
        double y0 = 1.5;
        new Line(lineN, R(0, y0, cE), R(longG, y0, cE));
        new Line(lineN, R(0, -y0, cE), R(longG, -y0, cE));

        // goals
        Group net = new Group(this, 13, 0xE0E0E0, 0x404040, 0.1, false);
        new FixedGates(net, 3, 2, 1, 1); // no floors

        return nFrame;
    }
}
