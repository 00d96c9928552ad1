/*
 * Template for one court shape, registered twice under two names in the "fiba" category. build
 * sets the default width, length and variant bits and adds two colour choices. It then lays out a
 * floor layer and a marked court group from points placed relative to the frame.
 */
package evlelix.coach.draw.field;

public class FibaTemplate extends Template {
    static void factorize() {
        // Both factories create the same template and differ only in their name and final flag.
        TemplateFactory.register(new TemplateFactory(4, "fiba-portrait", "fiba", false) {
            @Override
            Template instance() {
                return new FibaTemplate();
            }
        });

        TemplateFactory.register(new TemplateFactory(4, "fiba-landscape", "fiba", true) {
            @Override
            Template instance() {
                return new FibaTemplate();
            }
        });
    }

    @Override
    int sample(int variant) {
        // Clears the 0x20000 bit and sets 0x80. Example: 0xB0102 becomes 0x90182.
        variant = (variant & ~0x20000) | 0x80;
        return variant;
    }

    @Override
    VertexCalculator[] build() {
        focus = 30;
        distance = 60;
        font = 0.8;
        width = new Dimension(15.0);
        length = new Dimension(28.0);
        main = 0x10000;
        aux = 0x20000;
        basic = 0xB0102;
        sample = 0x10082;

        // Both choices share the low-byte mask 0xFF, so picking one replaces the other. Their
        // values 1 and 2 pair with the two colours also used by the floor groups below.
        new Choice(variants, 1, 0xFF, color(0xFFFFFF));
        new Choice(variants, 2, 0xFF, color(0xB09A40));

        VertexCalculator[] bound = frame(2.0);
        VertexCalculator[] frame = frame();
        // Anchor points given as fractions of the frame: the middles of the four edges and the
        // centre.
        VertexCalculator F16 = F(0.5, 0.0);
        VertexCalculator F49 = F(0.5, 1.0);
        VertexCalculator F47 = F(0.0, 0.5);
        VertexCalculator F67 = F(1.0, 0.5);
        VertexCalculator C = F(0.5, 0.5);


        // =============================
        // BASE LAYER
        // =============================

        Group floor = new Group(this, 0, 0xFFFFFF, 0xFFFFFF);
        new Group(this, floor, 1, 0xB09A40);
        new Polygon(floor, bound);


        // =============================
        // MARKERS
        // =============================

        Group court = new Group(this, 16, 0xE0E0E0, 0x404040, 0.15);
        new Polygon(court, frame);
        new Line(court, F47, F67);
        new Circle(court, C, 1.8);


        // =============================
        // LINES
        // =============================
        new Line(court, R(2.45, 0.0, F16), R(2.45, 6.48, F16), R(-2.45, 6.48, F16), R(-2.45, 0.0, F16));
        new Line(court, R(2.45, 0.0, F49), R(2.45, -6.48, F49), R(-2.45, -6.48, F49), R(-2.45, 0.0, F49));
        new Arc(court, R(0.0, 6.48, F16), 1.8, 0.0, 180.0);
        new Arc(court, R(0.0, -6.48, F49), 1.8, 180.0, 180.0);

        // =============================
        // BLACKBOARD
        // =============================
        new Blackboards(court);
        return bound;
    }

}
