/*
 * A button that shows a color sample and, when clicked, opens a popup grid of color choices;
 * picking one stores the color, repaints the sample and calls the subclass's action while holding
 * a lock on the plan. Static palettes and static "last used" colors are shared by all instances,
 * with helpers that derive a luminance, a dark flag, shadow and shine alpha colors and a
 * contrasting gradient shade. For GENERAL and SKIN types, both clicking and picking also pass the
 * color to the plan's selector as brush or face. Its pressed look and its group-toggled state are
 * kept apart.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Control;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

public abstract class ColorButton extends Control implements Group.Knob {

	public enum Type { PASSIVE, GENERAL, SKIN }
	/**
	 * Palette searched by fillIndex; firstColor and firstGradient both return its first entry.
	 */
	public static final int[] fill = {
		0xffffff,
		0x404040,
		0x000000,
		0x008000,
		0xff0000,
		0x8b0000,
		0xf000f0,
		0x00f000,
		0xf0f000,
		0xffa500,
		0xff4500,
		0x904010,
		0x00f0f0, 
		0x2020ff, 
		0x0000a0, 
		0x8000f0		
	};
	/**
	 * Same entries as fill except that the first two are swapped.
	 */
	public static final int[] frame = {
		0x404040,
		0xffffff,
		0x000000,
		0x008000,
		0xff0000,
		0x8b0000,
		0xf000f0,
		0x00f000,
		0xf0f000,
		0xffa500,
		0xff4500,
		0x904010,
		0x00f0f0, 
		0x2020ff, 
		0x0000a0, 
		0x8000f0		
	};
	public static final int[] skin = { 0xffdbac, 0xf1c27d, 0xe0ac69, 0xc68642, 0xcd8032, 0x8d5524 };					

	/**
	 * Shared mutable state; change color and frame through their setters so the derived gradient
	 * and dark flags stay in step.
	 */
	private static int lastSkin = 0xc4906a, lastColor= 0xffffff, lastGradient = 0xa0a0a0, lastFrame = 0x404040, lastGadget = 0x404040, lastFrameGradient = 0xa0a0a0;
	private static boolean lastColorDark = false, lastFrameDark = false;
	private static int defaultGate = 0xffffff;
	
	/**
	 * Compares the packed RGB as one int, so the red byte decides: 0x9fffff is below 0xa00000 and
	 * gets 0x202020.
	 */
	public static int playerFrame(int color) {
		return (color < 0xa00000) ? 0x202020 : 0x404040;
	}
	
	public static int smartBallColor() {
		return 0x040404;
	}
	
	public static int lastColor() {
		return lastColor;
	}

	/**
	 * Recomputes the dark flag and gradient so the getters match the new color.
	 */
	public static void lastColor(int c) {
		lastColor = c;
		lastColorDark = dark(c);
		lastGradient = gradient(lastColor);
	}
	
	public static int lastSkin() {
		return lastSkin;
	}
	
	public static void lastSkin(int c) {
		lastSkin = c;
	}
	
	public static boolean lastColorDark() {
		return lastColorDark;
	}
	
	public static int lastGradient() {
		return lastGradient;
	}
	
	public static int lastFrame() {
		return lastFrame;
	}
	
	public static int lastGadget() {
		return lastGadget;
	}
	
	public static int defaultGate() {
		return defaultGate;
	}
	
	public static void lastFrame(int c) {
		lastFrame = c;
		// Weighted luminance, the same formula as gray and dark; white gives about 254.7.
		double gray = ((c & 0xff) * 0.072 + ((c >> 8) & 0xff) * 0.715 + ((c >> 16) & 0xff) * 0.212);
		// Very light or near-black frames keep their own color; others get a contrast shade, e.g.
		// 0x404040 (gray about 64) becomes 0x757575.
		lastFrameGradient = (gray > 120 || gray < 5) ? c : gradient(lastFrame);
		lastFrameDark = (gray < 120);
	}
	
	public static void lastGadget(int c) {
		lastGadget = c;
	}
	
	public static int lastFrameGradient() {
		return lastFrameGradient;
	}
	
	public static boolean lastFrameDark() {
		return lastFrameDark;
	}

	/**
	 * Returns the first matching index, or -1 if the color is not in fill.
	 */
	public static int fillIndex(int color) {
		for (int i = 0; i < fill.length; ++i) {
			if (fill[i] == color) {
				return i;
			}
		}
		return -1;
	}

	public static int firstSkin() {
		return skin[0];
	}
	
	public static int firstColor() {
		return fill[0];
	}
	
	public static int firstGradient() {
		return fill[0];
	}
	
	public static int firstFrame() {
		return frame[0];
	}
	
	public static int secondFrame() {
		return frame[1];
	}
	public static int gray(int color) {
		double gray = ((color & 0xff) * 0.072 + ((color >> 8) & 0xff) * 0.715 + ((color >> 16) & 0xff) * 0.212);
		// The weights sum to 0.999, so white yields 254 after truncation and the cap at 255 is a
		// guard.
		return (gray < 255) ? (int)gray : 255;
	}
	
	public static int shadow(int color) {
		// Black with alpha in the top byte, from 80 for black up to 207 for white.
		return (80 + gray(color) / 2) << 24;
	}
	
	public static int shine(int color) {
		// White with alpha from 48 up to 175, depending on the color's gray.
		return (48 + gray(color) / 2) << 24 | 0xffffff;
	}
	
	public static boolean dark(int color) {
		double gray = ((color & 0xff) * 0.072 + ((color >> 8) & 0xff) * 0.715 + ((color >> 16) & 0xff) * 0.212);
		// Threshold 120 matches the one used by lastFrame.
		return (gray < 120) ? true : false;
	}
	
	public static int gradient(int color) {
		int r, g, b;
		// Dark colors are lifted by 4/3 plus 32 and clamped at 255; light ones are lowered by 3/4
		// minus 32 and clamped at 0, e.g. white gives 0x9f9f9f.
		if (dark(color)) {
			r = 4 * ((color >> 16) & 0xff) / 3 + 32;
			g = 4 * ((color >> 8) & 0xff) / 3 + 32;
			b = 4 * (color & 0xff) / 3 + 32;
			
			if (r > 255)
				r = 255;
			if (g > 255) 
				g = 255;
			if (b > 255) 
				b = 255;
		}
		else {
			r = 3 * ((color >> 16) & 0xff) / 4 - 32;
			g = 3 * ((color >> 8) & 0xff) / 4 - 32;
			b = 3 * (color & 0xff) / 4 - 32;

			if (r < 0) 
				r = 0;
			if (g < 0) 
				g = 0;
			if (b < 0) 
				b = 0;
		}
		return (r << 16) | (g << 8) | (b);
	}
	
	private Plan plan;
	private Box normal;
	private Box active;
	private ColorSample icon;
	private int value;
	/**
	 * pushed drives the pressed box while a press is held; toggled is the group's active state and
	 * does not change the look here.
	 */
	private boolean pushed, toggled;
	private Choice colors;
	private Group group;
	private Type type;
	private DoubleLineTitle caption;
	
	public ColorButton(Plan plan, Sprite.Context context, int[] choices, Type type) {
		this(plan, context, null, choices, null, null, null, type);
	}
	
	public ColorButton(Plan plan, Sprite.Context context, Group group, int[] choices, String title, Type type) {
		this(plan, context, group, choices, title, null, null, type);
	}
	
	public ColorButton(Plan plan, Sprite.Context context, int[] choices, Library library, String icon, Type type) {
		this(plan, context, null, choices, null, library, icon, type);
	}
	
	public ColorButton(Plan plan, Sprite.Context context, int[] choices, String title, Library library, String icon, Type type) {
		this(plan, context, null, choices, title, library, icon, type);
	}
	
	/**
	 * choices must be non-empty, since its first entry seeds value and the icon; the button joins
	 * the group before its own fields are set.
	 */
	public ColorButton(Plan p, Sprite.Context context, Group group, int[] choices, String title, Library library, String iconName, Type type) {
		super(context);
		caption = (title == null) ? null : new DoubleLineTitle(title);
		this.group = group;

		plan = p;
		
		this.type = type;
		
		if (group != null) {
			group.add(this);
		}
		
		pushed = false;
		this.toggled = false;
		this.icon = new ColorSample(value = choices[0], library, iconName);
		
		ArrayList<Choice.Item> list = new ArrayList<Choice.Item>();
		int rowheight = inch(0.4);
		
		for (int i = 0; i < choices.length; ++i) {
			int color = choices[i];
			// Each sample is built from the main icon, so it uses the same library icon in its own
			// color.
			ColorSample sample = new ColorSample(this.icon, color);
			list.add(new Choice.Item(sample) {
				@Override
				public void selected() {
					// type here is the constructor parameter captured by the anonymous item.
					if (type == Type.GENERAL) {
						plan.selector().brush(color);
					}
					
					if (type == Type.SKIN) {
						plan.selector().face(color);
					}
					
					ColorButton.this.set(color);
				}

				@Override
				public int height() {
					return rowheight;
				}
			});
		}

		// Six choices, the size of the skin palette, lay out as 3 by 2 cells; any other count uses
		// 4 by 4, plus 6 pixels of margin.
		int w = inch(0.4) * ((choices.length == 6) ? 3 : 4) + 6;
		int h = inch(0.4) * ((choices.length == 6) ? 2 : 4) + 6;
		Sprite.Context cc = new PopupContext(this, w, h).domain("choice");
		this.colors = new Choice(cc, inch(0.4), inch(0.4), false);
		this.colors.content(list);
		
		update();
	}
	
	/**
	 * Called from set and value(int) with the plan locked.
	 */
	public abstract void action(int color);
	
	@Override
	public void active(boolean value) {
		if (value != this.toggled) {
			this.toggled = value;
			invalidate();
		}
	}
	
	@Override
	public boolean active() {
		return toggled;
	}
	
	@Override
	public Group group() {
		return group;
	}
	
	public int value() {
		return value;
	}
	
	/**
	 * Behaves the same as set.
	 */
	public void value(int value) {
		this.value = value;
		icon.set(value);
		synchronized (plan) {
			action(value);
		}
		invalidate();
	}
	
	@Override
	public void grab(Sprite.Vector p) {
		super.grab(p);
		if (!pushed) {
			pushed = true;
			invalidate();
		}
	}
	
	@Override
	public void drag(Sprite.Vector p) {
		// Any drag cancels the pressed look, so the popup opens only through click.
		super.drag(p);
		if (pushed) {
			pushed = false;
			invalidate();
		}
	}
	
	@Override
	public void drop(Sprite.Vector p) {
		super.drop(p);
		if (pushed) {
			pushed = false;
			invalidate();
		}
	}

	@Override
	public boolean click(Sprite.Vector p, Sprite.Click type) {
		// The current value is sent to the selector before the popup opens, so a click reapplies
		// it without a new pick; the click is always consumed.
		if (enabled()) {
			if (this.type == ColorButton.Type.GENERAL) {
				plan.selector().brush(value);
			}
			
			if (this.type == ColorButton.Type.SKIN) {
				plan.selector().face(value);
			}
			
			colors.open(this);
			
			pushed = false;
			invalidate();
		}
		else {
			if (pushed) {
				pushed = false;
				invalidate();
			}
		}
		return true;
	}
	
	@Override
	public void update() {
		super.update();
		// Rebuilds both boxes from the current skin; the constructor calls this, so the boxes
		// exist before the first draw.
		normal = Box.build("box", context.skin().button());
		active = Box.build("box", context.skin().active());
	}
	
	@Override
	public void draw(Canvas canvas, int w, int h) {
		if (pushed) {
			active.draw(canvas, 0, 0, w, h);
		}
		else {
			normal.draw(canvas, 0, 0, w, h);
		}
		if (caption == null) {
			// Without a caption the icon fills the button, with a margin of 10% of the height.
			int m = (int)(h * 0.1);
			this.icon.draw(canvas, m, m, w - 2 * m, h - 2 * m);
		}
		else {
			caption.check();
			
			// With h = 100 the icon is a 45-pixel square, centered across the width, 5 pixels from
			// the top, and the caption sits in the lower half.
			int s = (int)(h * 0.45);
			int n = (w - s) / 2;
			int m = (int)(h * 0.05);
			
			icon.draw(canvas, n, m, s, s);
			canvas.font(context.skin().font(), h * 0.22);
			canvas.color(context.skin().foreground());
			int d = canvas.ascent() - canvas.descent();
			int y;
			if (caption.second == null) {
				y = 3 * h / 4 + d / 2;
			}
			else {
				// Two lines start higher so the second line, one line height below, still fits.
				y = 3 * h / 4 + canvas.descent() / 2;
			}
			int w1 = canvas.width(caption.first);
			canvas.text(caption.first, (w - w1) / 2, y);

			if (caption.second != null) {
				y += (d + canvas.descent());
				int w2 = canvas.width(caption.second);
				canvas.text(caption.second, (w - w2) / 2, y);
			}
		}
	}

	/**
	 * Also called from the popup items when a color is picked.
	 */
	public void set(int color) {
		value = color;
		icon.set(color);
		synchronized (plan) {
			action(color);
		}
		invalidate();
	}
	
	/**
	 * Sets the color without calling action, for restoring a value without side effects.
	 */
	public void load(int color) {
		value = color;
		icon.set(color);
		invalidate();
	}
}
