/*
 * Draws an open polyline through points produced by its calculators. calculate refreshes every
 * vertex for the given field size and orientation. The canvas, Draw and 3D outputs then read the
 * stored vertices. Polygon reuses the same storage and only changes how it outputs.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class Line extends Stripe {
	
	boolean closed = false;
	VertexCalculator[] calculators;
	Vertex[] vertices;

	Line(Group group, VertexCalculator... calculators) {
		super(group);
		this.calculators = calculators;
		// Placeholder vertices keep the array free of nulls if something draws before calculate
		// runs.
		vertices = new Vertex[calculators.length];
		for (int i = 0; i < vertices.length; ++i)
			vertices[i] = new Vertex();
	}

	void calculate(double fl, double fw, boolean landscape) {
		for (int i = 0; i < vertices.length; ++i)
			vertices[i] = calculators[i].vertex(fl, fw, landscape);
	}

	void draw(Canvas canvas, double mw, double mh, double aw, double ah, 
		int sampling
	) {
		double[] vxs = new double[vertices.length];
		double[] vys = new double[vertices.length];
		for (int i = 0; i < vertices.length; ++i) {
			Vertex vertex = transform(vertices[i], mw, mh, aw, ah);
			vxs[i] = vertex.x; vys[i] = vertex.y;
		}
		canvas.line(vxs, vys);
	}

	void draw(Draw draw, int sampling) {
		draw.line(vertices);
	}
	
	void build(Model3D model, int color, double height, int outlines) {
		// This passes -1 and false, so the 3D path stays open and the outlines argument has no
		// effect here.
		model.floor(new Model3D.Path(
			vertices, color, height, -1, false
		));
	}
}
