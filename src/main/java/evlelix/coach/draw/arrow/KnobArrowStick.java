/*
 * Draws a triangular arrowhead with an optional crossbar at its tip. The tip is at a, and the base
 * lies offset(size) = size/2 along the direction toward b, with a half-width a third of that. The
 * stick flag is true here and false in KnobArrow; when set, it adds a bar across the tip.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

public class KnobArrowStick extends KnobAbstraction {
	boolean stick;
	public KnobArrowStick() {
		stick = true;
	}
	public int code() {
			return ARROWSTICK;
	}
	public double offset(double size) {
		return size/2;
	}
	public boolean arrow() {
		return true;
	}
	public void render(Draw draw, double size, Vertex a, Vertex b, int color, boolean grayscale) {
			double w = offset(size);
			// For example, size 1 gives a head 0.5 long with corners 0.1667 either side of the
			// axis.
			double h = w/3;
			Vertex axis = new Vertex(b, a.negative()).unit();
			Vertex normal = axis.normal();
			Vertex p = new Vertex(a, new Vertex(axis, w));
			ArrayList<Vertex> vertices = new ArrayList<Vertex>();
			vertices.add(a);
			vertices.add( new Vertex(p, new Vertex(normal, h)) );
			vertices.add( new Vertex(p, new Vertex(normal.negative(), h)) );
			// In color mode the triangle is filled and the stroke color is set back; grayscale
			// draws it with the current settings.
			if (!grayscale) {
				draw.solid(color);
				draw.polygon(vertices);
				draw.color(color);
			} else {
				draw.polygon(vertices);
			}
			if (stick) {
				draw.line( new Vertex(a, new Vertex(normal, h)), new Vertex(a, new Vertex(normal.negative(), h)) );
			}
		}
	public void build(Model3D model, ArrowShape projection, boolean first, Vertex a, Vertex base, int color) {
		// In 3D the tip uses the projected bottom point, while the base corners go through
		// projection.arrow.
		Vertex b = projection.bottom(a, first);
		double size = offset(projection.scale);
		double w = size;
		double h = w/3;
		Vertex axis = new Vertex(base, a.negative()).unit();
		Vertex normal = axis.normal();
		Vertex p = new Vertex(a, new Vertex(axis, size));
		ArrayList<Vertex> vertices = new ArrayList<Vertex>();
		vertices.add(b);
		vertices.add(projection.arrow( new Vertex(p, new Vertex(normal, h)), first));
		vertices.add(projection.arrow( new Vertex(p, new Vertex(normal.negative(), h)), first));
		// Flat heights put the head and bar on the floor, with the bar at a. Otherwise they become
		// items, with the bar at the projected tip b.
		if (projection.height.flat()) {
			model.floor( new Model3D.Path(vertices, -1, 0, color) );
			if (stick) model.floor( new Model3D.Line( new Vertex(a, new Vertex(normal, h)), new Vertex(a, new Vertex(normal.negative(), h)), color, thickness(projection.scale)) );
		} else {
			model.item( new Model3D.Path(vertices, color, 0, color) );
			if (stick) model.item( new Model3D.Line( new Vertex(b, new Vertex(normal, h)), new Vertex(b, new Vertex(normal.negative(), h)), color, thickness(projection.scale)) );
		}
	}
	public double icon(Canvas canvas, double x, double y, double size) {
		double a = size*-0.11;
		double c = a/1.414;
		// For example, an end icon of width w gives a = -0.11w, c ≈ -0.078w and r = -0.12w. It
		// returns ≈ -0.276w, which ArrowIcon takes as a pullback of 0.276w.
		double r = (size < 0 ? 1 : -1)*size*0.12;
		if (stick) canvas.line(x, y+a, x+a, y);
		canvas.line(x+c, y+c, x+c+r+a, y+c+r);
		canvas.line(x+c, y+c, x+c+r, y+c+r+a);
		canvas.line(x+c+r, y+c+r+a, x+c+r+a, y+c+r);
		return 2*c+r;
	}
}
