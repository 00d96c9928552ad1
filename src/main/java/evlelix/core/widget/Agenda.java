/*
 * Draws a scrollable, zoomable day planner: a header row with month, weekday and date labels, a
 * left column of hour labels, and one column per visible day in which items from an
 * AbstractContent are painted at their times. The view state is the centred day (actualday), the
 * hour at the top edge (tophourd), the day width and the hour height. Pointer handlers change that
 * state and call invalidate() so that draw() repaints from it. A drag runs grab(), then drag()
 * calls with accumulated deltas, then release(). Content hands draw() and hit() the items of one
 * day by binary search over a list kept sorted by start and end.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.text.Metrics;
import evlelix.core.text.Wrap;
import evlelix.core.util.Formatter;
import evlelix.core.widget.skin.Brush;
import evlelix.core.widget.skin.Skin;

import java.text.DateFormatSymbols;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * An agenda that shows content like a day plan.
 * Shows time partitioned in one hour slots.
 * Allows multiple groups of events in the same time slot.
 * Can be zoomed in and out to show more or less time slices.
 */
public class Agenda extends Control {

	/**
	 * Modes kept in drag between grab() and release(); zero means no drag is active.
	 */
	protected static final int DRAG_CLIENT = 1;
	protected static final int DRAG_HOURHEIGHT = 2;
	protected static final int DRAG_DAYWIDTH = 3;
	protected static final int DRAG_ITEM = 4;

	protected static final long DAYMS = 24 * 60 * 60 * 1000;
	protected static final long HOURMS = 60 * 60 * 1000;
	protected static final double DHOURMS = 60 * 60 * 1000.0;

	/**
	 * Static members are shared by every Agenda: one date-picker popup and sheet, and last records
	 * which agenda opened the popup so that the picked date goes back to it.
	 */
	protected static Global global;
	protected static Agenda last;
	protected static Calendar.Sheet sheet;
	protected static Popup popup;
	protected static String days[];

	/**
	 * The date contents of this agenda.
	 */
	protected AbstractContent content;
	/**
	 * Start of the centred day, in epoch milliseconds rounded down to a whole multiple of DAYMS.
	 */
	protected long actualday;
	protected int daywidth;
	protected int headerheight;
	protected int hourheight;
	protected int hourwidth;
	protected int opacity;
	protected int drag;
	/**
	 * Pointer movement summed since grab(); drag() adds each incoming point to these as a delta.
	 */
	protected int dragx, dragy;
	/**
	 * Column index of the clicked header, relative to the centred column, so that a date picked in
	 * the popup lands back in that same column.
	 */
	protected int dayoffset;
	protected int firstdow;
	protected int firstdate;
	protected int firstmonthlength;
	protected Vector dragpoint;
	protected AbstractItem dragged;
	/**
	 * Fractional hour shown at the top of the grid, kept between 0 and 24 minus the number of
	 * visible hours.
	 */
	protected double tophourd;
	/**
	 * Cached header text; null forces draw() to recompute it and the first-date fields, so every
	 * change to actualday sets it to null.
	 */
	protected String firstMonth;
	protected String lastMonth;
	protected boolean fullsize;
	protected boolean drawbox;

	/**
	 * Runs once, on the first construction; the Global's update() rebuilds the weekday names, the
	 * popup and the sheet from the current locale and inch scale.
	 */
	private static void initialize(final Sprite.Context context) {
		global = new Global() {
			public void update() {
				days = new DateFormatSymbols(locale()).getWeekdays();
				popup =	new Popup(context, inch(2.1) + 4, inch(2.25) + 4);
				sheet = new Calendar.Sheet(popup.whole(),
					new Calendar.Observer() {
					public void changed(Date date) {
						popup.close();
						if (last != null) {
							// Puts the picked date into the clicked column. For example, with 5
							// visible days and column 4 clicked, dayoffset is 2, so actualday
							// becomes the picked day minus 2 days, and firstDay() then places the
							// picked day at index 4.
							last.actualday = (date.getTime() / DAYMS - last.dayoffset)
								* DAYMS;
							last.firstMonth = null;
							last.invalidate();
						}
					}
				});
			}
		};
	}

