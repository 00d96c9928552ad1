/*
 * A zoom button drawn as a small triangle that turns horizontal drags into zoom steps. Its
 * visibility is one static flag shared by every instance and set through visible(boolean).
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Sprite;

public abstract class ViewButtonZoom extends ViewButton {

	protected static boolean show = false;

	int dx = 0;
	int step = Utility.inch(.02);
	int highlighted;

	public ViewButtonZoom() {
		super(4, 4, "", "");
		highlighted = Sport.instance().integer("floating_button");
	}

	public static void visible(boolean visible) {
		show = visible;
	}

	@Override
	public boolean visible() {
		return show;
	}

	@Override
	public void grab(int x) {
		// A new grab discards any drag left over from the previous gesture.
		dx = 0;
	}

	@Override
	public void action() {
	}

	// each horizontal drag of one step zooms by one unit
	@Override
	public void drag(Sprite.Vector drag) {
		// Drags accumulate in whole pixels, and each call zooms at most once: with a step of 10, a
		// drag of 25 zooms once and keeps 15, so the next call zooms again even with no movement.
		dx = (int) (dx + drag.x);
		if (dx < -step) {
			zoom(-1.0);
			dx += step;
		}
		else if (dx > step) {
			zoom(1.0);
			dx -= step;
		}
	}

	public abstract void zoom(double increment);

	@Override
	public void highlight(Canvas canvas, int x, int y, int h) {
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int h) {
		int x2 = x + width - 5;
		// The lines join three points at one and two thirds of size, forming a right triangle.
		int y1 = y + size * 2 / 3;
		int y2 = y + size / 3;
		x += 2;
		canvas.color(0xE0E0E0);
		canvas.stroke(2.0);
		canvas.line(x, y1, x2, y1);
		canvas.line(x, y1, x2, y2);
		canvas.line(x2, y1, x2, y2);
	}
}
