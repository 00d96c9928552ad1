/*
 * Fills the band between two points with horizontal rectangles separated by gaps of STEP, and
 * outputs them to a canvas, a Draw or a 3D model. calculate must run first, because until then
 * rectangles is null and every output method returns without doing anything.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class HorizontalZebra extends Stripe {
	
	static final double STEP = 5;
	
	VertexCalculator first;
	VertexCalculator second;
	Vertex[][] rectangles;
	
	HorizontalZebra(Group group, 
		VertexCalculator first, VertexCalculator second
	) {
		super(group);
		this.first = first;
		this.second = second;
	}

	void calculate(double fl, double fw, boolean landscape) {
		Vertex v1 = first.vertex(fl, fw, landscape);
		Vertex v2 = second.vertex(fl, fw, landscape);
		double current = (v1.y < v2.y) ? v1.y : v2.y;
		double max = (v1.y > v2.y) ? v1.y : v2.y;
		
		// Each stripe and the gap after it take 2 * STEP. For y from 0 to 23, 11.5 / 5 = 2.3
		// rounds up to 3 stripes: 0–5, 10–15 and 20–23. When both y values are equal, count is 0.
		int count = (int) Math.ceil((Math.abs(v1.y - v2.y) / 2) / STEP);
		rectangles = new Vertex[count][];
		for (int i = 0; i < count; ++i) {
			rectangles[i] = new Vertex[4];
			rectangles[i][0] = new Vertex(v1.x, current);
			rectangles[i][1] = new Vertex(v2.x, current);
			
			current += STEP;
			// This clamps the last stripe so it never runs past the larger y.
			double currentMax = (current < max) ? current : max;
			
			rectangles[i][2] = new Vertex(v2.x, currentMax);
			rectangles[i][3] = new Vertex(v1.x, currentMax);
			
			// This skips the gap before the next stripe.
			current += STEP;
		}
	}

	void draw(Canvas canvas, double mw, double mh, double aw, double ah, 
		int sampling
	) {
		if (rectangles == null) return;
		double xs[] = new double[4], ys[] = new double[4];
		for (Vertex[] rectangle : rectangles) {
			for (int j = 0; j < 4; ++j) {
				Vertex vertex = transform(rectangle[j], mw, mh, aw, ah);
				xs[j] = vertex.x; ys[j] = vertex.y;
			}
			canvas.polygon(xs, ys);
		}
	}

	void draw(Draw draw, int sampling) {
		if (rectangles == null) return;
		for (Vertex[] rectangle : rectangles) draw.polygon(rectangle);
	}

	void build
		(Model3D model, int color, double height, int stroke) 
	{
		if (rectangles == null) return;
		for (Vertex[] rectangle : rectangles)
			model.floor(new Model3D.Path(
				rectangle, color, height, stroke, true
			));
	}

}