	public Agenda(Sprite.Context context) {
		this(context, null);
	}

	public Agenda(Sprite.Context context, AbstractContent content) {
		super(context);
		if (global == null) {
			initialize(context);
		}
		this.content = content;
		buffered(true);
		fullsize = false;
		drawbox = true;
		actualday = System.currentTimeMillis() / DAYMS * DAYMS;
		tophourd = 6.0;
		opacity = 0x40000000;
		daywidth = inch(4.2);
		headerheight = inch(0.54);
		hourheight = inch(0.4);
	}

	@Override public void update() {
		// A zero hourwidth makes the next draw() measure the hour column again with the current
		// font.
		hourwidth = 0;
	}

	public void content(AbstractContent content) {
		this.content = content;
		invalidate();
	}

	public AbstractContent content() {
		return content;
	}

	/**
	 * Number of day columns, from 1 to 7, or 1 in full-size mode. For example, a width of 1000, an
	 * hourwidth of 60 and a daywidth of 200 give 940 / 200 = 4.
	 */
	private int visibleDays() {
		if (fullsize) {
			return 1;
		}
		int days = (width() - hourwidth) / daywidth;
		return days < 1 ? 1 : days > 7 ? 7 : days;
	}

	private long firstDay() {
		// Moves back half of the other columns so that actualday stays near the middle: with 4
		// columns it moves back 1 day, with 7 columns 3 days.
		return actualday - ((visibleDays() - 1) / 2) * DAYMS;
	}

