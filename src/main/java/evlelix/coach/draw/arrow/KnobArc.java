/*
 * Draws a half circle whose diameter is the segment from a to b. The center is their midpoint and
 * the radius is half their distance.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class KnobArc extends KnobAbstraction {
	public int code() {
			return ARC;
	}
	public double offset(double size) {
		return size/4;
	}
	public boolean arrow() {
		return false;
	}
	public void render(Draw draw, double size, Vertex a, Vertex b, int color, boolean grayscale) {
			Vertex middle = Vertex.middle(a, b);
			// The arc sweeps pi, starting a quarter turn before the a-to-b angle.
			double angle = Vertex.angle(a, b)-Math.PI/2;
			draw.arc(middle, a.distance(middle), angle, Math.PI);
		}
	public void build(Model3D model, ArrowShape projection, boolean first, Vertex a, Vertex b, int color) {
		Vertex sa = projection.bottom(a, first);
		Vertex middle = Vertex.middle(a, b);
		double radius = a.distance(middle);
		// The center takes the z of the projected bottom point so the arc sits at the arrow's
		// level. Flat heights go to the floor instead of the item list.
		middle.z = sa.z;
		double angle = Vertex.angle(a, b)-Math.PI/2;
		Model3D.Arc item = new Model3D.Arc(middle, radius, angle, Math.PI, color, thickness(projection.scale));
		if (projection.height.flat()) model.floor(item);
		else model.item(item);
	}
	public double icon(Canvas canvas, double x, double y, double size) {
		double r = size*0.06;
		// The begin icon starts at 1.25*3.14 and the end icon at 0.25*3.14, half a turn apart, so
		// the two ends curve opposite ways.
		canvas.arc(x-r, y-r, Math.abs(r), 3.14*(size < 0 ? 1.25 : 0.25), 3.14);
		return 1+Math.abs(r)*1.707;
	}

}
