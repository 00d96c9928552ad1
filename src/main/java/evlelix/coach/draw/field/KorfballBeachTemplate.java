/*
 * Registers portrait and landscape factories for a beach korfball template and builds a 10 by 20
 * field. The build has a sand-coloured background, a marked zone with a short line at each corner,
 * a dashed centre line flanked by two dash-point-point lines, and a pair of baskets.
 */
package evlelix.coach.draw.field;

public class KorfballBeachTemplate extends Template {
										
	static void factorize() {
		TemplateFactory.register(
			new TemplateFactory(8, "korfballbeach-portrait", "korfball", false) {
				Template instance() {
					return new KorfballBeachTemplate();	
				}
			}
		);
		TemplateFactory.register(
			new TemplateFactory(8, "korfballbeach-landscape", "korfball", true) {
				Template instance() {
					return new KorfballBeachTemplate();	
				}
			}
		);
	}

	int sample(int colour) {
		// This is the same mask as the other templates: it clears 0x20000 and sets 0x80, so for
		// example 0x20001 becomes 0x81.
		return colour &~ 0x20000 | 0x80;
	}

	VertexCalculator[] build() {
		focus = 30;
		distance = 60;
		font = 0.8;

		width = new Dimension(10);
		length = new Dimension(20);

		main =	  0b0000000100000000;
		aux =     0b0001100000000000;
		basic =   0b0000001011100000010;
		sample =  0b0000000011100000010;

		new Choice(variants, 0b0000001, 127, color(0xffffff));
		new Choice(variants, 0b0000010, 127, color(0xd0b060));

		VertexCalculator[] field = frame(2);
		VertexCalculator[] zone = frame();
		VertexCalculator FP2 = F(0, 0.5); // secondPoint
		VertexCalculator FP3 = F(1, 0.5); // thirdPoint

		Group backScreen = new Group(this, 0, 0xffffff, 0xffffff);
		new Group(this, backScreen, 1, 0xd0b060);
		new Polygon(backScreen, field);	

		Group penaltyZone = new Group(this, 
			8, 0xe0e0e0, 0x404040, 0.1);

		new Polygon(penaltyZone, zone);

		// Each of the four zone corners gets a line joining two points 2 from that corner. The
		// signs of the offsets flip per corner index, so the four marks mirror each other.
		VertexCalculator a = R(2, 0, zone[0]);
		VertexCalculator b = R(0, 2, zone[0]);
		new Line(penaltyZone, a, b);

		a = R(-2, 0, zone[1]);
		b = R(0, 2, zone[1]);
		new Line(penaltyZone, a, b);

		a = R(-2, 0, zone[2]);
		b = R(0, -2, zone[2]);
		new Line(penaltyZone, a, b);

		a = R(2, 0, zone[3]);
		b = R(0, -2, zone[3]);
		new Line(penaltyZone, a, b);

		Group lines = new Group(this, 10, 
			0xffffff, 0x404040, 0.04);
		new Dash(lines, Dash.DASHED, FP2, FP3);

		// The two flanking lines sit at +delta and -delta (3) on either side of the dashed line
		// between FP2 and FP3.
		double delta = 3;
		a = R(0, delta, FP2);
		b = R(0, delta, FP3);
		new Dash(lines, Dash.DASHPOINTPOINT, a, b);

		a = R(0, -delta, FP2);
		b = R(0, -delta, FP3);
		new Dash(lines, Dash.DASHPOINTPOINT, a, b);

		Group baskets = new Group(
			this, 12, 0xf0d040, 0xf0d040, 0.1, false);
		// One KorfBasket places both baskets, at 0.20 and 1.0 - 0.20 = 0.80.
		new KorfBasket(baskets, 0.20, 0x6060c0);

		return field;
	}
	
}
