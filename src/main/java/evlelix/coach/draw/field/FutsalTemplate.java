/*
 * Registers a futsal court template under the keys "footsal" and "footsal90" for portrait and
 * landscape. build() fixes the size ranges and layer masks, adds four variant choices, then groups
 * of shapes, each shape joining the group made just before it, and returns the frame(2.0)
 * vertices. Sizes are smaller than the football template's: a 3.0 centre circle, rounds of 1.58
 * and 6.0 at each end and 3 by 2 by 1 goals.
 */
package evlelix.coach.draw.field;

import evlelix.core.widget.skin.Box;

public class FutsalTemplate extends Template {
	static void factorize() {
		TemplateFactory.register(new TemplateFactory(1,
				"futsal-portrait", "futsal", false) {
			@Override Template instance() {
				return new FutsalTemplate();
			}
		}, "footsal");
		TemplateFactory.register(new TemplateFactory(1,
				"futsal-landscape", "futsal", true) {
			@Override Template instance() {
				return new FutsalTemplate();
			}
		}, "footsal90");
	}

	/**
	 * Clears the aux bit 0x200 set in build(), so e.g. 0x302 samples as 0x102.
	 */
	@Override int sample(int layers) {
		return layers & ~0x200;
	}

	@Override VertexCalculator[] build() {
		focus = 30; distance = 60; font = 0.8;
		width = new Dimension(15, 25, 20);
		length = new Dimension(25, 42, 38);

		background = 0xE0;
		main = 0x100; aux = 0x200; basic = 0xA02;
		sample = 0x102;

		new Choice(variants, 0x01, 0xFF, color(0xFFFFFF));
		new Choice(variants, 0x02, 0xFF, color(0x4040FF));
		new Choice(variants, 0x04, 0xFF, diagonal(0x4040FF, 0x0000E0));
		new Choice(variants, 0x0800, Box.icon("image/goal.png", .0, .3));

		VertexCalculator[] frame = frame(2.0), border = frame();
		VertexCalculator midfield = F(.5, .5);
		VertexCalculator up = F(.5, .0), down = F(.5, 1.0);
		VertexCalculator left = F(.0, .5), right = F(1.0, .5);

		Group group = new Group(this, 0, 0xFFFFFF, 0xFFFFFF);
		// Groups 1 and 2 take the base group as an argument and share one colour; a separate group
		// 2 follows with the filled shapes.
		new Group(this, group, 1, 0x4040FF);
		new Group(this, group, 2, 0x4040FF);
		new Polygon(group, frame);

		group = new Group(this, 2, 0x000000E0, 0x000000E0);
		new Circle(group, midfield, 3.0);
		new Round(group, up, 1.58, 6.0, false, true);
		new Round(group, down, 1.58, 6.0, true, true);

		group = new Group(this, 8, 0xE0E0E0, 0x404040, .15);
		new Polygon(group, border);
		new Line(group, left, right);
		new Circle(group, midfield, 3.0);
		new Round(group, up, 1.58, 6.0, false, false);
		new Round(group, down, 1.58, 6.0, true, false);

		group = new Group(this, 9, 0xE0E0E0, 0x404040, .15);
		// w is both the corner arc radius and the tick length; ticks at ±5 and ±10 extend outward
		// by w on the right and by -w on the left.
		double w = 0.25;
		new Arc(group, border[0], w, 0, 90);
		new Arc(group, border[1], w, 90, 90);
		new Arc(group, border[2], w, 180, 90);
		new Arc(group, border[3], w, 270, 90);
		new Line(group, R(0, 5, right), R(w, 5, right));
		new Line(group, R(0, 10, right), R(w, 10, right));
		new Line(group, R(0, -5, right), R(w, -5, right));
		new Line(group, R(0, -10, right), R(w, -10, right));
		new Line(group, R(0, 5, left), R(-w, 5, left));
		new Line(group, R(0, 10, left), R(-w, 10, left));
		new Line(group, R(0, -5, left), R(-w, -5, left));
		new Line(group, R(0, -10, left), R(-w, -10, left));

		// Spots at the centre and at 6 and 10 from each end.
		group = new Group(this, 9, 0xE0E0E0, 0x404040);
		new Circle(group, midfield, 0.15);
		new Circle(group, R(0, 10, up), 0.15);
		new Circle(group, R(0, 6, up), 0.15);
		new Circle(group, R(0, -10, down), 0.15);
		new Circle(group, R(0, -6, down), 0.15);

		group = new Group(this, 11, 0xE0E0E0, 0x404040, .1, false);
		new FixedGates(group, 3, 2, 1, 0);
		return frame;
	}
}
