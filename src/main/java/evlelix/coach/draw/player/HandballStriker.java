/*
 * Registers a "handball" shape drawn as a triangle of 1.4 radii turned by the heading, outlined
 * twice. A smaller filled triangle shares its first vertex, and the label sits slightly behind the
 * centre. The icon is the same figure, flipped upside down when neutral or mirrored.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class HandballStriker extends AbstractShape {

	static void factorize () {
		ShapeFactory.register (new ShapeFactory ("handball", 10, "drawer_bp_striker") {
			@Override AbstractShape create () {
				return new HandballStriker ();
			}
		});
	}
	
	HandballStriker () {
		super (false, true, false);
	}
	
	@Override Box icon (boolean neutral) {
		return new Box () {
			@Override public void draw (Canvas canvas, double x, double y, double width, double height) {
				// The side factor is 0.324; a negative p puts the apex below the centre instead of
				// above.
				double p = (width < height ? width : height) * 0.27 * 1.2;
				if (neutral || mirrored) p *= -1.0;
				
				double cx = Math.round (x + width / 2);
				// Shifting the centre by 0.4p balances the triangle in the box. A 30x30 box gives
				// p = 9.72 and a shift of about 3.9.
				double cy = Math.round (y + height / 2 + p * 0.4);
				// u = p·sin 60° and v = p·cos 60° place the three corners 120 degrees apart on a
				// circle of radius p.
				double u = Math.round (p * Math.sin (2 * Math.PI / 6));
				double v = Math.round (p * Math.cos (2 * Math.PI / 6));

				double[] x1 = new double [3], y1 = new double [3];
				x1 [0] = cx; y1 [0] = cy - p;
				x1 [1] = cx + u; y1 [1] = cy + v;
				x1 [2] = cx - u; y1 [2] = cy + v;
						
				double sratio = 0.9;
				canvas.stroke (1.5);
				canvas.color (iconColor);
				canvas.polygon (x1, y1);

				// Reuses the arrays and keeps the apex; the other two points move to ±0.9v across
				// and 0.9u down. With p = 9.72 (u = 8, v = 5) that gives a tip 9 wide and 7.2
				// tall.
				x1 [1] = x1 [0] + v * sratio; x1 [2] = x1 [0] - v * sratio;
				y1 [1] = y1 [2] = y1 [0] + u * sratio;
				canvas.solid (iconColor);
				canvas.polygon (x1, y1);
			}
		};
	}
	
	@Override void draw (Draw draw, Vertex p, double angle, double zoom2d, int color, int strokecolor, int shadowcolor, int textcolor, String text) {
		double radius = prepare (draw, p, zoom2d, strokecolor, shadowcolor);
		double shadow = zoom2d * 0.06;
		
		Vertex[] poly = polygon (p, radius * 1.4, 3, angle);
		
		// Both outline passes must come before poly is changed in place below.
		draw.polygon (poly);
		draw.color (color);
		draw.stroke (shadow, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.polygon (poly);
		
		// Vertices 1 and 2 move toward vertex 0 with factor 0.4, so the filled part keeps vertex 0
		// from the outline.
		poly [1] = Vertex.middle (poly [0], poly [1], 0.4);
		poly [2] = Vertex.middle (poly [0], poly [2], 0.4);
		draw.solid (color);
		draw.polygon (poly);
		
		// The text centre is moved 0.07 radius against the heading and sized to 0.7 radius.
		text (draw, polar (p, radius * 0.07, angle + Math.PI), radius * 0.7, textcolor, text);
	}

}
