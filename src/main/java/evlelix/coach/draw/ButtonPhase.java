/*
 * Draws a two-half scene button over a Plan. Grab records which half was pressed, and click then
 * clears the plan's tool and calls backward or forward under the plan's lock. Draw rebuilds the
 * superscript-over-subscript caption only when the scene count or index changes.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Patch;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

/**
 * Two-part button stepping backward (left half) or forward (right half)
 * through the scenes of the plan, showing the current scene as a fraction.
 */
public abstract class ButtonPhase extends Patch {

	Plan plan;
	int pushed;
	Box left, right;
	int mask;
	String caption;

	public ButtonPhase(Sprite.Context context, Plan plan) {
		super(context);
		this.plan = plan;
		left = Box.icon("image/arrow_left_empty.png");
		right = Box.icon("image/arrow_right_empty.png");		
		pushed = 0;
		caption ="";
	}
	
	@Override
	public void grab(Sprite.Vector mouse) {
		// Left of the midpoint gives -1 (backward), otherwise 1 (forward); zero means no half is
		// pressed.
		pushed = mouse.x < width() / 2 ? -1 : 1;
		invalidate();
	}

	@Override
	public void drag(Sprite.Vector old) {
		// Any drag cancels the press, so a following click does nothing.
		release();
	}

	@Override
	public void drop(Sprite.Vector drop) {
		release();
	}

	@Override
	public void release() {
		if (pushed != 0) {
			pushed = 0;
			invalidate();
		}
	}

	@Override
	public boolean click(Sprite.Vector mouse, Sprite.Click client) {
		if (pushed != 0) {
			// Holding the plan's monitor keeps the tool reset and the scene step together against
			// other code locking the same plan.
			synchronized(plan) {
				plan.tool(null);
				if (pushed < 0) backward();	
				else forward();						
				pushed = 0;
				invalidate();
			}
		}
		return true;
	}
	
	private static char[] sup = {'\u2070', '\u00B9', '\u00B2', '\u00B3', '\u2074', '\u2075', '\u2076', '\u2077', '\u2078', '\u2079'};
	private static char[] sub = {'\u2080', '\u2081', '\u2082', '\u2083', '\u2084', '\u2085', '\u2086', '\u2087', '\u2088', '\u2089'};
	
	/**
	 * Writes at most two digits: 7 gives one glyph, 12 gives two, and 105 drops its hundreds,
	 * giving 0 then 5.
	 */
	private void convert(StringBuffer sb, char[] letters, int value) {
		if(value > 9) sb.append(letters[(value/10) % 10]);
		sb.append(letters[value % 10]);
	}
	
	@Override
	public void draw(Canvas canvas, int width, int height) {

		// Packs count and index into one key, e.g. 5 scenes at index 2 gives 5002 and the caption
		// ³⁄₅, so the caption is rebuilt only when either value changes.
		int now = plan.scenes() * 1000 + plan.scene();
		if(now != mask) {
			mask = now;
			StringBuffer sb = new StringBuffer();
			convert(sb, sup, plan.scene() + 1);
			sb.append('⁄'); // FRACTION SLASH U+2044
			convert(sb, sub, plan.scenes());
			caption = sb.toString();
		}
		
		Skin skin = context.skin();

		if (pushed != 0) {
			canvas.solid(skin.active().background());
			int hw = width / 2;
			canvas.box(pushed < 0 ? 0 : hw, 0.0, hw, height);
		}

		int w = (int)(width * 0.4); 
		int h = (int)(height * 0.8);
		int dy = (int)(height * 0.6 + (canvas.ascent() - canvas.descent()) / 2);

		left.draw(canvas, 0, 0, w, h);
		right.draw(canvas, width - w, 0, w, h);

		canvas.color(skin.foreground());
		canvas.font(skin.font().size() * 1.6);
		w = (width - canvas.width(caption)) / 2;

		canvas.text(caption, w, dy);
	}

	public abstract void forward();
	public abstract void backward();
}