	@Override public void draw(Canvas c, final int width, final int height) {
		// Draw background
		Skin skin = context.skin();
		Brush brush = skin.button();
		int shading = skin.shading();
		int foreground = skin.foreground();
		// The hour column width depends on the font, so it is measured on the first draw after
		// construction or update().
		if (hourwidth == 0) {
			c.font(skin.font());
			hourwidth = c.width(" 99\u00ba\u00ba  ");
		}
		// Two rows are added so that the partly visible rows at the top and bottom are covered as
		// well.
		int shownhours = (height - headerheight) / hourheight + 2;
		int visibledays = visibleDays();
		// This local value is the real column width that fills the space and shadows the field,
		// which is only the preferred width used to count columns.
		double daywidth = (double)(width - hourwidth) / visibledays;
		int linebg, linefg;
		if (brush.frame() == -1) {
			linebg = brush.foreground();
			linefg = -1;
		} else {
			linebg = brush.frame();
			linefg = brush.shading();
		}
		if (brush.gradient() == -1) {
			c.solid(brush.background());
		} else {
			c.gradient(brush.background(), 0, 0, brush.gradient(), 0, headerheight);
		}
		c.box(0, 0, width, headerheight);
		c.color(linebg);
		c.box(0, 0, width, headerheight);
		// Draw day vertical lines in frame color
		int lasty = headerheight - 1;
		for (int day = 0; day < visibledays; ++day) {
			int x = hourwidth + (int)(day * daywidth);
			c.line(x, 1, x, lasty);
		}
		if (linefg != -1) {
			// Draw day vertical lines in shading color
			c.color(linefg);
			c.box(1, 1, width - 2, headerheight - 2);
			lasty = headerheight - 2;
			for (int day = 0; day < visibledays; ++day) {
				int x = hourwidth + (int)(day * daywidth) + 1;
				c.line(x, 2, x, lasty);
			}
		}
		// Draw intercalated hour bandes
		c.clip(0, headerheight, width, height - headerheight);
		c.font(skin.font());
		int texth = c.ascent() + 1;
		int addx = c.descent() / 2 + 2;
		// Moves the first row up by the fractional part of tophourd. For example, with tophourd
		// 6.5 and hourheight 40, hour 6 starts 20 px above the header and is clipped.
		int addy = headerheight - (int)((tophourd - Math.floor(tophourd)) * hourheight);
		int hour = (int)Math.floor(tophourd);
		for (int h = 0; (h < shownhours) && (hour < 24); ++h, ++hour) {
			int top = addy + h * hourheight;
			// Alternates every three hours: hours 0–2 get only a separator line, 3–5 a filled
			// band, 6–8 a line again, and so on.
			if (((hour / 3) % 2) == 0) {
				c.color(shading);
				c.line(0, top + hourheight - 1, width, top + hourheight - 1);
			} else {
				c.solid(shading);
				c.box(0, top, width, hourheight - 1);
			}
			c.solid(foreground);
			String text = Integer.toString(hour) + "\u00ba\u00ba";
			if (hour < 10) {
				text = '0' + text;
			}
			c.text(text, addx, top + texth);
		}
		// Draw the day lines
		c.color(shading);
		c.box(0, headerheight, hourwidth, height - headerheight);
		for (int day = 1; day < visibledays; ++day) {
			int x = hourwidth + (int)(day * daywidth);
			c.line(x, headerheight, x, height);
		}
		long firstday = firstDay();
		// Draw items
		int lastdayx = hourwidth;
		if (content != null) {
			// Ungrouped items (group < 0) always fill the whole day column. Grouped items are
			// drawn only when their sub-column is wider than 0.1 inch, and their text only when it
			// is wider than 0.4 inch.
			drawbox = false;
			int groupwidth = 0;
			double cellwidth = daywidth;
			int minheight = 0;
			if (content.groups() > 0) {
				cellwidth = daywidth / content.groups();
				drawbox = cellwidth > inch(0.1);
				minheight = (cellwidth > inch(0.4)) ? 1 : 0;
			}
			for (int day = 0; day < visibledays; ++day) {
				int lastx = hourwidth + (int)((day + 1) * daywidth);
				// Only items whose start falls inside this day are returned, and their vertical
				// position comes from millisec2Pixel, which uses the time within the epoch-aligned
				// day.
				for (AbstractItem item : content.items(firstday, firstday + DAYMS)) {
					if ((item.group < 0 ) || (drawbox)) {
						int top = millisec2Pixel(item.from);
						int bottom = millisec2Pixel(item.to);
						int h;
						int w;
						if (item.group < 0) {
							w = lastx - lastdayx;
							h = bottom - top;
							groupwidth = lastdayx;
						} else {
							groupwidth = (int)(lastdayx + item.group * cellwidth);
							w = (int)cellwidth;
							h = bottom - top;
						}
						// For the item being dragged, an outline stays at its old place and the
						// item is drawn again moved by the accumulated drag offset.
						if ((drag == DRAG_ITEM) && (dragged == item)) {
							c.solid(opacity | foreground);
							c.box(groupwidth, top, w, h);
							c.color(foreground);
							c.box(groupwidth, top, w, h);
							groupwidth += dragx;
							top += dragy;
							bottom += dragy;
						}
						item.box(c, groupwidth, top, w, h, opacity);
						if ((item.group < 0 ) || (minheight != 0)) {
							c.clip(groupwidth + 2, top + 2, w - 4, bottom - top - 4);
							item.draw(c, skin, groupwidth + 2, top + 2, w - 4, h - 4);
							c.clip();
						}
					}
				}
				lastdayx = lastx;
				firstday += DAYMS;
			}
		}
		c.clip();

		// Draw headers
		if (firstMonth == null) {
			// Uses the content's time zone, so the weekday and date shown in the header follow
			// that zone.
			java.util.Calendar calendar = java.util.Calendar.getInstance(content == null
				? TimeZone.getDefault() : content.zone());
			calendar.setTime(new Date(firstDay()));
			int year = calendar.get(java.util.Calendar.YEAR);
			int month = calendar.get(java.util.Calendar.MONTH);
			firstdate = calendar.get(java.util.Calendar.DAY_OF_MONTH);
			firstmonthlength = calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
			firstdow = calendar.get(java.util.Calendar.DAY_OF_WEEK);
			firstMonth = Formatter.month(year, month + 1);
			lastMonth = null;
			// A second month label is needed only when the last visible day falls in a different
			// month or year than the first.
			if (visibledays > 1) {
				calendar.add(java.util.Calendar.DAY_OF_MONTH, visibledays - 1);
				int yearb = calendar.get(java.util.Calendar.YEAR);
				int monthb = calendar.get(java.util.Calendar.MONTH);
				if ((year != yearb) || (month != monthb)) {
					lastMonth = Formatter.month(yearb, monthb + 1);
				}
			}
		}
		c.color(brush.foreground());
		c.font(skin.font());
		lasty = 2 + c.ascent();
		int lastx = hourwidth;
		c.text(firstMonth, lastx + 3, lasty);
		if (lastMonth != null) {
			lastx += c.width(firstMonth) + c.ascent();
			// The second label is drawn over the last column only if it does not run into the
			// first label.
			if (width - 2 - c.width(lastMonth) > lastx) {
				c.text(lastMonth, hourwidth + daywidth  * (visibledays - 1) + 3, lasty);
			}
		}
		lasty += c.ascent() + c.descent();
		int day = firstdow;
		for (int d = 0; d < visibledays; ++d) {
			c.text(days[day], hourwidth + d * daywidth + 3, lasty);
			// Both the weekday names and DAY_OF_WEEK are indexed from 1 to 7, so the index wraps
			// from 7 back to 1.
			if (++day > 7) {
				day = 1;
			}
		}
		// Date numbers use twice the skin font size and are right-aligned in each column, with one
		// or two digit widths reserved.
		c.font(16 * skin.font().size() / 8);
		lasty = 2 + c.ascent();
		int xadd = c.width("0");
		day = firstdate;
		for (int d = 0; d < visibledays; ++d) {
			c.text(Integer.toString(day), hourwidth + (d + 1) * daywidth
				- (day < 10 ? xadd : xadd * 2) - 3, lasty);
			// Wraps to 1 after the last day of the first month, so a range such as 30, 31, 1, 2 is
			// shown correctly.
			if (++day > firstmonthlength) {
				day = 1;
			}
		}
	}

