/*
 * Draws a triangle marker in two forms: a Box icon drawn on a Canvas, and the full shape on a plan
 * through Draw. On the plan, prepare from the parent sets up drawing and returns the width; the
 * outline is scaled by 1.2 from it and the text by 0.67.
 */
package evlelix.coach.draw.player;

import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class Triangle extends AbstractShape {

	static void factorize() {
	}

	Triangle() {
		super(true, true, false);
	}

	@Override
	Box icon(boolean down) {
		return new Box() { public void draw(Canvas g, double x, double y, double w, double h) {
			g.stroke(1.5);
			g.color(iconColor);
			double width = w < h ? w : h;
			// The radius is 0.324 of the shorter side, so for w=40 and h=50 the width is 40 and
			// the radius 12.96.
			double radius = width * 0.27 * 1.2;
			// A negative radius puts the apex below the centre, flipping the triangle.
			if (down || mirrored) {
				radius *= -1;
			}
			double centreX = Math.round(x + w / 2);
			// The centre is shifted by 0.4·radius toward the base, about 5 px for a radius of
			// 12.96.
			double centreY = Math.round(y + h / 2 + radius * 0.4);
			double third = Math.PI / 3;
			double dx = Math.round(Math.sin(third) * radius);
			// With a 60° angle, dx is about 0.866·radius and dy is half the radius, so the
			// triangle is equilateral; rounding snaps vertices to whole pixels.
			double dy = Math.round(Math.cos(third) * radius);
			double[] xx = {centreX, centreX + dx, centreX - dx};
			double[] yy = {centreY - radius, centreY + dy, centreY + dy};
			g.polygon(xx, yy);
		}};
	}

	@Override
	void draw(Draw draw, Vertex center, double angle, double length, int color, int widthPixel, int magPixel, int fontColor, String text) {
		double width = prepare(draw, center, length, widthPixel, magPixel);
		double width2 = width * 1.2;
		double stroke = length * 0.06;
		Vertex[] polygon = polygon(center, width2, 3, angle);
		draw.polygon(polygon);
		draw.color(color);
		// The stroke width is 6% of length in meters, for example 0.12 for a length of 2.
		draw.stroke(stroke, Draw.Unit.METER, Canvas.Style.BUTT, 2);
		draw.polygon(polygon);
		text(draw, center, width * 0.67, fontColor, text);
	}

}
