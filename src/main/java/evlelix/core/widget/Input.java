/*
 * Builds one-line input controls that hand editing, validation and content drawing to a Lining,
 * and keep only the frame, an optional button box and the error backgrounds themselves. update()
 * sets the border, the button and the error boxes that move(), click() and draw() read, so it has
 * to run first. move() gives the lining the inner rectangle less the button strip, and click() and
 * draw() split the area between text and button the same way. Input takes the focus and forwards
 * keys and caret changes to the lining. Touchable repeats the same layout, click and drawing code
 * on Control, without focus or keys.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;

//
// Navigable one line input control whose editing, drawing and
// validation are delegated to a Lining. An optional button box on
// the right opens the lining.
//
public abstract class Input extends Navigable {

	/**
	 * Prototype names looked up in update() for the error backgrounds; Touchable uses the same
	 * names.
	 */
	public static final String BOX_MANDATORY = "input-mandatory";
	public static final String BOX_INVALID = "input-invalid";
	/**
	 * May return null; update() and move() check for that, while click(), draw() and the key
	 * methods call it without a check.
	 */
	public abstract Lining lining();
	// ===== internal
	protected int border;
	/**
	 * Box returned by the lining's update(); null means no button, and every width calculation
	 * then subtracts 0.
	 */
	protected Box button;
	protected Box mandatory;
	protected Box invalid;
	//
	public Input(Context context) { super(context); }
	public void update() {
		super.update();
		// The button is refreshed here, so move() and draw() size the text area from the current
		// button width.
		if (lining() != null) button = lining().update(context);
		border = context.skin().border();
		// Both error boxes are built with the skin's "error" brush; draw() skips either one when
		// it is null.
		mandatory = Box.build(BOX_MANDATORY,
			context.skin().search("error"), null);
		invalid = Box.build(BOX_INVALID,
			context.skin().search("error"), null);
	}
	public void move(int x, int y, int w, int h) {
		super.move(x, y, w, h);
		// The lining gets coordinates relative to this control: with w = 200, h = 24, border = 2
		// and a 19 wide button it gets x = 2, y = 2, w = 177, h = 20.
		if (lining() != null)
			lining().move(border, border, w - 2 * border -
				(button == null ? 0 : button.width()), h - 2 * border);
	}
	//
	// Takes the focus, then passes a click in the text area to the
	// lining and a click on the button to open().
	//
	public boolean click(Vector p, Click click) {
		// Focus is requested before the hit test, so a click anywhere, even on the border, focuses
		// the control.
		if (!focused()) context.window().focus(this);
		// Points left of or above the border, or lower than height minus two borders, fall through
		// and are ignored.
		if (p.x >= border && p.y >= border &&
			p.y < height() - 2 * border) {
			// With width 200, border 2 and button 19, x = 100 reaches the lining as x = 98, while
			// x = 177 or more opens the lining instead; with no button the lining only opens from
			// x = 196.
			if (p.x < width() - 2 * border -
				(button == null ? 0 : button.width()))
				lining().click((int)p.x - border,
					(int)p.y - border, click);
			else lining().open();
		}
		// Returns true even when the point was ignored.
		return true;
	}
	public void focus(boolean gain) {
		super.focus(gain);
		// The same flag is passed on to buffered(), so it follows each focus gain and loss.
		buffered(gain);
	}
	protected void typed(char ch) { lining().typed(ch); }
	protected void control(int key, boolean shift, boolean ctrl, boolean alt) {
		lining().control(key, shift, ctrl, alt);
	}
	protected void caret(boolean show) { lining().caret(show); }
	/**
	 * width is the text area: the full width less both borders and the button, the same width
	 * move() gave the lining.
	 */
	public void draw(Canvas c, int w, int h) {
		int pad = border * 2;
		int width = w - pad - (button == null ? 0 : button.width());
		// The invalid background wins over the mandatory one. The mandatory background shows only
		// when the lining is empty and its mandatory flag is set. Both cover the whole inside, the
		// button strip included.
		if (invalid != null && !lining().valid())
			invalid.draw(c, border, border, w - pad, h - pad);
		else
		if (mandatory != null && lining().empty() && lining().mandatory())
			mandatory.draw(c, border, border, w - pad, h - pad);
		// Clipping to the text area keeps lining drawing from running over the button; clip()
		// afterwards clears it before the button is drawn.
		c.clip(border, border, width, h - pad);
		lining().draw(c, border, border, width, h - pad);
		c.clip();
		// The button sits against the right border at its own width and the inner height.
		if (button != null) button.draw(c, w - button.width() - border, border,
			button.width(), h - pad);
	}
	//
	// Lining
	//
	// *	Editing, drawing and validation of the content of an input
	// control; update() returns the button box, or null for none.
	//
	public static abstract class Lining {
		/**
		 * Called from the owner's update(); the box returned becomes the owner's button and sets
		 * how much width move() takes from the text area.
		 */
		public abstract Box update(Context context);
		public abstract void focus();
		public abstract void move(int x, int y, int w, int h);
		public abstract void click(int x, int y, Click click);
		public abstract void caret(boolean show);
		public abstract void typed(char ch);
		public abstract void control(int key, boolean shift,
			boolean ctrl, boolean alt);
		public abstract void draw(Canvas c, int x, int y, int w, int h);
		public abstract Navigable owner();
		/**
		 * Defaults to owner(), so a lining overrides this only when it reports a different
		 * control.
		 */
		public Control control() { return owner(); }
		/**
		 * Empty hook that subclasses may override.
		 */
		public void focused() { }
		public abstract void open();
		public abstract void open(int x, int y, int w, int h);
		public abstract boolean valid();
		public abstract boolean empty();
		// ===== internal
		protected boolean mandatory = false;
		/**
		 * Input.draw() reads this through mandatory() to decide on the mandatory background.
		 */
		public void mandatory(boolean mandatory) {
			this.mandatory = mandatory;
		}
		public boolean mandatory() { return mandatory; }
		//
		// Registers a box prototype drawing a framed icon of three
		// horizontal lines, 0.2 inch wide.
		public static void pupopIconPrototype(String prototype) {
			// The int cast in width() truncates Utility.inch(0.2) to whole units.
			final double boxWidth = Utility.inch(0.2);
			// The prototype builds a fresh box for each brush passed to build().
			Box.prototype(prototype, new Box.Prototype() {
				public Box build(Brush brush) {
					return new Box() {
						public void draw(Canvas c,
							double x, double y,
							double w, double h) {
							c.color(brush.frame());
							c.box(x, y, w, h);
							c.color(brush.foreground());
							// Lines span the middle half of the width and sit w/6 apart, starting
							// w/6 above the vertical centre: for x = 0, y = 0, w = 24, h = 20 they
							// run from 6 to 18 at rows 6, 10 and 14.
							double left = x + w / 4.0;
							double right = x + w * 3.0 / 4.0;
							double every = w / 6.0;
							double row = y + h / 2.0 -
								every;
							for (int line = 0;
								line < 3; line++) {
								c.line(left, row,
									right, row);
								row += every;
							}
						}
						public int width() { return (int)boxWidth; }
					};
				}
			});
		}
	}
	//
	// Input variant based on Control that does not take the focus
	// or keyboard input.
	//
	public static abstract class Touchable extends Control {
		/**
		 * Touchable has its own lining(), border, button and error fields, because it extends
		 * Control and not Input.
		 */
		public abstract Lining lining();
		public Touchable(Context context) { super(context); }
		public void update() {
			super.update();
			if (lining() != null) button = lining().update(context);
			border = context.skin().border();
			mandatory = Box.build(BOX_MANDATORY,
				context.skin().search("error"), null);
			invalid = Box.build(BOX_INVALID,
				context.skin().search("error"), null);
		}
		public void move(int x, int y, int w, int h) {
			super.move(x, y, w, h);
			if (lining() != null)
				lining().move(border, border, w - 2 * border -
					(button == null ? 0 : button.width()),
					h - 2 * border);
		}
		/**
		 * Same hit test as Input.click() but without requesting the focus.
		 */
		public boolean click(Vector p, Click click) {
			if (p.x >= border && p.y >= border &&
				p.y < height() - 2 * border) {
				if (p.x < width() - 2 * border -
					(button == null ? 0 : button.width()))
					lining().click((int)p.x - border,
						(int)p.y - border, click);
				else lining().open();
			}
			return true;
		}
		public void draw(Canvas c, int w, int h) {
			int pad = border * 2;
			int width = w - pad - (button == null ? 0 : button.width());
			if (invalid != null && !lining().valid())
				invalid.draw(c, border, border, w - pad, h - pad);
			else
			if (mandatory != null && lining().empty() && lining().mandatory())
				mandatory.draw(c, border, border, w - pad, h - pad);
			c.clip(border, border, width, h - pad);
			lining().draw(c, border, border, width, h - pad);
			c.clip();
			if (button != null) button.draw(c,
				w - button.width() - border, border, button.width(), h - pad);
		}
		// ===== internal
		protected int border;
		protected Box button;
		protected Box mandatory;
		protected Box invalid;
	}
}
