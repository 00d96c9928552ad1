/*
 * Registers one factory twice, under "other" and under the default group, for a shape drawn as a
 * pentagon with a short line along the heading. The pentagon is outlined twice, and the label is
 * centred at full radius. The icon's start vertex flips with mirroring, while its line always
 * points to the right.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class Pentagon extends AbstractShape {

	static void factorize () {
		ShapeFactory factory = new ShapeFactory ("pentagon", 1, "drawer_bp_coach") {
			@Override AbstractShape create () {
				return new Pentagon ();
			}
		};
		// Both registrations share this one factory instance.
		ShapeFactory.register (factory, "other");
		ShapeFactory.register (factory);
	}

	Pentagon () {
		super (true, false, false);
		// Set after the super call, so it replaces any rotation the superclass constructor chose.
		rotation = 0.0;
	}

	@Override Box icon (boolean neutral) {
		return new Box () {
			@Override public void draw (Canvas canvas, double x, double y, double width, double height) {
				canvas.stroke (1.5);
				canvas.color (iconColor);
				
				double p = (width < height ? width : height) * 0.27 * 1.2;
				double cx = x + width / 2;
				double cy = y + height / 2;
				// Starting at π puts a vertex on the left and a flat edge (at 0.81p) on the right,
				// which the line at 0.6p–1.2p crosses. Starting at 0 puts a vertex at p on the
				// right instead.
				double a = neutral || !mirrored ? Math.PI : 0;
				double i = 2 * Math.PI / 5;
				
				double[] x1 = new double [5], y1 = new double [5];
				for (int j = 0; j < 5; j++, a += i) {
					x1 [j] = cx + Math.cos (a) * p;
					y1 [j] = cy + Math.sin (a) * p;
				}
				
				canvas.polygon (x1, y1);
				canvas.line (cx + p * 0.6, cy, cx + p * 1.2, cy);
			}
		};
	}
	
	@Override void draw (Draw draw, Vertex p, double angle, double zoom2d, int color, int strokecolor, int shadowcolor, int textcolor, String text) {
		double radius = prepare (draw, p, zoom2d, strokecolor, shadowcolor);
		double shadow = zoom2d * 0.06;
		
		Vertex[] poly = polygon (p, radius * 1.23, 5, angle + Math.PI / 5);
		// The line runs from 0.5 to 1.5 radii. Since the pentagon's inradius is 1.23 × cos 36° ≈
		// 0.995 radius, it always starts inside the outline and ends outside it.
		Vertex cross1 = new Vertex (p.x + radius * 1.5 * Math.cos (angle), p.y + radius * 1.5 * Math.sin (angle));
		Vertex cross2 = new Vertex (p.x + radius * 0.5 * Math.cos (angle), p.y + radius * 0.5 * Math.sin (angle));
		
		draw.polygon (poly);
		draw.color (color);
		draw.stroke (shadow, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.polygon (poly);

		draw.line (cross1, cross2);
		
		text (draw, p, radius, textcolor, text);
	}
}
