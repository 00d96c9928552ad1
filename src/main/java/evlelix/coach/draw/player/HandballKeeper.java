/*
 * Registers a player shape under the "handball" factory group and draws it as a circle outlined
 * twice, with a filled wedge pointing along the heading. A non-empty label adds four short spokes
 * around the text, while an empty label draws an X across the circle instead. The palette icon is
 * a circle crossed by an X in iconColor.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class HandballKeeper extends AbstractShape {

	static void factorize () {
		ShapeFactory.register (new ShapeFactory ("handball", 10, "drawer_bp_keeper") {
			@Override AbstractShape create () {
				return new HandballKeeper ();
			}
		});
	}
	
	HandballKeeper () {
		super (false, false, true);
		// Set after the super call, so it overrides whatever value the superclass constructor
		// left.
		numbered = false;
	}
	
	@Override Box icon (boolean neutral) {
		return new Box () {
			@Override public void draw (Canvas canvas, double x, double y, double width, double height) {
				canvas.stroke (1.5);
				canvas.color (iconColor);
				// Radius is 27% of the smaller side, e.g. a 24x32 box gives round(6.48) = 6.
				int p = (int) Math.round ((width < height ? width : height) * 0.27);
				double cx = Math.round (x + width / 2), cy = Math.round (y + height / 2);
				// Dividing by about the square root of two puts the diagonal ends on the circle: p
				// = 6 gives i = round(4.26) = 4.
				double i = Math.round (p / 1.41);
				canvas.circle (cx, cy, p);
				canvas.line (cx + i, cy + i, cx - i, cy - i);
				canvas.line (cx - i, cy + i, cx + i, cy - i);
			}
		};
	}
	
	@Override void draw (Draw draw, Vertex p, double angle, double zoom2d, int color, int strokecolor, int shadowcolor, int textcolor, String text) {
		double radius = prepare (draw, p, zoom2d, strokecolor, shadowcolor);
		double shadow = zoom2d * 0.06;
		
		// First pass uses the drawing state set up by prepare; the second pass repaints the same
		// circle in color with a stroke of shadow meters.
		draw.circle (p, radius);
		
		draw.color (color);
		draw.stroke (shadow, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.circle (p, radius);
		
		Vertex[] poly = new Vertex [10];
		// Nine arc points run from angle - 0.785 to angle + 0.783 (8 steps of 0.196), a quarter
		// turn centred on the heading; slot 9 is the centre, which closes the wedge.
		for (int i = 0; i < 9; i++) {
			double a = angle - 0.785 + i * 0.196;
			poly [i] = new Vertex (p.x + radius * Math.cos (a), p.y + radius * Math.sin (a));
		}
		poly [9] = p;
		
		draw.solid (color);
		draw.polygon (poly);
		
		// text must not be null; an empty string selects the plain X.
		if (text.length () != 0) {
			// a takes 0.785, 2.355, 3.925 and 5.495, then stops at 7.065, giving four diagonal
			// spokes from the rim in to 60% of the radius.
			for (double a = 0.785; a < 6; a += 1.57) {
				Vertex p1 = polar (p, radius, angle + a);
				Vertex p2 = polar (p, radius * 0.6, angle + a);
				draw.line (p1, p2);
			}
				
			text (draw, p, radius * 0.82, textcolor, text);
			
		} else {
			// Two full diameters at 45 and 135 degrees from the heading form the X.
			draw.line (polar (p, radius, angle + 0.785), polar (p, radius, angle + 3.925));
			draw.line (polar (p, radius, angle + 2.355), polar (p, radius, angle + 5.5));
		}
	}

}