	private int millisec2Pixel(long millisec) {
		// Turns a time into a y coordinate relative to the top hour. For example, with hourheight
		// 40, tophourd 6 and headerheight 54, 08:00 gives 40 × 8 − 240 + 54 = 134.
		return (int)(hourheight / DHOURMS * (millisec % DAYMS) - hourheight * tophourd)
			+ headerheight;
	}

	@Override public void grab(Vector point) {
		dragy = dragx = 0;
		drag = 0;
		dragpoint = point;
		// A press in the header starts no drag; header clicks are handled by click().
		if (point.y < headerheight) {
		} else if (point.x < hourwidth) {
			drag = DRAG_HOURHEIGHT;
		} else {
			// Items that are not draggable, and empty space, pan the view instead.
			dragged = hit(dragpoint);
			if ((dragged != null) && dragged.draggable()) {
				drag = DRAG_ITEM;
			} else {
				drag = DRAG_CLIENT;
				dragged = null;
			}
		}
	}

	@Override public void drag(Vector point) {
		boolean update = false;
		int height = height();
		int step = headerheight / 3;
		// Highest allowed top hour, so the grid never scrolls past midnight. For example, a height
		// of 694, a headerheight of 54 and an hourheight of 40 show 16 hours, which gives a
		// maximum of 8.0.
		double max = 24.0 - (double)(height - headerheight) / hourheight;
		if (max < 0.0) {
			max = 0.0;
		}
		dragx += point.x;
		dragy += point.y;
		switch(drag) {
		case DRAG_ITEM:
			update = true;
			break;
		case DRAG_CLIENT:
			// Scrolls by the latest vertical delta only, while the horizontal case uses the
			// accumulated dragx.
			double tomove = tophourd - point.y / hourheight;
			if (tomove > max) {
				tomove = max;
			}
			if (tomove < 0.0) {
				tomove = 0.0;
			}
			if (tomove != tophourd) {
				tophourd = tomove;
				update = true;
			}
			// Each full preferred day width dragged moves one day: dragging left moves forward in
			// time, dragging right moves back. The leftover stays in dragx for the next call.
			while (dragx < -daywidth) {
				actualday += DAYMS;
				firstMonth = null;
				dragx += daywidth;
				update = true;
			}
			while (dragx > daywidth) {
				actualday -= DAYMS;
				firstMonth = null;
				dragx -= daywidth;
				update = true;
			}
			break;
		case DRAG_HOURHEIGHT:
			// Roll one hour for every vertical step dragged
			if (dragy > step) {
				dragy -= step;
				roll(dragpoint, -1);
			} else if (dragy < -step) {
				dragy += step;
				roll(dragpoint, 1);
			}
			break;
		default:
			break;
		}
		if (update) {
			invalidate();
		}
	}

