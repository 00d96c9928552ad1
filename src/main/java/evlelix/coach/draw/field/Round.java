/*
 * Builds a rounded outline of 50 points from two mirrored arcs, based on the field size and
 * orientation, then draws it to a canvas or a Draw or adds it as a floor path to a 3D model.
 * calculate must run first; until then the outline is two copies of one default vertex.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

public class Round extends Stripe {
	
	private static final int PARTS = 24;

	VertexCalculator center;
	double front;
	double radius;
	boolean reversed;
	boolean closed;

	Vertex[] vertices;

	Round(Group group, VertexCalculator center, 
		double front, double radius, boolean reversed, boolean closed  
	) {
		super(group);
		this.center = center;
		this.front = front;
		this.radius = radius;
		this.reversed = reversed;
		this.closed = closed;
		vertices = new Vertex[2];
		// Both slots share one default Vertex, so drawing before calculate shows only a single
		// point.
		vertices[0] = vertices[1] = new Vertex();
	}

	void calculate(double fl, double fw, boolean landscape) {
		Vertex vertex = center.vertex(fl, fw, landscape);
		ArrayList<Vertex> list = new ArrayList<Vertex>();
		double gate = fl / 2 - front;
		// The sweep is cut at the angle where the arc meets the vertical line at distance gate
		// from the center; e.g. radius 10, gate 5 gives acos(0.5) = π/3.
		double gateAngle = (gate < radius) ? Math.acos(gate / radius): 0.0;

		double angle = landscape ? 
			(reversed ? Math.PI / 2: Math.PI * 3 / 2): 
			(reversed ? Math.PI: 0) 
		;
		angle += gateAngle;
		// Each arc sweeps π/2 minus gateAngle in PARTS steps; with gateAngle π/3 that is π/6, so
		// each step is π/144.
		double delta = (Math.PI / 2 - gateAngle) / PARTS;
		
		double deltax = (reversed ? -1: 1) * (landscape ? 0: front);
		double deltay = (reversed ? 1: -1) * (landscape ? front: 0);
		for (int s = 0; s < 2; ++s) {
			for (int i = 0; i <= PARTS; ++i) {
				double px = vertex.x + deltax + Math.cos(angle) * radius;
				double py = vertex.y + deltay + Math.sin(angle) * radius;
				list.add(new Vertex(px, py));
				angle += delta;
			}
			// Undoes the extra step so the second arc, whose center offset is mirrored, starts at
			// the angle where the first arc ended.
			angle -= delta;
			deltax *= -1;
			deltay *= -1;
		}
		vertices = list.toArray(new Vertex[list.size()]);
	}

	void draw(Canvas canvas, double mw, double mh, double aw, double ah, 
		int sampling
	) {
		double[] ws = new double[vertices.length];
		double[] hs = new double[vertices.length];
		for (int i = 0; i < vertices.length; ++i) {
			Vertex vertex = transform(vertices[i], mw, mh, aw, ah);
			ws[i] = vertex.x; hs[i] = vertex.y;
		}
		if (closed) canvas.polygon(ws, hs); else canvas.line(ws, hs);
	}

	void draw(Draw draw, int sampling) {
		if (closed) draw.polygon(vertices); else draw.line(vertices); 
	}
	
	void build(Model3D model, int color, double height, int outlines) {
		if (closed) {
			model.floor(new Model3D.Path(
				vertices, color, height, outlines, true
			));
		} else {
			// An open path passes -1 outlines and false, while a closed one passes the caller's
			// outlines and true.
			model.floor(new Model3D.Path(
				vertices, color, height, -1, false
			));
		}
	}

}
