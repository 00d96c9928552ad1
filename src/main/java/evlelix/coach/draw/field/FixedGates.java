/*
 * Draws a pair of fixed goals at the centres of the field's two ends, given as fractions (.5, 0)
 * and (.5, 1). calculate() must run first: it caches both positions for the current size and
 * orientation plus the base angle, which the 2D drawing methods and the 3D build then read. The
 * guest goal is turned π from the home goal so the two face each other.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class FixedGates extends Stripe {
	int type;
	VertexCalculator home, guest;
	Vertex homeAt, guestAt;
	double angle, width, height, depth;

	FixedGates(Group group, double width, double height,
			double depth, int type) {
		super(group);
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.type = type;
		home = Template.F(.5, 0);
		guest = Template.F(.5, 1);
	}

	@Override
	void calculate(double dx, double dy, boolean inverted) {
		homeAt = home.vertex(dx, dy, inverted);
		guestAt = guest.vertex(dx, dy, inverted);
		// The base angle is 0 when inverted and π/2 otherwise.
		angle = inverted ? .0 : .5 * Math.PI;
	}

	@Override
	void draw(Canvas g, double dx, double dy, double tx, double ty, int layer) {
		Vertex pos1 = transform(homeAt, dx, dy, tx, ty);
		Vertex pos2 = transform(guestAt, dx, dy, tx, ty);
		// tx is reused as the stroke width: a tenth of ty, never below 1; e.g. ty 5 gives 0.5,
		// raised to 1.
		tx = ty * .1;
		if (tx < 1.0) tx = 1.0;
		double w = ty * width, d = ty * depth;
		double r = ty * .12;
		Gate.draw(g, pos1, tx, angle, w, d, r, layer, type);
		Gate.draw(g, pos2, tx, angle + Math.PI, w, d, r, layer, type);
	}

	@Override void draw(Draw canvas, int layer) {
		Gate.draw(canvas, homeAt, angle, width,
				depth, layer, type);
		Gate.draw(canvas, guestAt, angle + Math.PI, width,
				depth, layer, type);
	}

	@Override
	void build(Model3D model, int type, double bar_width, int alpha) {
		// The 3D build turns each goal a further quarter turn, +π/2 for home and -π/2 for guest.
		Gate.build(model, homeAt, angle + .5 * Math.PI, width,
				height, depth, type, this.type);
		Gate.build(model, guestAt, angle - .5 * Math.PI, width,
				height, depth, type, this.type);
	}
}