	@Override public void drop(Vector point) {
		release();
	}

	@Override public void release() {
		if (drag == DRAG_ITEM) {
			// The drop point is the grab point plus the total drag offset.
			Vector point = new Vector(dragpoint.x + dragx, dragpoint.y + dragy);
			AbstractItem item = hit(point);
			if (item != null) {
				// Dropping onto the item itself, or onto an item that refuses the drop, falls
				// through to moving the dragged item as a standalone one.
				if ((item != dragged) && item.drop(dragged)) {
					content.changed();
				} else {
					item = null;
				}
			}
			if ((item == null) && dragged.standalone()) {
				int dayc = visibleDays();
				double dayw = (double)(width() - hourwidth) / dayc;
				int xday = (int)Math.floor((point.x - hourwidth) / dayw);
				long day = firstDay() + xday * DAYMS;
				// Turns the vertical offset into time and keeps the item's length. For example,
				// 10:00–11:00 moved by 60 px at hourheight 40 becomes 11:30–12:30.
				long time = (long)(dragy * DHOURMS / hourheight);
				time = dragged.from % DAYMS + time;
				if (time < 0) {
					time = 0;
				}
				long end = time + dragged.to - dragged.from;
				// An item that would run past midnight is pinned to the end of the day, with its
				// start moved back so the length is unchanged.
				if (end > DAYMS) {
					end = DAYMS;
					time = end + dragged.from - dragged.to;
				}
				dragged.from = day + time;
				dragged.to = day + end;
				if ((dragged.group >= 0) && (content.groups() > 0)) {
					// Picks the new group from the x position of the drop within the day column.
					dragged.group = (int)(point.x - hourwidth - dayw * xday)
						/ (int)(dayw / content.groups());
				}
				dragged.changed();
				// Lets the content re-sort, because the item's start may have changed.
				content.changed();
			}
		}
		drag = 0;
		dragged = null;
		invalidate();
	}

	@Override public void roll(Vector point, int hinverse) {
		if (point.y >= headerheight) {
			// Uses the same clamp as drag(), moving one whole hour per call in the direction of
			// the sign.
			double max = 24.0 - (double)(height() - headerheight) / hourheight;
			if (max < 0.0) {
				max = 0.0;
			}
			double tomove = tophourd + (hinverse < 0 ? -1 : 1);
			if (tomove > max) {
				tomove = max;
			}
			if (tomove < 0.0) {
				tomove = 0.0;
			}
			if (tomove != tophourd) {
				tophourd = tomove;
				invalidate();
			}
		}
	}

	@Override public void zoom(Vector point, double factor) {
		if (point.y < headerheight) {
			// Zooming the header changes the preferred day width by 0.2 inch, kept between 1 and 5
			// inches, which changes how many days fit.
			int tomove = daywidth + inch(factor < 1.0 ? -0.2 : 0.2);
			if (tomove < inch(1.0)) {
				tomove = inch(1.0);
			}
			if (tomove > inch(5.0)) {
				tomove = inch(5.0);
			}
			if (daywidth != tomove) {
				daywidth = tomove;
				invalidate();
			}
		} else {
			int tomove = hourheight + inch(factor < 1.0 ? -0.2 : 0.2);
			// The smallest hour height shows all 24 hours at once.
			int min = (height() - headerheight) / 24;
			int max = inch(2.0);
			if (tomove < min) {
				tomove = min;
			}
			if (tomove > max) {
				tomove = max;
			}
			if (tomove != hourheight) {
				// Adjust the top hour to keep the hour bellow the cursor unchanged
				double to = (point.y - headerheight) / hourheight + tophourd
					- (point.y - headerheight) / tomove;
				double maxtop = 24.0 - (double)(height() - headerheight) / tomove;
				if (maxtop < 0.0) {
					maxtop = 0.0;
				}
				if (to < 0.0) {
					to = 0.0;
				}
				if (to > maxtop) {
					to = maxtop;
				}
				tophourd = to;
				hourheight = tomove;
				invalidate();
			}
		}
	}

