/*
 * Draws a two-halved button whose label is the plan's current scene over its scene count, as a
 * superscript and subscript fraction, and turns a press on the left or right half into backward()
 * or forward(). grab records the pressed half in pushed, highlight shades that half, and action
 * dispatches on it, so grab has to run before action, and release clears the state. draw rebuilds
 * the label only when the scene or the scene count changes.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Panel;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

public abstract class ViewButtonPhase extends ViewButton {

	private static char[] sup = { '\u2070', '\u00b9', '\u00b2', '\u00b3', '\u2074', '\u2075', '\u2076', '\u2077',
			'\u2078', '\u2079' };
	private static char[] sub = { '\u2080', '\u2081', '\u2082', '\u2083', '\u2084', '\u2085', '\u2086', '\u2087',
			'\u2088', '\u2089' };

	Panel owner;
	Box right;
	/**
	 * 0 means nothing pressed, 1 the left half, 2 the right half.
	 */
	int pushed;
	/**
	 * Cache key of the label last built; -1 never matches a real key, so the first draw always
	 * builds it.
	 */
	int last;
	String pahse;
	Plan plan;

	public ViewButtonPhase(Panel owner, Plan plan) {
		super(4, 1, "image/arrow_left_empty.png", "drawer_bp_phase_step");
		this.owner = owner;
		this.plan = plan;
		this.right = Box.icon("image/arrow_right_empty.png");
		pushed = 0;
		this.pahse = "";
		last = -1;
	}

	@Override
	public void grab(int x) {
		if (!visible || x < 0 || x >= width) {
			pushed = 0;
			return;
		}
		pushed = x < width / 2 ? 1 : 2;
	}

	@Override
	public void release() {
		pushed = 0;
	}

	@Override
	public void highlight(Canvas canvas, int x, int y, int h) {
		canvas.solid(highlight);
		// pushed 0 or 1 shades the left half; with width 100 and pushed 2 the shaded box starts at
		// x + 50.
		canvas.box(x + (pushed < 2 ? 0 : width / 2), y, width / 2, h);
	}

	// appends the last one or two decimal digits of v using the given glyph table
	private void convert(StringBuffer b, char[] base, int v) {
		// Only two digits are kept, so 123 is shown as 23.
		if (v > 9)
			b.append(base[v / 10 % 10]);
		b.append(base[v % 10]);
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int h) {
		// Packs both numbers into one key, e.g. 5 scenes at scene 2 gives 5002.
		int current = plan.scenes() * 1000 + plan.scene();
		if (current != last) {
			last = current;
			final StringBuffer buf = new StringBuffer();
			// The scene index is shown one-based: scene 2 of 5 reads as a superscript 3 over a
			// subscript 5.
			convert(buf, sup, plan.scene() + 1);
			buf.append('\u2044');
			convert(buf, sub, plan.scenes());
			pahse = buf.toString();
		}

		Skin skin = owner.context().skin();
		// Each arrow takes 45% of the width, leaving the middle free for the label.
		int w = (int) (width * 0.45);
		int h1 = (int) (h * 0.9);

		int yy = (int) (h * 0.70 + (canvas.ascent() - canvas.descent()) / 2);
		icon.draw(canvas, x, y, w, h1);
		right.draw(canvas, x + width - w, y, w, h1);
		canvas.color(skin.foreground());
		canvas.font(skin.font().size() * 1.6);
		canvas.text(pahse, x + (width - canvas.width(pahse)) / 2, yy);
	}

	@Override
	public void action() {
		if (pushed == 1)
			backward();
		if (pushed == 2)
			forward();
	}

	public abstract void backward();

	public abstract void forward();

}
