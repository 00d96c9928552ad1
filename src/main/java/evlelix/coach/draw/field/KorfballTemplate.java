/*
 * Registers portrait and landscape factories for a korfball template and builds a 20 by 40 field.
 * It draws the background, the outer zone and a middle line. At each end it adds a filled penalty
 * area made of two circles and a rectangle, outlined by a half arc, a circle and two side lines,
 * and it adds a basket pair.
 */
package evlelix.coach.draw.field;

public class KorfballTemplate extends Template {

	static void factorize() {
		TemplateFactory.register(
			new TemplateFactory(8, "korfball-portrait", "korfball", false) {
				Template instance() {
					return new KorfballTemplate();	
				}
			}
		);
		TemplateFactory.register(
			new TemplateFactory(8, "korfball-landscape", "korfball", true) {
				Template instance() {
					return new KorfballTemplate();	
				}
			}
		);
	}

	int sample(int colour) {
		return colour &~ 0x20000 | 0x80;
	}

	VertexCalculator[] build() {
		focus = 30;
		distance = 60;
		font = 0.8;

		width = new Dimension(20);
		length = new Dimension(40);

		main =	  0b0000000100000000;
		aux =     0b0001100000000000;
		basic =   0b0000001011100000010;
		sample =  0b0000000011100000010;

		new Choice(variants, 0b0000001, 127, color(0xffffff));
		new Choice(variants, 0b0000010, 127, color(0x9090b0));

		VertexCalculator[] field = frame(2);
		VertexCalculator[] zone = frame();

		VertexCalculator FP2 = F(0, 0.5); // secondPoint
		VertexCalculator FP3 = F(1, 0.5); // thirdPoint

		Group backScreen = new Group(this, 0, 0xffffff, 0xffffff);
		new Group(this, backScreen, 1, 0x9090b0);
		new Polygon(backScreen, field);

		Group line = new Group(this, 8, 0xe0e0e0, 0x404040, 0.1);
		new Polygon(line, zone);

		new Line(line, FP2, FP3);

		// 0.1666 and 0.8333 mirror each other. They match the basket placement at 470, which uses
		// 0.1666 and 1.0 - 0.1666.
		VertexCalculator FC1 = F(0.5, 0.1666);
		VertexCalculator FC2 = F(0.5, 0.8333);

		Group penalty = new Group(this, 
			9, 0x707090, 0xffffff);

		// Both ends use the same three radius-2.5 shapes. The FC2 end flips the sign of the
		// offset, so it mirrors the FC1 end.
		new Circle(penalty, FC1, 2.5);
		new Circle(penalty, R(0, 2.5, FC1), 2.5);
		new Rectangle(penalty, R(-2.5, 0, FC1), R(2.5, 2.5, FC1));

		new Circle(penalty, FC2, 2.5);
		new Circle(penalty, R(0, -2.5, FC2), 2.5);
		new Rectangle(penalty, R(-2.5, 0, FC2), R(2.5, -2.5, FC2));

		Group penaltyLine = new Group(this, 
			10, 0xffffff, 0x404040, 0.1);

		// Each arc sweeps 180 degrees, so only half of each FC circle is outlined. The start
		// angles 180 and 0 select opposite halves at the two ends.
		new Arc(penaltyLine, FC1, 2.5, 180, 180);
		new Circle(penaltyLine, R(0, 2.5, FC1), 2.5);

		// The side lines sit at ±2.5, the same radius as the circles, so they join the arc ends to
		// the offset circle.
		new Line(penaltyLine, R(2.5, 0, FC1), R(2.5, 2.5, FC1));
		new Line(penaltyLine, R(-2.5, 0, FC1), R(-2.5, 2.5, FC1));

		new Arc(penaltyLine, FC2, 2.5, 0, 180);
		new Circle(penaltyLine, R(0, -2.5, FC2), 2.5);

		new Line(penaltyLine, R(2.5, 0, FC2), R(2.5, -2.5, FC2));
		new Line(penaltyLine, R(-2.5, 0, FC2), R(-2.5, -2.5, FC2));

		Group baskets = new Group(this, 12, 
			0xf0d040, 0xf0d040, 0.1, false);
		// The basket position matches FC1, so each basket lands at the same fraction as its
		// penalty area.
		new KorfBasket(baskets, 0.1666, 0xf0d040);

		return field;
	}

}