	protected AbstractItem hit(Vector point) {
		AbstractItem hit = null;
		int dayc = visibleDays();
		double dayw = (double)(width() - hourwidth) / dayc;
		if ((content != null) && (point.x >= hourwidth)
			&& (point.y >= headerheight)) {
			int xday = (int)Math.floor((point.x - hourwidth) / dayw);
			long startat = firstDay() + DAYMS * xday;
			long endat = startat + (int)(HOURMS * (tophourd + (point.y - headerheight)
				/ hourheight));
			// The sub-column under the point. When boxes are not drawn, 9999 matches no group, so
			// only ungrouped items can be hit.
			int group = (drawbox && (content.groups() > 0)) ?
				(int)(point.x - hourwidth - dayw * xday) / (int)(dayw / content.groups()) :
				9999;
			// The last match in sort order wins, which is also the item painted last and so on
			// top.
			for (AbstractItem item : content.items(startat, startat + DAYMS)) {
				if (((item.group < 0) || (item.group == group))
					&&(item.from <= endat) && (endat <= item.to)) {
					hit = item;
				}
			}
		}
		return hit;
	}

	@Override public boolean click(Vector point, Click type) {
		int visibledays = visibleDays();
		double dayw = (double)(width() - hourwidth) / visibledays;
		if (point.y < headerheight) {
			if (point.x > hourwidth) {
				int day = (int)Math.floor((point.x - hourwidth) / dayw);
				// Remembers where the picked date has to be placed once the calendar observer
				// reports it.
				dayoffset = day - (visibledays - 1) / 2;
				last = this;
				sheet.date(new Date(firstDay() + DAYMS * day),
					content == null ? TimeZone.getDefault() : content.zone());
				int x = (int)(day * dayw) + hourwidth
					+ inch(2.1);
				popup.open(this, x, headerheight - 8, 4, 4);
			} else {
				// Clicking the corner above the hour column switches between one full-width day
				// and the multi-day view.
				fullsize = !fullsize;
				invalidate();
			}
		} else if (point.x < hourwidth) {
			if (type == Click.DOUBLE) {
				// A double-click on the hour labels resets the view to 16 visible hours starting
				// at 6:00.
				int hh = (height() - headerheight) / 16;
				if ((hourheight != hh) || (tophourd != 6.0)) {
					hourheight = (height() - headerheight) / 16;
					tophourd = 6.0;
					invalidate();
				}
			}
		} else {
			AbstractItem item = hit(point);
			if (item != null) {
				item.click();
			}
		}
		return true;
	}

	/**
	 * A AbstractContent item of the Agenda.
	 *
	 */
	public static abstract class AbstractItem {
		/**
		 * Start and end in epoch milliseconds; group is −1 for an item that spans the whole day,
		 * otherwise the sub-column index.
		 */
		protected long from;
		protected long to;
		protected int group;

		public AbstractItem(long from, long to) {
			this.from = from;
			this.to = to;
			long fromdate = 0L;
			long todate = 0L;
			group = -1;
		}

		public void click() {
		}

		public void changed() {
		}

		/**
		 * Draws the box that is the background for the item.
		 * @param canvas The canvas to paint.
		 * @param x  Coordinate x on the canvas.
		 * @param y Coordinate y on the canvas.
		 * @param width The width of the item in the canvas.
		 * @param height The height of the item.
		 * @param opacity The opacity of the background of the box.
		 */
		public abstract void box(Canvas canvas, int x, int y, int width, int height,
			int opacity);

		/**
		 * Draws the content of the item.
		 * @param canvas The canvas to paint.
		 * @param skin Skin to draw with.
		 * @param x  Coordinate x on the canvas.
		 * @param y Coordinate y on the canvas.
		 * @param width The width of the item in the canvas.
		 * @param height The height of the item.
		 */
		public abstract void draw(Canvas canvas, Skin skin, int x, int y, int width,
			int height);

