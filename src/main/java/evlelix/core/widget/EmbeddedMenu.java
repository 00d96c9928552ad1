/*
 * Lets a Menu slide in from one side of a host Control and collapses it to a small tab, the
 * "flap", at that edge when hidden. An int state field moves through FLAP, SHOWING, ACTIVE and
 * HIDING. animate schedules a timer task that steps rate every 1000/FPS ms until the panel is
 * fully in or out. draw, area and the input methods read state and rate to decide what to paint
 * and which events reach the menu. Content that arrives while the panel is open or closing waits
 * in next until motion stops. host must be set before drawing or input, because area, flapArea and
 * draw use its size and the skin that update builds.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.util.Rectangle;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class EmbeddedMenu
{
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public enum Align
	{
		TOP,
		BOTTOM,
		CENTER
	}

	public static int flap = 3;

	/**
	 * Fraction of the panel width moved per timer tick; starting at 0.16, five more ticks pass
	 * 0.95, so a full slide takes about 200 ms at 25 FPS.
	 */
	protected static final double ANIMATION_STEP = 0.16;
	protected static final int FPS = 25;

	/**
	 * State codes; SHOWING and HIDING only occur while an animation task is scheduled.
	 */
	protected static final int FLAP = 0;
	protected static final int SHOWING = 1;
	protected static final int HIDING = 2;
	protected static final int ACTIVE = 3;

	/**
	 * Flap sizes in inches, turned into pixels by Utility.inch; FLAP_ICON is the height of one
	 * action row below the handle.
	 */
	protected static final double FLAP_WIDTH = 0.2;
	protected static final double FLAP_HEIGHT = 0.5;
	protected static final double FLAP_ICON = 0.25;
	protected static final double FLAP_MARGIN = 0.01;
	protected static final double FLAP_ICON_MARGIN = 0.02;

	public static final String ICON_FLAP = "menu-flap";

	///////////////////////////////////////////////////////////////////////////////////////////////////

	protected Menu menu;
	protected Control host;

	protected Align align = Align.BOTTOM;

	protected Skin flapSkin;

	///////////////////////////////////////////////////////////////////////////////////////////////////

	// animation
	protected int state = FLAP;
	/**
	 * Slide progress from 0 (hidden) to 1 (fully shown), passed to area while animating.
	 */
	protected double rate;
	/**
	 * Content held back while the panel is open or closing, applied once the menu is at rest or
	 * starts showing again.
	 */
	protected List<? extends Object> next;

	///////////////////////////////////////////////////////////////////////////////////////////////////

	protected List<Action> actions;
	/**
	 * Icon painted on the flap handle; when null, draw paints two vertical lines instead.
	 */
	protected Box iconMenu;

	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public EmbeddedMenu()
	{
		this(Menu.Side.RIGHT, null);
	}

	public EmbeddedMenu(final Menu.Side side)
	{
		this(side, null);
	}

	public EmbeddedMenu(final List<? extends Object> content)
	{
		this(Menu.Side.RIGHT, content);
	}

	/**
	 * Side.NONE becomes LEFT so the menu always has an edge to slide from; the anonymous subclass
	 * sends the menu's own show, hide and close through this wrapper so they animate.
	 */
	public EmbeddedMenu(final Menu.Side side, final List<? extends Object> content)
	{
		menu = new Menu(side == Menu.Side.NONE ? Menu.Side.LEFT : side, content)
		{
			public void show()
			{
				EmbeddedMenu.this.show();
			}

			public void hide()
			{
				EmbeddedMenu.this.hide(true);
			}

			public void close()
			{
				EmbeddedMenu.this.hide(true);
			}
		};
	}

	public Menu.Side side()
	{
		return menu.side;
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public void align(final Align align)
	{
		this.align = align;
	}

	public void host(final Control host)
	{
		this.host = host;

		update();
	}

	/**
	 * Fetches the "embedded" skin and its "flap" child from the host context and hands the skin to
	 * the menu; without a host nothing changes.
	 */
	public void update()
	{
		if (host != null)
		{
			final Skin skin = host.context.skin().search("embedded");

			flapSkin = skin.search("flap");

			iconMenu = Box.build(ICON_FLAP, flapSkin, null);

			menu.update(skin);
		}
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public void clear()
	{
		// Drops both the menu items and every flap action.
		menu.clear();

		actions = null;
	}

	public void flap(final Action action)
	{
		if (actions == null)
		{
			actions = new ArrayList<>();
		}

		actions.add(action);
	}

	/**
	 * Keeps the given list itself, so later flap(Action) calls append to the caller's list.
	 */
	public void flap(final List<Action> actions)
	{
		this.actions = actions;
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public void item(final Action action)
	{
		menu.add(action);
	}

	public void item(final Menu.Item item)
	{
		menu.add(item);
	}

	/**
	 * Collapsed: applied at once; SHOWING: applied and rate reset to 0 so the panel slides in
	 * again from the edge; ACTIVE or HIDING: parked in next until the panel closes or is reopened.
	 */
	public void content(final List<? extends Object> content)
	{
		synchronized (this)
		{
			if (state == FLAP)
			{
				menu.content(content);
			}
			else if (state == SHOWING)
			{
				menu.content(content);

				rate = 0.0;
			}
			else
			{
				next = content;
			}
		}
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean control(final int key, final boolean press, final boolean hold, final boolean excl, final int header,
		final int footer, final int buttons)
	{
		synchronized (this)
		{
			// this key toggles the menu
			if (key == 66824)
			{
				if ((state == ACTIVE) || (state == SHOWING))
				{
					hide(true);
				}
				else
				{
					show();
				}

				return true;
			}
			else if (state == ACTIVE)
			{
				// While open, keys go to the menu along with the height of the fully shown panel.
				final Rectangle area = area(header, footer, buttons, 1.0);

				return menu.control(host, (int) area.height, key, press, hold, excl);
			}
			else
			{
				// During SHOWING or HIDING keys are never consumed; while collapsed the menu may
				// still claim them.
				return (state == FLAP) && menu.control(key, press, hold, excl);
			}
		}
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	protected Rectangle area(final int top, final int bottom, final int right, final double rate)
	{
		return area(host.width(), host.height(), top, bottom, right, rate);
	}

	/**
	 * If the band between top and bottom is under one inch, the panel takes the full height from y
	 * 0; width is capped so one inch of the host stays uncovered. On a right side with width 800,
	 * mw 300, right 10 and rate 0.5, x = 800 - 150 - 10 = 640; at rate 0 the panel sits just off
	 * the edge.
	 */
	protected Rectangle area(final int width, final int height, final int top, final int bottom, int right,
		final double rate)
	{
		int y = top;
		final int w = Utility.inch(1.0);
		int h = height - top - bottom;
		int mw = menu.width();

		if (h < w)
		{
			y = 0;
			h = height;
		}

		if (mw > width - w)
		{
			mw = width - w;
		}

		int x;

		if (menu.side == Menu.Side.LEFT)
		{
			x = ((int) ((double) mw * rate)) - mw + right;
		}
		else
		{
			x = width - ((int) ((double) mw * rate)) - right;
		}

		return new Rectangle(x, y, mw, h);
	}

	/**
	 * Three layouts: with room for handle, icons and margins, the flap sits inside the
	 * header/footer band placed by align and flag bit 1 marks that icons are shown; if the host is
	 * shorter than the handle, the flap fills the full height; otherwise only the handle is shown,
	 * centred on the whole host. With inch = 100 px, h = 600, two actions and BOTTOM, height4 =
	 * 100 and y = header + 600 - 100 - 1.
	 */
	protected Rectangle flapArea(final int header, final int footer, final int right)
	{
		final int height = host.height();
		final int h = height - header - footer;
		final int height2 = Utility.inch(FLAP_HEIGHT);
		final int width = Utility.inch(FLAP_WIDTH);
		final int margin = Utility.inch(FLAP_MARGIN);
		final int height3 = actions == null ? 0 : actions.size() * Utility.inch(FLAP_ICON);
		// The flap hugs the left edge offset by right, or the right edge inside right.
		final int x = menu.side == Menu.Side.LEFT ? right : host.width() - right - width;
		int y, height4;
		int flag;

		if (h >= (height2 + height3 + (2 * margin)))
		{
			y = header;
			height4 = height2;
			flag = (height3 > 0) ? 1 : 0;
			height4 += height3;
			y += (align == Align.TOP ? margin
				: (align == Align.BOTTOM ? h - height4 - margin : (h - height4) / 2));
		}
		else if (height < height2)
		{
			y = 0;
			height4 = height;
			flag = 0;
		}
		else
		{
			height4 = height2;
			flag = 0;
			y = (host.height() - height4) / 2;
		}

		return new Rectangle(x, y, width, height4, flag);
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public void show()
	{
		// animate(false) also ignores SHOWING, so repeated calls do not restart the slide.
		if (state != ACTIVE)
		{
			animate(false);
		}
	}

	/**
	 * Collapsed: only applies pending content; animated: slides out; otherwise snaps to FLAP at
	 * once, resets the menu, applies pending content and repaints.
	 */
	public void hide(final boolean animate)
	{
		if (state == FLAP)
		{
			if (next != null)
			{
				menu.content(next);

				next = null;
			}
		}
		else if (animate)
		{
			animate(true);
		}
		else
		{
			synchronized (this)
			{
				state = FLAP;

				menu.reset();

				if (next != null)
				{
					menu.content(next);

					next = null;
				}

				host.invalidate();
			}
		}
	}

	public boolean active()
	{
		synchronized (this)
		{
			return state == ACTIVE;
		}
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public void reset()
	{
		// Snaps to collapsed without a repaint; a running animation task then finds no SHOWING or
		// HIDING state, stops, applies next and repaints.
		synchronized (this)
		{
			menu.reset();

			state = FLAP;
		}
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean grab(final Sprite.Vector coordinate, final int header, final int footer, final int right)
	{
		// A press is claimed in every state except FLAP, where only a hit on the flap counts; when
		// open it is also forwarded to the menu.
		synchronized (this)
		{
			switch (state)
			{
			default:
				return true;

			case FLAP:
				return flapArea(header, footer, right).hit(coordinate.x, coordinate.y);

			case ACTIVE:
				menu.grab(host, coordinate, area(header, footer, right, 1.0));

				return true;
			}
		}
	}

	public void drag(final Sprite.Vector coordinate, final int header, final int footer, final int right)
	{
		synchronized (this)
		{
			if (state == ACTIVE)
			{
				menu.drag(host, coordinate, area(header, footer, right, 1.0));
			}
		}
	}

	public void drop(final Sprite.Vector coordinate)
	{
		synchronized (this)
		{
			if (state == ACTIVE)
			{
				menu.drop(host, coordinate);
			}
		}
	}

	public void release()
	{
		synchronized (this)
		{
			if (state == ACTIVE)
			{
				menu.release(host);
			}
		}
	}

	/**
	 * Wheel input reaches the menu only inside the open panel, yet it is reported as consumed in
	 * every state but FLAP.
	 */
	public boolean roll(final Sprite.Vector coordinate, final int wheel, final int header, final int footer, final int right)
	{
		synchronized (this)
		{
			if ((state == ACTIVE) && (area(header, footer, right, 1.0).hit(coordinate.x, coordinate.y)))
			{
				menu.roll(host, wheel, area(header, footer, right, 1.0));
			}

			return state != FLAP;
		}
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean click(final Sprite.Vector coordinate, final Sprite.Click click, final int header, final int footer,
		final int right)
	{
		synchronized (this)
		{
			switch (state)
			{
			default:
				return true;

			case FLAP:
				final Rectangle area = flapArea(header, footer, right);

				if (area.hit(coordinate.x, coordinate.y))
				{
					// With flag bit 1 clear there are no icon rows, so any hit on the flap opens
					// the menu.
					if ((area.flag & 1) == 0)
					{
						show();
					}
					else
					{
						// Row under the pointer counted from the bottom of the handle; with inch =
						// 100 px, a hit 80 px below area.y gives floor((80 - 50) / 25) = 1, the
						// second action, and a negative result means the handle.
						final int index = (int) Math.floor((coordinate.y - area.y - Utility.inch(FLAP_HEIGHT)) / Utility
							.inch(FLAP_ICON));

						if (index < 0)
						{
							show();
						}
						else if ((actions != null) && (index < actions.size()))
						{
							final Action action = actions.get(index);

							action.execute();
						}
					}

					return true;
				}
				else
				{
					return false;
				}

			case ACTIVE:
				// A click the menu does not take closes the panel.
				if (!menu.click(host, coordinate, click, area(header, footer, right, 1.0)))
				{
					hide(true);
				}

				return true;
			}
		}
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public void draw(final Canvas canvas, final int width, final int height, final int header, final int footer,
		final int right)
	{
		if (menu != null)
		{
			// The default branch covers SHOWING and HIDING, painting the panel at the partial
			// rate.
			switch (state)
			{
			default:
				menu.draw(canvas, area(width, height, header, footer, right, rate));

				break;

			case FLAP:

				// The flap is painted only for hosts that are not Navigable or that have focus.
				if (!(host instanceof Navigable) || (host instanceof Navigable && ((Navigable) host).focused()))
				{
					final Rectangle area = flapArea(header, footer, right);

					// Clipping keeps the flap paint inside its rectangle; canvas.clip() below
					// lifts it.
					canvas.clip(area.x, area.y, area.width, area.height);

					flap(canvas, area, flapSkin.background(), flapSkin.frame());

					final int h = Utility.inch(FLAP_HEIGHT);
					final int icon = Utility.inch(FLAP_ICON);
					final int margin = Utility.inch(FLAP_ICON_MARGIN);
					final int size = Utility.inch(FLAP_WIDTH) - (2 * margin);

					if (iconMenu == null)
					{
						// Fallback handle: two lines gap apart, centred, inset 0.8 of the flap
						// width from each end of the handle; for width 20 and a 50 px handle they
						// run from area.y + 16 to area.y + 34 at x offsets 8 and 11.
						final double gap = area.width / 6.0;
						final double top = (area.width * 8.0) / 10.0;
						int y0 = (int) (area.y + top);
						int y1 = (int) (area.y + Utility.inch(FLAP_HEIGHT) - top);
						int x = (int) (area.x + ((area.width - gap) / 2.0));

						canvas.color(flapSkin.frame());

						for (int index = 0; index < 2; index++)
						{
							canvas.line(x, y0, x, y1);

							x += gap;
						}
					}
					else
					{
						iconMenu.draw(canvas, area.x + margin, area.y + margin, size, h - (2 * margin));
					}

					if ((actions != null) && ((area.flag & 1) == 1))
					{
						// Centres a square of side size in the first row of height icon below the
						// handle.
						int y = (int) area.y + h + (icon - size) / 2;

						for (final Action action : actions)
						{
							final Box icon1 = action.icon();

							if (icon1 != null)
							{
								icon1.draw(canvas, area.x + margin, y, size, size);
							}

							y += icon;
						}
					}

					canvas.clip();
				}

				break;

			case ACTIVE:
				menu.draw(canvas, area(width, height, header, footer, right, 1.0));

				break;
			}
		}
	}

	/**
	 * Six-point outline: the flap rectangle with its two corners facing into the host cut at 45
	 * degrees by 22% of the width. It is filled with background, then traced with frame as an open
	 * line that leaves the screen-edge side unstroked. The -1 offsets keep the stroke on the
	 * rectangle's last pixel row and column.
	 */
	public void flap(final Canvas canvas, final Rectangle area, final int background, final int frame)
	{
		final double y1 = (area.y + area.height) - 1;
		final double x1 = (area.x + area.width);
		final double[] xs = new double[6];
		final double[] ys = new double[6];
		final double size = area.width * 0.22;

		if (menu.side == Menu.Side.LEFT)
		{
			final double x = x1 - 1;

			xs[0] = area.x;
			xs[1] = x - size;
			xs[2] = x;
			xs[3] = x;
			xs[4] = x - size;
			xs[5] = area.x;
		}
		else
		{
			xs[0] = x1;
			xs[1] = area.x + size;
			xs[2] = area.x;
			xs[3] = area.x;
			xs[4] = area.x + size;
			xs[5] = x1;
		}

		ys[0] = y1;
		ys[1] = y1;
		ys[2] = y1 - size;
		ys[3] = area.y + size;
		ys[4] = area.y;
		ys[5] = area.y;

		canvas.solid(background);

		canvas.polygon(xs, ys);

		canvas.color(frame);

		canvas.line(xs, ys);
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	protected void animate(final boolean hiding)
	{
		synchronized (this)
		{
			if (hiding)
			{
				// SHOWING only flips to HIDING and returns, and the running task then counts rate
				// down from where it is; ACTIVE needs a new task starting one step below full.
				switch (state)
				{
				default:
					break;

				case FLAP:
				case HIDING:
					return;

				case SHOWING:
					state = HIDING;

					return;

				case ACTIVE:
					state = HIDING;
					rate = 1.0 - ANIMATION_STEP;

					break;
				}
			}
			else
			{
				switch (state)
				{
				default:
					break;

				case SHOWING:
				case ACTIVE:
					return;

				case FLAP:
					state = SHOWING;
					rate = ANIMATION_STEP;

					break;

				// Reversing a close applies pending content first, since the panel will stay open.
				case HIDING:
					state = SHOWING;

					if (next != null)
					{
						menu.content(next);

						next = null;
					}

					break;
				}
			}

			// The host's buffered flag is turned on for the animation and restored by the task
			// only if it was off before.
			final boolean buffered = host.buffered();

			if (!buffered)
			{
				host.buffered(true);
			}

			// Runs every 40 ms (1000 / 25) on the shared Sprite timer until it cancels itself.
			Sprite.Context.timer().schedule(new TimerTask()
				{
					public void run()
					{
						synchronized (EmbeddedMenu.this)
						{
							boolean end = false;

							if (state == SHOWING)
							{
								rate += ANIMATION_STEP;

								// Thresholds catch the step that overshoots: from 0.84, closing
								// passes 0.68, 0.52, 0.36, 0.20 and then 0.04, which is under
								// 0.05.
								if (rate > 0.95)
								{
									state = ACTIVE;

									end = true;
								}
							}
							else if (state == HIDING)
							{
								rate -= ANIMATION_STEP;

								if (rate < 0.05)
								{
									state = FLAP;

									menu.reset();

									end = true;
								}
							}
							else
							{
								end = true;
							}

							if (end)
							{
								// Cancels this task, and purge removes cancelled tasks from the
								// timer queue.
								cancel();

								Sprite.Context.timer().purge();

								if (!buffered)
								{
									host.buffered(false);
								}

								// Content that waited during the motion is applied once the panel
								// is at rest.
								if (next != null)
								{
									menu.content(next);

									next = null;
								}
							}

							// Repaints on every tick so draw picks up the new rate or state.
							host.invalidate();
						}
					}
				}, 1000 / FPS, 1000 / FPS);
		}
	}
}
