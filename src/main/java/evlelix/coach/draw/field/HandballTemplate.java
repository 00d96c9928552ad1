/*
 * Registers two handball template factories, identical except for name and orientation flag, each
 * creating a fresh HandballTemplate. build sets the view parameters, layer bitmasks and colour
 * choices on a 20 by 40 field. It then creates groups whose shapes attach to their group through
 * their constructors. It returns the outer frame calculators, which the background polygon also
 * uses.
 */
package evlelix.coach.draw.field;

public class HandballTemplate extends Template {
										
	static void factorize() {
		// Both registrations share the id 2 and the "handball" category, so only the name and the
		// boolean tell them apart.
		TemplateFactory.register(
			new TemplateFactory(2, "handball-portrait", "handball", false) {
				Template instance() {
					return new HandballTemplate();	
				}
			}
		);
		TemplateFactory.register(
			new TemplateFactory(2, "handball-landscape", "handball", true) {
				Template instance() {
					return new HandballTemplate();	
				}
			}
		);
	}
	
	int sample(int colour) {
		// & binds tighter than |, so this is (colour & ~0x20000) | 0x80; for example 0x20001
		// becomes 0x81, and 0x01 also becomes 0x81.
		return colour &~ 0x20000 | 0x80;
	}

	VertexCalculator[] build() {
		focus = 30;
		distance = 60;
		font = 0.8;

		width = new Dimension(20);
		length = new Dimension(40);

		main =   0b0001000000000000;
		aux =    0b0010000000000000;
		basic =  0b0011011000100000010;
		sample = 0b0000001000010000010;
		
		new Choice(variants, 0b00000001, 895, color(0xffffff));
		new Choice(variants, 0b00000010, 895, color(0x8080ff));
		new Choice(variants, 0b100000010, 895, diagonal(0x8080ff, 0x6060ff));
		new Choice(variants, 0b00000100, 895, color(0xe07000));
		new Choice(variants, 0b1000000100, 895, diagonal(0xe07000, 0xb05000));

		VertexCalculator[] field = frame(2);
		VertexCalculator[] zone = frame();
		VertexCalculator FC = F(0.5, 0.0);
		VertexCalculator FP1 = F(0.5, 1.0); // firstPoint
		VertexCalculator FP2 = F(0.0, 0.5); // secondPoint
		VertexCalculator FP3 = F(1.0, 0.5); // thirdPoint

		Group backScreen = new Group(this, 0, 0xffffff, 0xffffff);
		new Group(this, backScreen, 1, 0xa090ff);
		new Group(this, backScreen, 2, 0xe07000);
		new Polygon(backScreen, field);
		
		Group field3D = new Group(this, 8, 0x6060ff, 0x6060ff);
		new Group(this, field3D, 9, 0xb05000);
		new Round(field3D, FC, 1.58, 6, false, true);
		new Round(field3D, FP1, 1.58, 6, true, true);
		
		Group penaltyZone3D = new Group(this, 
			7, 0x40ffffff, 0x30000000);
		new Round(penaltyZone3D, FC, 1.58, 9, false, false);
		new Round(penaltyZone3D, FP1, 1.58, 9, true, false);

		// This runs after the 3D groups and before the floor groups. Moving it changes which
		// groups are created while bit 0x80 is still set in uses.
		uses &= ~0x80;

		Group chairs = new Group(this, 13, 0x28000000, 0xffffff);
		for (VertexCalculator[] chair : sides(2))
			new Polygon(chairs, chair);
		
		Group penaltyZoneFloor = new Group(
			this, 12, 0xe0e0e0, 0x404040, 0.1);
		new Polygon(penaltyZoneFloor, zone);
		new Line(penaltyZoneFloor, FP2, FP3);
		new Round(penaltyZoneFloor, FC, 1.58, 6, false, false);
		new Round(penaltyZoneFloor, FP1, 1.58, 6, true, false);

		VertexCalculator FL1 = R(0, 7, FC);
		new Line(penaltyZoneFloor, R(0.6, 0, FL1), R(-0.6, 0, FL1));
		VertexCalculator FL2 = R(0, -7, FP1);
		new Line(penaltyZoneFloor, R(0.6, 0, FL2), R(-0.6, 0, FL2));

		Group sixth = new Group(
			this, 13, 0xe0e0e0, 0x404040, 0.1);
		new Sixth(sixth, FC, 1.58, 9, 0.3, false);
		new Sixth(sixth, FP1, 1.58, 9, 0.3, true);
		VertexCalculator FL3 = R(0, 4, FC);
		new Line(sixth, R(0.12, 0, FL3), R(-0.12, 0, FL3));
		VertexCalculator FL4 = R(0, -4, FP1);
		new Line(sixth, R(0.12, 0, FL4), R(-0.12, 0, FL4));

		double span = 4.45;
		// This local shadows the length field, so from here to the end of build the name length
		// means 0.25, not the Dimension set earlier.
		double length = 0.25;

		Group botLine = new Group(
			this, 14, 0xe0e0e0, 0x404040, 0.1);
		// Each marking group pairs +span with -span. The bottom group extends by +length from FP2,
		// and the top group by -length from FP3.
		new Line(botLine, R(0, span, FP2), R(length, span, FP2));
		new Line(botLine, R(0, -span, FP2), R(length, -span, FP2));

		Group topLine = new Group(
			this, 15, 0xe0e0e0, 0x404040, 0.1);
		new Line(topLine, R(0, span, FP3), R(-length, span, FP3));
		new Line(topLine, R(0, -span, FP3), R(-length, -span, FP3));

		new FixedGates(
			new Group(this, 13, 0xe0e0e0, 
			0x404040, 0.1, false),
			3, 2, 1, 1
		);

		// The returned array is the same frame(2) array the background polygon was built from.
		return field;
	}
}