		public abstract boolean draggable();

		/**
		 * When true, an item dropped without another item accepting it is moved to the new time
		 * and column.
		 */
		public boolean standalone() {
			return true;
		}

		/**
		 * Returns true to take the dropped item; release() then only reports the change to the
		 * content.
		 */
		public boolean drop(AbstractItem item) {
			return false;
		}
	}

	/**
	 * A temporal storage for many Items of the Agenda.
	 */
	public static abstract class AbstractContent {
		/**
		 * Must return the items that start between from and to, in the order they are drawn.
		 */
		public abstract Iterable<AbstractItem> items(long from, long to);
		public abstract void changed();
		public abstract int groups();
		public abstract TimeZone zone();
	}

	/**
	 * Default AbstractContent backed by a modifiable list kept ordered.
	 */
	public static class Content extends AbstractContent {
		/**
		 * Must stay sorted by order(); items() relies on that order for its binary searches.
		 */
		protected List<? extends AbstractItem> list;
		protected int groups;
		protected TimeZone zone;

		public Content() {
		}

		public Content(List<? extends AbstractItem> list, TimeZone zone) {
			list(list, zone);
		}

		/**
		 * With no zone given, falls back to the default zone the first time it is asked for.
		 */
		public TimeZone zone() {
			if (zone == null) {
				zone = TimeZone.getDefault();
			}
			return zone;
		}

		protected void order() {
			if (list != null) {
				Collections.sort(list, new AgendaContentClosure(this));
			}
		}

		public void list(List<? extends AbstractItem> list, TimeZone zone) {
			this.list = list;
			this.zone = zone;
			if (list != null) {
				// The group count is one more than the highest group index. For example, groups 0
				// and 2 give 3 sub-columns, and a list of only ungrouped items gives 0.
				groups = 0;
				for (AbstractItem item : list) {
					if (groups <= item.group) {
						groups = item.group + 1;
					}
				}
			}
			order();
		}

		public void changed() {
			// Re-sorts only; groups keeps the value counted in list().
			order();
		}

		public int groups() {
			return groups;
		}

		private Iterable<AbstractItem> iterator(int start, int end) {
			return new AgendaContentRange(this, start, end);
		}

		public Iterable<AbstractItem> items(long from, long to) {
			// Returns ranges with begin greater than or equal to end, so iteration yields nothing.
			if ((list == null) || (list.size() == 0)) {
				return iterator(0, 0);
			}
			int minx = 0;
			int last = list.size() - 1;
			int maxx = last;
			// Defaults to past the end. When every item starts before from, the range [size, 0) is
			// empty.
			int startat = last + 1;
			int endat = 0;
			// Binary search of the first item starting at or after from
			while (minx <= maxx) {
				int midx = (minx + maxx) / 2;
				if (list.get(midx).from < from) {
					minx = midx + 1;
				} else if ((midx == 0) || ((midx > 0) && (list.get(midx - 1).from < from))) {
					startat = midx;
					break;
				} else {
					maxx = midx - 1;
				}
			}
			// Search of the item after the last one starting at or before to
			minx = startat;
			maxx = last;
			int midx = -1;
			while (minx <= maxx) {
				// The first probe jumps 32 places ahead of startat, because a day's items usually
				// sit close after it; after that the search halves.
				if ((midx < 0) && (minx + 32 < maxx)) {
					midx = minx + 32;
				} else {
					midx = (minx + maxx) / 2;
				}
				if (list.get(midx).from > to) {
					maxx = midx - 1;
				} else if ((midx == last) || ((midx < last)
					&& (list.get(midx + 1).from > to))) {
					// The end index is exclusive: one past the last item that starts at or before
					// to.
					endat = midx + 1;
					break;
				} else {
					minx = midx + 1;
				}
			}
			return iterator(startat, endat);
		}
	}

	/**
	 * Orders the items of a Content by start, then by end.
	 */
	static class AgendaContentClosure implements Comparator<Agenda.AbstractItem>
	{
		final Agenda.Content content;

