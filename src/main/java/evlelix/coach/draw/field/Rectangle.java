/*
 * Builds an axis-aligned rectangle from two opposite corners and outputs it as a closed shape to a
 * canvas, a Draw or a 3D model. calculate derives the other two corners, so it must run before any
 * output gives real coordinates.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class Rectangle extends Stripe {

	VertexCalculator first;
	VertexCalculator second;
	Vertex[] corners;

	Rectangle(Group group, 
		VertexCalculator first, VertexCalculator second
	) {
		super(group);
		this.first = first;
		this.second = second;
		// Placeholder corners keep the array free of nulls before calculate runs.
		corners = new Vertex[4];
		for (int i = 0; i < 4; ++i)
			corners[i] = new Vertex();
	}

	void calculate(double fl, double fw, boolean landscape) {
		corners[0] = first.vertex(fl, fw, landscape);
		corners[2] = second.vertex(fl, fw, landscape);
		// The corners go around the perimeter in order 0, 1, 2, 3. For first (1,1) and second
		// (4,3), this gives (1,1), (1,3), (4,3), (4,1).
		corners[1] = new Vertex(corners[0].x, corners[2].y);
		corners[3] = new Vertex(corners[2].x, corners[0].y);
	}

	void draw(Canvas canvas, double mw, double mh, double aw, double ah, int sampling) {
		double[] vxs = new double[4];
		double[] vys = new double[4];
		for (int i = 0; i < 4; ++i) {
			Vertex vertex = transform(corners[i], mw, mh, aw, ah);
			vxs[i] = vertex.x; vys[i] = vertex.y;
		}
		canvas.polygon(vxs, vys);
	}
 
	void draw(Draw draw, int sampling) {
		// The polygon uses the same corner order as the canvas path and the 3D floor path.
		draw.polygon(corners);
	}

	void build(Model3D model, int color, double height, int outlines) {
		model.floor(new Model3D.Path(
			corners, color, height, outlines, true
		));
	}

}
