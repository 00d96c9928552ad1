/*
 * Builds two baskets from calculators mirrored at position and 1.0 - position, each offset by
 * RADIUS. It draws them as circles through Draw and builds a ring with a post in a 3D model.
 * calculate stores both points and the orientation, and draw and build read them later, so it must
 * be called before either one.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class KorfBasket extends Stripe {

	private static final double RADIUS = 0.44;
	private static final double MOUNT = 0.0;
	private static final double HEIGHT = 0.32;
	private static final double BOTTOM = 3.5;
	
	VertexCalculator home;
	VertexCalculator guest;

	Vertex homePoint;
	Vertex guestPoint;
	boolean landscape;
	
	int color;

	KorfBasket(
		Group group, double position,
		int color
	) {		
		super(group);
		this.color = color;
		home = Template.R(0, RADIUS, Template.F(0.5, position));
		guest = Template.R(0, -RADIUS, Template.F(0.5, 1.0 - position));
	}

	void calculate(double fl, double fw, boolean landscape) {
		homePoint = home.vertex(fl, fw, landscape);
		guestPoint = guest.vertex(fl, fw, landscape);
		this.landscape = landscape;
	}

	/**
	 * This draw is empty, so the baskets never appear on a Canvas target.
	 */
	void draw(Canvas canvas, double mw, double mh, double aw, double ah, 
		int sampling
	) {}

	void draw(Draw draw, int sampling) {
		draw.color(color);
		draw.stroke(0.1, Draw.Unit.METER, Canvas.Style.ROUND, 1);
		draw.circle(homePoint.x, homePoint.y, RADIUS);
		draw.circle(guestPoint.x, guestPoint.y, RADIUS);
	}
	
	void build(Model3D model, int color, double height, int outlines) {
		// The mounting point moves RADIUS along x in landscape or along y in portrait. It moves in
		// the negative direction for home and the positive direction for guest.
		double deltax = landscape ? RADIUS: 0;
		double deltay = landscape ? 0: RADIUS;
		
		build(model, color, homePoint, new Vertex(
			homePoint.x - deltax, homePoint.y - deltay
		));
		build(model, color, guestPoint, new Vertex(
			guestPoint.x + deltax, guestPoint.y + deltay
		));
	}

	public void build(
		Model3D model, int color, Vertex center, Vertex mounting
	) {
		int segments = 16;
		Vertex bottom = null, top = null;
		// With 16 segments, delta is 2π/16. The loop runs i from 0 to 16 inclusive, so the last
		// point repeats the first and closes the ring. The first pass only seeds bottom and top,
		// which yields 16 curtains.
		double delta = Math.PI * 2 / segments;
		for (int i = 0; i <= segments; ++i) {
			Vertex point = new Vertex(
				center.x + Math.cos(delta * i) * RADIUS,
				center.y + Math.sin(delta * i) * RADIUS,
				BOTTOM
			);
			Vertex upper = new Vertex(
				point.x, point.y, BOTTOM + HEIGHT
			);
			// Each curtain joins the previous column to the current one, spanning z from BOTTOM up
			// to BOTTOM + HEIGHT.
			if (i > 0) model.item(new Model3D.Curtain(
				bottom, top, point, upper, this.color
			));
			bottom = point;
			top = upper;
		}
		Vertex point = new Vertex(
			mounting.x, mounting.y, 2.0
		);
		Vertex base = new Vertex(
			mounting.x, mounting.y, BOTTOM
		);
		// The post rises from mounting to z 2.0 and continues up to BOTTOM, where the ring begins.
		model.item(new Model3D.Edge(mounting, point, 0x404040, 0.15));
		model.item(new Model3D.Edge(point, base, 0x404040, 0.15));
	}

}