		AgendaContentClosure(Agenda.Content content)
		{
			this.content = content;
		}

		@Override
		public int compare(Agenda.AbstractItem item1, Agenda.AbstractItem item2)
		{
			// Sorts by start and then by end, with a shorter item first when two start together.
			if  (item1.from == item2.from)
			{
				if (item1.to == item2.to) return 0;
				else return item1.to < item2.to ? -1 : 1;
			}
			else return item1.from < item2.from ? -1 : 1;
		}
	}

	/**
	 * The items of a Content from a start index up to an end index.
	 */
	static class AgendaContentRange implements Iterable<Agenda.AbstractItem>
	{
		final Agenda.Content content;

		private final int begin;
		private final int end;

		AgendaContentRange(Agenda.Content content, int begin, int end)
		{
			this.content = content;
			this.begin = begin;
			this.end = end;
		}

		@Override
		public Iterator<Agenda.AbstractItem> iterator()
		{
			return new Iterator<Agenda.AbstractItem>()
			{
				private int cursor = begin;

				@Override
				public boolean hasNext()
				{
					// Reads the list on every call, so the range indices refer to whatever list
					// the content holds at that moment.
					return content.list != null && cursor < end;
				}

				@Override
				public Agenda.AbstractItem next()
				{
					if (content.list != null && cursor < content.list.size())
						return content.list.get(cursor++);
					else
						return null;
				}

				@Override
				public void remove()
				{
				}
			};
		}
	}

	/**
	 * Simple AbstractItem to show text over a color.
	 */
	public static class Item extends AbstractItem {
		protected String title;
		protected String details;
		protected String titles[];
		protected String detailz[];
		protected int color;
		protected int fontsize;
		protected int cellwidth;

		public Item(Date from, Date to, int color, String details) {
			this(from.getTime(), to.getTime(), color, null, details);
		}

		public Item(Date from, Date to, int color, String title, String details) {
			this(from.getTime(), to.getTime(), color, title, details);
		}

		public Item(long from, long to, int color, String details) {
			this(from, to, color, null, details);
		}

		public Item(long from, long to, int color, String title, String details) {
			super(from, to);
			// Only the low 24 bits are kept, so box() can OR the opacity value into the upper
			// bits.
			this.color = color & 0xFFFFFF;
			this.title = title;
			this.details = details;
			fontsize = 0;
			cellwidth = 0;
		}

		public void group(int group) {
			this.group = group;
		}

		public int group() {
			return group;
		}

		public void box(Canvas canvas, int x, int y, int width, int height,
			int opacity) {
			canvas.solid(opacity | color);
			canvas.box(x, y, width, height);
			canvas.color(color);
			canvas.box(x, y, width, height);
		}

		public void draw(Canvas canvas, Skin skin, int x, int y, int width,
			int height) {
			int fs = skin.font().size();
			// Wrapping is cached and recomputed only when the cell width or the skin font size
			// changes.
			if ((width != cellwidth) || (fontsize != fs)) {
				if ((title != null) && (title.length() > 0)) {
					canvas.font(skin.title());
					titles = new Wrap(new Metrics.Device(canvas)).column(title, width, false);
				} else {
					titles = null;
				}
				if ((details != null) && (details.length() > 0)) {
					canvas.font(skin.font());
					detailz = new Wrap(new Metrics.Device(canvas)).column(details, width, false);
				} else {
					detailz = null;
				}
				cellwidth = width;
				fontsize = fs;
			}
			canvas.color(skin.foreground());
			if (titles != null) {
				canvas.font(skin.title());
				// Each wrapped line moves down by ascent and then descent, with the title lines
				// placed before the details.
				for (String text : titles) {
					y += canvas.ascent();
					canvas.text(text, x, y);
					y += canvas.descent();
				}
			}
			if (detailz != null) {
				canvas.font(skin.font());
				for (String text : detailz) {
					y += canvas.ascent();
					canvas.text(text, x, y);
					y += canvas.descent();
				}
			}
		}

		public void click() {
		}

		@Override public boolean draggable() {
			return false;
		}
	}
}
