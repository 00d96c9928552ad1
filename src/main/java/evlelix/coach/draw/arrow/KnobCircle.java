/*
 * Draws a circle whose diameter is the segment from a to b. The offset is a quarter of the size,
 * and the knob is not an arrowhead.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class KnobCircle extends KnobAbstraction {
	public int code() {
			return CIRCLE;
	}
	public double offset(double size) {
		return size/4;
	}
	public boolean arrow() {
		return false;
	}
	public void render(Draw draw, double size, Vertex a, Vertex b, int color, boolean grayscale) {
		Vertex middle = Vertex.middle(a, b);
		double r = a.distance(middle);
		draw.circle(middle, r);
		}
	public void build(Model3D model, ArrowShape projection, boolean first, Vertex a, Vertex b, int color) {
		Vertex sa = projection.bottom(a, first);
		Vertex middle = Vertex.middle(a, b);
		double r = a.distance(middle);
		// The center takes the projected bottom z, so the circle sits at the arrow's level or on
		// the floor when the height is flat.
		middle.z = sa.z;
		Model3D.Circle item = new Model3D.Circle(middle, r, color, -1, thickness(projection.scale));
		if (projection.height.flat()) model.floor(item);
		else model.item(item);
	}
	public double icon(Canvas canvas, double x, double y, double size) {
		double r = size*0.05;
		// The center is set r back along both axes from (x,y). A begin icon has a negative size,
		// so its r is negative and the circle moves inward.
		canvas.circle(x-r, y-r, Math.abs(r));
		return 1+Math.abs(r)*1.707;
	}

}
