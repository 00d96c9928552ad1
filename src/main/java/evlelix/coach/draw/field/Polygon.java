/*
 * Closes Line's vertex list into a polygon for all three outputs, reusing Line's constructor and
 * calculate unchanged.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class Polygon extends Line {

	Polygon(Group group, VertexCalculator... calculators) {
		super(group, calculators);
	}

	/**
	 * This matches Line's canvas draw except that it calls polygon instead of line, so the shape
	 * is closed.
	 */
	void draw(
		Canvas canvas, double mw, double mh, double aw, double ah,
		int sampling
	) {
		double[] vxs = new double[vertices.length];
		double[] vys = new double[vertices.length];
		for (int i = 0; i < vertices.length; ++i) {
			Vertex vertex = transform(vertices[i], mw, mh, aw, ah);
			vxs[i] = vertex.x; vys[i] = vertex.y;
		}
		canvas.polygon(vxs, vys);
	}

	void draw(Draw draw, int sampling) {
		draw.polygon(vertices);
	}
	
	void build(Model3D model, int color, double height, int outlines) {
		// Unlike Line, this forwards outlines and passes true, so the 3D path is closed.
		model.floor(new Model3D.Path(
			vertices, color, height, outlines, true
		));
	}

}
