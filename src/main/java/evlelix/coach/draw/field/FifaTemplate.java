/*
 * Registers a full-size football pitch template under two keys, portrait and landscape, and
 * describes its geometry. build() sets size ranges and layer masks, adds the variant choices, then
 * adds groups of shapes in turn, each shape going into the group built just before it. It returns
 * the outer vertices from frame(8.0). stick() adds the short tick marks at the corners and the
 * ends of the halfway line.
 */
package evlelix.coach.draw.field;

import evlelix.core.widget.skin.Box;

public class FifaTemplate extends Template {

	static void factorize() {
		// Both factories create the same template; they differ only in name, the boolean flag and
		// the registration key.
		TemplateFactory.register(new TemplateFactory(1,
				"fifa-portrait", "fifa", false) {
			@Override Template instance() {
				return new FifaTemplate();
			}
		}, "fifa");
		TemplateFactory.register(new TemplateFactory(1,
				"fifa-landscape", "fifa", true) {
			@Override Template instance() {
				return new FifaTemplate();
			}
		}, "fifa90");
	}

	/**
	 * Clears the bit build() assigns to aux, so sampled layers never include it; e.g. 0x302
	 * becomes 0x102.
	 */
	@Override int sample(int layers) {
		return layers & ~0x200;
	}

	@Override VertexCalculator[] build() {
		focus = 70; distance = 160; font = 1.0;
		width = new Dimension(45, 90, 68);
		length = new Dimension(90, 120, 105);

		background = 0x7000;
		main = 0x100; aux = 0x200; basic = 0xF02;
		sample = 0x102;

		new Choice(variants, 0x01, 0xFF, color(0xFFFFFF));
		new Choice(variants, 0x02, 0xFF, color(0x30A830));
		new Choice(variants, 0x0800, Box.icon("image/goal.png", .0, .3));
		new Choice(variants, 0x0400, horizontal(0x30A830, 0x40000000));
		// The masks 0x1000 to 0x8000 each lie inside 0xF000 while 0x0000 sets none of those bits;
		// background 0x7000 also falls within that range.
		new Choice(variants, 0x0000, 0xF000);
		new Choice(variants, 0x1000, 0xF000);
		new Choice(variants, 0x2000, 0xF000);
		new Choice(variants, 0x4000, 0xF000);
		new Choice(variants, 0x8000, 0xF000);

		// frame(8.0) gives the vertices returned at the end; border, from frame(), anchors the
		// corner arcs, ticks and the lines of group 12.
		VertexCalculator[] frame = frame(8.0), border = frame();
		VertexCalculator midfield = F(.5, .5);
		VertexCalculator up = F(.5, .0), down = F(.5, 1.0);
		VertexCalculator left = F(.0, .5), right = F(1.0, .5);

		// The group variable is reused: every shape created after a new Group(...) belongs to that
		// group until the next one is made.
		Group group = new Group(this, 0, 0xFFFFFF, 0xFFFFFF);
		new Group(this, group, 1, 0x40C040);
		new Polygon(group, frame);

		// Group 10 holds shapes at offsets 5.5, 11 and 16.5 from each end, the same distances used
		// by the lines of groups 12 and 15.
		group = new Group(this, 10, 0x18000000, 0x18000000);
		new Zebra(group, R(0, 16.5, F(0, 0)),
				R(0, -16.5, F(1.0, 1.0)), 10);
		new Rectangle(group, A(0, 5.5), R(0, 11, F(1.0, 0)));
		new Rectangle(group, F(0, 1), R(0, -5.5, F(1.0, 1.0)));
		new Rectangle(group, R(0, -11, F(0, 1)),
				R(0, -16.5, F(1.0, 1.0)));

		group = new Group(this, 12, 0x30A830, 0xB0FFB0, .007);
		new Line(group, R(0, 5.5, border[0]), R(0, 5.5, border[1]));
		new Line(group, R(0, 11, border[0]), R(0, 11, border[1]));
		VertexCalculator from = R(0, 16.5, border[0]), to = R(0, 16.5, border[1]);
		new Line(group, from, to);
		new Line(group, M(from, left), M(to, right));
		new Line(group, R(0, -5.5, border[2]), R(0, -5.5, border[3]));
		new Line(group, R(0, -11, border[2]), R(0, -11, border[3]));
		from = R(0, -16.5, border[3]); to = R(0, -16.5, border[2]);
		new Line(group, from, to);
		new Line(group, M(from, left), M(to, right));
		// Pairs at ±7.4 and ±20 run the full length between the down and up anchors.
		new Line(group, R(7.4, 0, down), R(7.4, 0, up));
		new Line(group, R(20, 0, down), R(20, 0, up));
		new Line(group, R(-7.4, 0, down), R(-7.4, 0, up));
		new Line(group, R(-20, 0, down), R(-20, 0, up));

		group = new Group(this, 13, 0x30A830, 0xB0FFB0, .007);
		new Line(group, R(0, 5.5, F(0, .25)), R(0, 5.5, F(1.0, .25)));
		new Line(group, R(0, -5.5, F(0, .75)), R(0, -5.5, F(1.0, .75)));
		new Line(group, R(20, 0, down), R(20, 0, up));
		new Line(group, R(-20, 0, down), R(-20, 0, up));

		group = new Group(this, 14, 0x30A830, 0xB0FFB0, .007);
		new Line(group, R(0, 5.5, F(0, .25)), R(0, 5.5, F(1.0, .25)));
		new Line(group, R(0, -5.5, F(0, .75)), R(0, -5.5, F(1.0, .75)));
		new Line(group, R(20, 0, down), R(20, 0, up));
		new Line(group, R(-20, 0, down), R(-20, 0, up));
		new Line(group, R(9, -16.5, down), R(9, 16.5, up));
		new Line(group, R(-9, -16.5, down), R(-9, 16.5, up));

		// Group 15 is mirrored end to end: each line near F(.5, .0) with positive offsets has a
		// twin near F(.5, 1.0) with the offsets negated.
		group = new Group(this, 15, 0x30A830, 0xB0FFB0, .007);
		new Line(group, R(-20, 5.5, F(.5, .0)), R(20, 5.5, F(.5, .0)));
		new Line(group, R(-20, 11, F(.5, .0)), R(20, 11, F(.5, .0)));
		new Line(group, R(-3.66, 0, F(.5, .0)), R(-3.66, 16.5, F(.5, .0)));
		new Line(group, R(3.66, 0, F(.5, .0)), R(3.66, 16.5, F(.5, .0)));
		new Line(group, R(-9.16, 0, F(.5, .0)), R(-9.16, 16.5, F(.5, .0)));
		new Line(group, R(9.16, 0, F(.5, .0)), R(9.16, 16.5, F(.5, .0)));
		new Line(group, R(-20, 26.5, F(.5, .0)), R(20, 26.5, F(.5, .0)));
		new Line(group, R(-20, 16.5, F(.5, .0)), R(-20, 26.5, F(.5, .0)));
		new Line(group, R(20, 16.5, F(.5, .0)), R(20, 26.5, F(.5, .0)));
		new Line(group, R(-7.26, 16.5, F(.5, .0)), R(-7.26, 26.5, F(.5, .0)));
		new Line(group, R(7.26, 16.5, F(.5, .0)), R(7.26, 26.5, F(.5, .0)));
		new Line(group, R(-20, -5.5, F(.5, 1.0)), R(20, -5.5, F(.5, 1.0)));
		new Line(group, R(-20, -11, F(.5, 1.0)), R(20, -11, F(.5, 1.0)));
		new Line(group, R(-3.66, 0, F(.5, 1.0)), R(-3.66, -16.5, F(.5, 1.0)));
		new Line(group, R(3.66, 0, F(.5, 1.0)), R(3.66, -16.5, F(.5, 1.0)));
		new Line(group, R(-9.16, 0, F(.5, 1.0)), R(-9.16, -16.5, F(.5, 1.0)));
		new Line(group, R(9.16, 0, F(.5, 1.0)), R(9.16, -16.5, F(.5, 1.0)));
		new Line(group, R(-20, -26.5, F(.5, 1.0)), R(20, -26.5, F(.5, 1.0)));
		new Line(group, R(-20, -16.5, F(.5, 1.0)), R(-20, -26.5, F(.5, 1.0)));
		new Line(group, R(20, -16.5, F(.5, 1.0)), R(20, -26.5, F(.5, 1.0)));
		new Line(group, R(-7.26, -16.5, F(.5, 1.0)), R(-7.26, -26.5, F(.5, 1.0)));
		new Line(group, R(7.26, -16.5, F(.5, 1.0)), R(7.26, -26.5, F(.5, 1.0)));

		// This group 8 takes a width of .15; the later group 8 with the spots takes none, and
		// group 11 takes .1 and false.
		group = new Group(this, 8, 0xE0E0E0, 0x404040, .15);
		new Polygon(group, border);
		new Line(group, left, right);
		new Circle(group, midfield, 9.15);
		new Line(group, R(-9, 0, up), R(-9, 5.5, up),
				R(9, 5.5, up), R(9, 0, up));
		new Line(group, R(-20, 0, up), R(-20, 16.5, up),
				R(20, 16.5, up), R(20, 0, up));
		new Line(group, R(-9, 0, down), R(-9, -5.5, down),
				R(9, -5.5, down), R(9, 0, down));
		new Line(group, R(-20, 0, down), R(-20, -16.5, down),
				R(20, -16.5, down), R(20, 0, down));
		// Arcs centred 11 from each end with radius 9.15; the bottom start 217.1 is the top's 37.2
		// plus 180, with the same 105.5 span.
		new Arc(group, R(0, 11, up), 9.15, 37.2, 105.5);
		new Arc(group, R(0, -11, down), 9.15, 217.1, 105.5);

		group = new Group(this, 9, 0xE0E0E0, 0x404040, .15);
		// Corner arcs of radius 1.0 start 90 degrees apart, one quarter turn per corner.
		new Arc(group, border[0], 1.0, 0, 90);
		new Arc(group, border[1], 1.0, 90, 90);
		new Arc(group, border[2], 1.0, 180, 90);
		new Arc(group, border[3], 1.0, 270, 90);
		// Each corner gets two ticks, one per adjoining side, while the up and down anchors get
		// one each.
		stick(group, up, 0, 0, 0, 1);
		stick(group, down, 0, 0, 0, -1);
		stick(group, border[0], 1, 0, 0, 1);
		stick(group, border[0], 0, 1, 1, 0);
		stick(group, border[1], -1, 0, 0, 1);
		stick(group, border[1], 0, 1, -1, 0);
		stick(group, border[2], -1, 0, 0, -1);
		stick(group, border[2], 0, -1, -1, 0);
		stick(group, border[3], 1, 0, 0, -1);
		stick(group, border[3], 0, -1, 1, 0);

		group = new Group(this, 8, 0xE0E0E0, 0x404040);
		new Circle(group, midfield, 0.15);
		new Circle(group, R(0, 11, up), 0.15);
		new Circle(group, R(0, -11, down), 0.15);

		group = new Group(this, 11, 0xE0E0E0, 0x404040, .1, false);
		// The goal is passed width 7.315, height 2.438, depth 1.5 and type 0.
		new FixedGates(group, 7.315, 2.438, 1.5, 0);
		return frame;
	}

	/**
	 * Adds a 0.5-long line starting 9.15 along (dx, dy) from pos and heading along (tx, ty); e.g.
	 * stick(group, border[0], 1, 0, 0, 1) runs from R(9.15, 0, border[0]) to R(9.15, 0.5,
	 * border[0]).
	 */
	void stick(Group group, VertexCalculator pos,
			double dx, double dy, double tx, double ty) {
		new Line(group, R(9.15 * dx, 9.15 * dy, pos),
				R(9.15 * dx + .5 * tx, 9.15 * dy + .5 * ty, pos));
	}
}
