package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Clipboard;
import evlelix.core.util.Formatter;
import evlelix.core.util.ISO8601;
import evlelix.core.util.TimeZoneProvider;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;
import evlelix.core.widget.skin.Skin;

import java.util.Date;
import java.util.TimeZone;

/** Date input field. The visual appearance and behavior are determined by the internal
 * {@code Editor}, which manages the text editing and the pop-up calendar {@code Sheet}. */
public class Calendar extends Input {
	/*** CONSTANTS ************************************************************************************/
	/** Name used for the pull-down calendar button icon. */
	public static final String ICON_OPEN = "calendar-open";

	/** Name used for the previous month button icon. */
	public static final String ICON_LEFT = "calendar-left";

	/** Name used for the next month button icon.*/
	public static final String ICON_RIGHT = "calendar-right";

	/** Width of the empty calendar drum. */
	protected static final double SHEETWIDTH  = 2.10;

	/** Height of the empty calendar drum. */
	protected static final double SHEETHEIGHT = 2.25;

	/** How wide is an hairline, lines that are relative to the relative scaling. */
	protected static final int THINLINE = 1;

	/** Behavior when the user presses enter inside the text editing area. */
	protected Environment.Bool nextOnEnter;

	/** Internal {@code Editor} that manages everything regarding the calendar.*/
	protected Editor editor;

	/*** METHODS **************************************************************************************/
	/** Parse a date that is formatted using the default Formatter methods. If the date is not
	 * successfully parsed a null value will be returned.
	 * @param data {@code String} containing the formatted date.
	 * @param zone Time zone in which this is valid.
	 * @return {@code Date} parsed or null if an error occurred. */
	protected static Date parse(String data, TimeZone zone) {
		// The three numbers in the order typed; which one is year, month or day is decided by the
		// formatter's component order.
		int[] parts = new int[3];
		int count = 0, year = 0, month = 0, day = 0, position = 0;
		String d = data.trim(); // Remove the outer spaces.

		// Obtain the three date parts from the given data.
		while (count < 3 && position < d.length()) {
			int value = 0;
			char currentchar = d.charAt(position);
			if (currentchar >= '0' && currentchar <= '9') {
				while (currentchar >= '0' && currentchar <= '9') {
					value = value * 10 + currentchar - '0';
					position++;
					if (position < d.length()) currentchar = d.charAt(position);
					else break;
				}
				parts[count] = value;
			} else return null;
			while (position < d.length() && d.charAt(position) == ' ') position++; // Ignore spaces.
			if (position < d.length()) {
				currentchar = d.charAt(position);
				if (currentchar == '.' || currentchar == ',' || currentchar == '-' ||
					currentchar == '/') {
					position++; // Some minor coding to allow for a bit of flexibility.
					while (position < d.length() && d.charAt(position) == ' ') position++;
				}
			}
			count++;
		}

		// Check that we do have the three components and the input is not longer.
		if (count < 3 || position < d.length()) return null;
		// If the order matches none of the cases, the parts stay zero and the range check below
		// returns null.
		switch (Formatter.dateComponentOrder()) {
			case YMD:
				year = parts[0];
				month = parts[1];
				day = parts[2];
				break;
			case MDY:
				month = parts[0];
				day = parts[1];
				year = parts[2];
				break;
			case DMY:
				day = parts[0];
				month = parts[1];
				year = parts[2];
				break;
		}

		// Check that date is in the valid range.
		if (year < 1 || year > 3000 || month < 1 || month > Formatter.months() || day < 1)
			return null;

		// If year is less than 100 we need to approximate it.
		java.util.Calendar c = java.util.Calendar.getInstance(zone);
		// A one or two digit year is placed in the window from count - 80 to count + 20. With a
		// current year of 2024, 30 becomes 2030 and 99 becomes 2099 - 100 = 1999. A year of 0
		// never reaches here because the range check above rejects it.
		if (year < 100) {
			c.setTime(new Date());
			// count is reused here as the current year in the given zone.
			count = c.get(java.util.Calendar.YEAR);
			year += (count / 100) * 100; // Place the year in the current century...
			if (year + 80 < count) year += 100; // ... to something around the current year.
			if (year - 20 > count) year -= 100;
		}

		// Check that the day is within range for the month.
		c.clear();
		c.set(year, month - 1, 1); // Months are zero based in {@code Date}.
		// Rejects days the month lacks, such as 31 in April or 29 in February of a non-leap year.
		if (c.getActualMaximum(java.util.Calendar.DATE) < day) return null;
		c.set(java.util.Calendar.DATE, day);
		return c.getTime();
	}

	/** Constructor for a {@code Calendar} without observer that uses the basic time zone. */
	public Calendar(final Sprite.Context context) {
		this(context, null, null);
	}

	/** Constructor for a {@code Calendar} with an {@code Observer} that will be notified of the
	 * changes. The basic time zone is used. */
	public Calendar(final Sprite.Context context, final Observer observer) {
		this(context, observer, null);
	}

	/** Constructor for a {@code Calendar} without observer that uses the time zone given by the
	 * {@code TimeZoneProvider}. */
	public Calendar(final Sprite.Context context, final TimeZoneProvider zone) {
		this(context, null, zone);
	}

	/** Constructor for a {@code Calendar} with an {@code Observer} that will be notified of the
	 * changes and a {@code TimeZoneProvider} to take into account the time zone in which the
	 * dates are valid. */
	public Calendar(final Sprite.Context context, final Observer observer, final TimeZoneProvider zone) {
		super(context);
		editor = new Editor(context, observer, zone) {
			@Override public Navigable owner() { return Calendar.this; }
			@Override public void enter() {
				if (Environment.nextOnEnter(Calendar.this.nextOnEnter)) Calendar.this.next();
			}
		};
		background(Box.build("box", context.skin()));
		// enter reads this field when the key is pressed, so setting it after the editor exists is
		// enough.
		nextOnEnter = Environment.Bool.DEFAULT;
		Calendar.this.update();
	}

	/** Marks this calendar field as mandatory, either for inclusion of the calendar or for not
	 * being blank. */
	public void mandatory(final boolean state) {
		editor.mandatory(state);
	}

	/** Activate the new observer for this calendar. The class does not improve the provided
	 * {@code Observer} so it may be null to remove the current one. */
	public void observer(final Observer observer) {
		editor.observer(observer);
	}

	/** Return the currently registered {@code Observer} for this {@code Calendar}.*/
	public Observer observer() {
		return editor.observer();
	}

	/** The {@code Lining} is the content area of the {@code Input} and so is the {@code Editor}.
	 * The {@code Editor} is a {@code Lining} that is then extended internally for basic editing. */
	@Override
	public Input.Lining lining() {
		return editor;
	}

	/** Receives the date value to be represented. */
	public void load(Date date) {
		editor.load(date);
	}

	/** This method sets the new value that must be represented for this date. In this case we
	 * have to obtain the String representation of this same date so that we can use our
	 * underlying representation. A changed event is triggered. */
	public void value(Date d) {
		editor.value(d);
	}

	/** Return the {@code Date} currently represented by the {@code Lining}.*/
	public Date value() {
		return editor.value();
	}

	/** Sets what is the behavior when the user presses enter. */
	public void nextOnEnter(final boolean state) {
		// An explicit choice replaces DEFAULT, which leaves the decision to Environment.
		this.nextOnEnter = state ? Environment.Bool.TRUE : Environment.Bool.FALSE;
	}


	/*** INTERNAL CLASSES *****************************************************************************/
	/** Class that has to be implemented by the final users so that they can be notified of
	 * the events produced by this {@code Calendar} field. Some listener methods allow customization
	 * of the behavior such as validation of the inputs.
	 * For the creation of custom fields use the {@code Editor} class. */
	public static abstract class Observer {

		/** Test that the given date is valid. This call is designed to control in some way the level
		 * of automation of the input of dates. */
		public boolean valid(final Date date) {
			return true;
		}

		/** Notify the implementing class of the current {@link Date} after one of the data
		 * fields have been modified. The value containing the given date is received so that it
		 * can be retrieved for further use. */
		public abstract void changed(final Date date);
	}

	/** Editor is the element that controls interaction with the user and also controls what
	 * will be drawn on the screen and how everything is animated and rendered. */
	public abstract static class Editor extends Input.Lining {
		/*** STATICS **************************************************************************************/
		/** Reference to a global instance of the editor sheet of the global popup sheet. */
		public static Global global;

		/** Static reference to the internal {@code Editor} that is currently being edited. */
		protected static Editor editor;

		/** Internal calendar sheet, that is a {@code Sheet} widget dedicated to the calendar.*/
		protected static Sheet sheet;

		/** Internal pop-up manager that will be used to pop-up the calendar. */
		protected static Popup popup;

		/*** MEMBERS **************************************************************************************/
		/** Observer to notify of the changes of the {@code Editor} so that is can be propagated
		 * to the rest of the {@code Widget}. */
		protected Observer observer;

		/** Context for this {@code Lining}.*/
		protected Sprite.Context context;

		/** Coordinates to place the editor at once it has been opened. */
		protected int x, y, width, height;

		/** Validity flag of the current contents of the {@code Lining}. */
		protected boolean isValid;

		/** Internal String buffer with the text contents of the {@code Lining}. */
		protected String raw;

		/** Time zone to use to obtain the date or pass the date results to the final user. */
		protected TimeZoneProvider zone;

		/** Int array with the character positions of the editor string. */
		protected int[] positions;

		/** Horizontal pixel offset of the text inside the edit area. */
		protected int xOffset;

		/** Caret position where the next character will be deleted or inserted. */
		protected int caretPosition;

		/** When flag is active the {@code Lining} is in caret on phase or displaying the control
		 * caret in inactive phase. */
		protected boolean caretVisible;

		/*** METHODS **************************************************************************************/
		/** Static method to initialize all the static internal components. */
		private static void initialize(final Sprite.Context context) {
			global = new CalendarEditorClosure(context);
		}

		/** Constructor for an {@code Editor} without observer that uses the basic time zone. */
		public Editor(final Sprite.Context context) {
			this(context, null, null);
		}

		/** Constructor for an {@code Editor} with an {@code Observer} that will be notified of the
		 * changes. The basic time zone is used. */
		public Editor(final Sprite.Context context, final Observer observer) {
			this(context, observer, null);
		}

		/** Constructor for an {@code Editor} without observer that uses the time zone given by the
		 * {@code TimeZoneProvider}. */
		public Editor(final Sprite.Context context, final TimeZoneProvider zone) {
			this(context, null, zone);
		}

		/** Constructor for the {@code Editor} placing a basic {@code Observer} that will take
		 * care of the changes and also a {@code TimeZoneProvider} to take into
		 * account the current time zone in which this {@code Lining} is valid. */
		public Editor(final Sprite.Context context, final Observer observer, final TimeZoneProvider zone) {
			super();
			pupopIconPrototype(ICON_OPEN);
			// The shared state is built once, by the first editor created.
			if (global == null) Editor.initialize(context);
			this.context = context;
			this.observer = observer;
			this.zone = (null == zone ? TimeZoneProvider.basic() : zone);
			isValid = true; // For now the field is valid since no content has been added to it.
			// typed caps the text at 11 characters, so indexes up to raw.length() stay within the
			// array, and the last slot is kept for clamping the caret.
			positions = new int[15]; // This way a size of 14 characters can be safely used.
			// A negative first entry means not measured; once measured it is always 0.
			positions[0] = -1; // Mark it as invalid to signal that it must be recalculated.
			raw = ""; // Created with the first empty date.
		}

		/** Activate the new observer for this editor. The class does not improve the provided
		 * {@code Observer} so it may be null to remove the current one. */
		public void observer(final Observer observer) {
			this.observer = observer;
		}

		/** Return the currently registered {@code Observer} for this {@code Editor}.*/
		public Observer observer() {
			return observer;
		}

		/** Draw the control icon to make the user navigate to the popup for the calendar widget
		 * edition. */
		@Override
		public Box update(final Sprite.Context context) {
			return Box.build(ICON_OPEN, context.skin().button(), Box.empty());
		}

		/** Method to take some action after the {@code Lining} has received focus. */
		@Override
		public void focus() {

		}

		/** Move the {@code Lining} to the given location and size. */
		@Override
		public void move(final int x, final int y, final int width, final int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		/** Set caret visible or hidden. If the value for the state does not change, no action will
		 * be executed. */
		@Override
		public void caret(final boolean state) {
			if (caretVisible != state) {
				caretVisible = state;
				// Repaints only when the state really changes.
				owner().invalidate();
			}
		}

		/** At this method the observers should be triggered since we have received a change on the
		 * text of the {@code Editor}. */
		private void changed() {
			if (null == observer) {
				// Without an observer an empty field counts as valid and anything else must parse.
				if (raw.length() == 0) isValid = true;
				else isValid = parse(raw, zone.get()) != null;
			} else { // When the date parses or is empty the flag set by the observer is used.
				// An empty field passes null to the observer, while a non-empty field that does
				// not parse is invalid without asking it. The observer hears of the change only
				// when the result is valid.
				final Date date = parse(raw, zone.get());
				if (date == null && raw.length() > 0) isValid = false;
				else isValid = observer.valid(date);
				if (isValid) observer.changed(date);
			}
			// Positions were measured for the old text, so draw must measure them again before
			// click relies on them.
			positions[0] = -1; // Signal that the positions need to be recalculated.
			owner().invalidate();
		}

		/** Try to roughly validate the contents of the {@code Editor} and return a result.*/
		@Override
		public boolean valid() {
			return isValid;
		}

		/** Editors produce empty results when the length of the string is zero. */
		@Override
		public boolean empty() {
			if (raw.length() == 0) return true;
			return false;
		}

		/** Delete the character at the right of the caret. */
		private void delete() {
			final int length = raw.length();
			if (length == 0) return;
			// Deletes the character at the caret without moving it; with the caret at the end
			// nothing happens.
			if (caretPosition == 0) { // Then we delete the leftmost character.
				raw = raw.substring(1); // Remove the first character.
				changed();
			} else if (caretPosition < length) {
				if (caretPosition == length - 1) // ... Then delete the last character.
					raw = raw.substring(0, caretPosition);
				else raw = raw.substring(0, caretPosition) + raw.substring(caretPosition + 1);
				changed(); // Current contents have been changed.
			}
		}

		/** Add a new character. Characters are added only if they are digits or date separators
		 * and the text is shorter than 11 characters. */
		@Override
		public void typed(final char key) {
			final int length = raw.length();
			// Only digits, spaces and the separators that parse accepts are taken, and the caret
			// moves past the new character.
			if (length < 11) {
				if ((key >= '0' && key <= '9') || key == ' ' || key == '.' || key == ',' || key == '-' || key == '/') {
					if (caretPosition == 0)
						raw = key + raw;
					else if (caretPosition < length)
						raw = raw.substring(0, caretPosition) + key + raw.substring(caretPosition);
					else raw = raw + key;
					caretPosition++;
					changed(); // Notify that the contents have been modified and propagate to observers.
				}
			}
		}

		/** Copy the contents of the {@code Lining} but only when the internal state is valid.*/
		private void copy() {
			// Empty or invalid contents leave the clipboard untouched; otherwise the parsed date
			// is copied in ISO 8601 extended form.
			if (isValid) {
				if (raw.length() > 0)
					Clipboard.string(ISO8601.extended(value(), zone.get()));
			}
		}

		/** Catch any control characters received by the {@code Lining} so that they can be used
		 * to move the caret, perform edit operations or enter the value inserted. */
		@Override
		public void control(final int key, final boolean shift, final boolean ctrl, final boolean alt) {
			switch (key) {
				case 65795: // Backspace.
					if (caretPosition > 0) {
						caretPosition--;
						delete();
					}
					break;
				case 65794: delete(); // Delete.
					break;
				case 65793: // Return.
					// The popup is closed before enter runs.
					if (popup.visible()) popup.close();
					enter();
					break;
				case 66308: // Right.
					if (caretPosition < raw.length()) {
						caretPosition++;
						owner().invalidate();
					}
					break;
				case 66307: // Left.
					if (caretPosition > 0) {
						caretPosition--;
						owner().invalidate();
					}
					break;
				case 66305: // Home.
					if (caretPosition > 0) {
						caretPosition = 0;
						owner().invalidate();
					}
					break;
				case 66306: // End.
					if (caretPosition < raw.length()) {
						caretPosition = raw.length();
						owner().invalidate();
					}
					break;
				case 260: // Copy contents to the clipboard.
					copy();
					break;
				case 262: // Cut contents to the clipboard.
					// Cut copies first, then empties the field and notifies as any edit does.
					copy();
					raw = "";
					caretPosition = 0;
					changed();
					break;
				case 261: // Paste contents from the clipboard.
					// We parse the input as an ISO 8601 date and may validate it.
					final Date date = ISO8601.parse(Clipboard.string());
					if (date != null) value(date);
					break;
			}
		}

		/** Receive a mouse click on the calendar field and decide if the caret should be moved to
		 * a different position or not. */
		@Override
		public void click(final int mx, final int my, final Sprite.Click button) {
			if (owner().focused()) {
				int distance = 10000;
				int nearpos = -1;
				int cx = mx - xOffset;
				// The caret goes to the character boundary nearest the click, in text coordinates.
				// Scanning downward with a strict comparison keeps the later boundary on a tie.
				for (int i = raw.length(); i >= 0; i--) {
					int d = Math.abs(positions[i] - cx);
					if (d < distance) {
						distance = d;
						nearpos = i;
					}
				}
				if (nearpos >= 0) {
					if (caretPosition != nearpos) {
						caretPosition = nearpos;
						owner().invalidate();
					}
				}
			}
		}

		/** Draw a date into the canvas that has been set and the proper cursor. */
		@Override
		public void draw(final Canvas canvas, int dx, int dy, int width, final int height) {
			final Skin skin = context.skin();
			canvas.font(skin.font());
			// The baseline is placed so that ascent above and descent below split the height
			// evenly.
			int baseline = dy + (height + canvas.ascent() - canvas.descent()) / 2;

			// Calculate the offset to be applied to the text so that we right align the field
			// content or keep the caret inside the visible area.
			int textwidth = canvas.width(raw);
			// Two pixels are kept so a caret after the last character stays visible.
			width -= 2;

			// If the positions are not calculated some calculations are needed.
			if (positions[0] < 0) {
				int i = 0;
				positions[i++] = 0;
				for (i = 1; i < raw.length(); i++) {
					if (i < positions.length)
						positions[i] = canvas.width(raw.substring(0, i));
					else break;
				}
				if (i < positions.length)
					positions[i] = positions[positions.length - 1] = canvas.width(raw);
			}

			// Now with the positions calculated lets measure the field and the position of the
			// caret.
			int caretX = positions[(caretPosition < positions.length ? caretPosition : positions.length - 1)];
			// xOffset persists between draws. When the text is too wide it moves only as far as
			// needed to bring the caret back inside.
			if (textwidth <= width) { // Then set the text always right aligned inside the box.
				xOffset = width - textwidth;
			} else { // we move the object so it always shows the visible areas to fit the caret.
				if (xOffset + caretX > width) xOffset = width - caretX; // Caret beyond the right edge.
				if (xOffset + caretX < 0) xOffset = -caretX; // Caret beyond the left edge.
			}

			// Render the visual inverted caret if the {@code Lining} is showing it.
			if (caretVisible) {
				canvas.color(skin.active().background());
				canvas.line(dx + xOffset + caretX, baseline - canvas.ascent(), dx + xOffset + caretX, baseline + canvas.descent());
			}
			// Finally write the text on to the canvas.
			canvas.color(skin.foreground());
			canvas.text(raw, dx + xOffset, baseline);
		}

		/** Since the calendar is a popup component we need to call its {@code open} method to
		 * activate on screen visually. */
		@Override
		public void open() {
			// The sheet and popup are shared by all editors, so the static editor records which
			// field the popup belongs to. An unparsable field opens the sheet on the current date.
			editor = this;
			sheet.date(value(), zone.get());
			popup.open(this.owner());
		}

		/** Open the calendar popup at the given location and size. */
		@Override
		public void open(final int x, final int y, final int width, final int height) {
			editor = this;
			sheet.date(value(), zone.get());
			popup.open(this.owner(), x, y, width, height);
		}

		/** Method to receive the final enter by the user so that some action is executed. */
		public abstract void enter();

		/** Format the given date and store it in the internal String, placing the caret at the
		 * end. No changed event is triggered. */
		public void load(final Date date) {
			raw = Formatter.date(date, zone.get());
			caretPosition = raw.length();
			positions[0] = -1;
			// Validity here comes only from the observer, not from parsing the formatted text, and
			// no observer is notified.
			isValid = observer == null || observer.valid(date);
			owner().invalidate();
		}

		/** Receives the date value to be represented and places it on the internal data structure.
		 * A changed event is triggered. */
		public void value(final Date date) {
			// Loads first so that changed sees the new text and notifies the observer.
			load(date);
			changed();
		}

		/** Try to parse the current internal date setup and return a {@code Date} filled with the
		 * current value of the {@code Lining}. */
		public Date value() {
			return parse(raw, zone.get());
		}
	}

	/** This is the basic calendar {@code Widget} that produces a drum like sheet where the calendar
	 * can be dragged from one month to the next, scroll to a year or modify the displayed month. */
	public static class Sheet extends Panel {
		/** Mode to show day by day continious motion on the months. */
		protected static final int MODE_DAY   = 0;

		/** Mode to show a regular grid with all the months of an year. */
		protected static final int MODE_MONTH = 1;

		/** Mode to show a grid of 30 years around the current one. */
		protected static final int MODE_YEAR  = 2;

		/** Year used to display under this calendar. */
		protected int year;

		/** Month on which the calendar is serving to modify the selected date. */
		protected int month;

		/** First Day of Month. This field has the weekday of the first day of this month, in the
		 * range 0 to the number of week days minus one. */
		protected int fdom;

		/** Last Day of Month. This field has the last day of the month, that depending on the
		 * month and if it is a leap year can vary between 28 and 31. */
		protected int ldom;

		/** Last Day of Week offset. */
		protected int ldow;

		/** Width of the visible calendar sheet. */
		protected int panelwidth;

		/** Height of the visible calendar sheet. */
		protected int panelheight;

		/** Height of the visible header with the buttons and date on the title. */
		protected int headerheight;

		/** Font size of the text being displayed on the calendar sheet. */
		protected int fontsize;

		/** Horizontal drag distance. Once the motion has been sufficient a month advance is
		 * started. */
		protected int dragx;

		/** Low treshold at the horizontal control to not scroll yet just reset the motion. */
		protected int xlowtreshold;

		/** High threshold at the horizontal control to actually scroll up-down to the next or
		 * previous month. */
		protected int xhightreshold;

		/** Number of visible columns or days in week. */
		protected int xgrid;

		/** Visible rows at the grid to contain the calendar month. */
		protected int ygrid;

		/** Yoffset for the first line below the header. Depending on the number of lines needed to
		 * display the month the Y offset will be moved down. */
		protected int yoffset;

		/** Cell number pushed by the user. When there is a cell this will be used to display the
		 * user what he is doing when clicking on a cell. */
		protected int pushed;

		/** Current date on which this Sheet is displaying the sheet. */
		protected Date date;

		/** Time zone in which this sheet is operating. */
		protected TimeZone zone;

		/** Mode of operation for the sheet. In day mode the user can change the month and year and
		 * select a day. In month mode the months are shown. */
		protected int mode;

		/** Icon for the left arrow at the relative location on the top. */
		protected Box leftarrow;

		/** Icon for the right arrow at the relative location on the top. */
		protected Box rightarrow;

		/** Reference to the parent class observer. This is needed when the operation of the sheet
		 * will result in a hit on a given day. */
		protected Observer observer;

		public Sheet(final Sprite.Context context, final Observer observer) {
			// Sizes are given in inches; the 2 + 2 adds the frame on both sides, which is removed
			// again below.
			this(context, observer, inch(SHEETWIDTH) + 2 + 2, inch(SHEETHEIGHT) + 2 + 2);
		}

		public Sheet(final Sprite.Context context, final Observer observer, final int width, final int height) {
			super(context);
			this.observer = observer; // Set the observer for this drum or panel.
			// Replaced by date() with the zone of the field each time the popup opens.
			zone = TimeZone.getDefault(); // Use the local time zone for now.
			panelwidth = width - 2 - 2; // Panel is draw without the frame items.
			// The header takes 3/15 of the inner height and the panel 12/15. An outer height of
			// 104 gives 80 for the panel and 20 for the header.
			panelheight = 12 * (height - 2 - 2) / 15; // Panel is draw without the frame items.
			headerheight = height - 2 - 2 - panelheight;
			fontsize = inch(0.13);
			xlowtreshold = inch(0.10);
			xhightreshold = inch(0.60);
			mode = MODE_DAY;

			// Do the calendar field to localize the month, year and first day offset.
			day(new Date());
		}

		/** Make sure that the arrow icons are loaded from the skin.*/
		@Override
		public void update() {
			super.update();
			Skin skin = context.skin();
			leftarrow = Box.build(ICON_LEFT, skin.button(), null);
			rightarrow = Box.build(ICON_RIGHT, skin.button(), null);
		}

		/** Reinitialize the {@code Calendar} to take into account a new date and a new time zone
		 * in the absence or presence of the popup to show the content. */
		public void date(final Date date, final TimeZone zone) {
			// Day mode is set before day() so that the grid is recomputed for days.
			mode = 0;
			this.zone = zone;
			day(date);
			invalidate();
		}

		/** Return the current time. */
		public Date now() {
			return new Date();
		}

		/** Setup the {@code Calendar} to show the given date, or the current time when it is
		 * null. */
		private void day(Date d) {
			if (null == d) d = new Date();
			date = d;
			java.util.Calendar c = java.util.Calendar.getInstance(zone);
			c.setTime(d);
			final int days = Formatter.days();

			// Do the calendar field to localize the month, year and first day offset.
			year = c.get(java.util.Calendar.YEAR);
			month = c.get(java.util.Calendar.MONTH);
			ldom = c.getActualMaximum(java.util.Calendar.DATE);
			// fdom is the column of day 1. DAY_OF_WEEK minus DAY_OF_MONTH equals the weekday of
			// day 1 minus one, and 10 * days keeps the sum positive before the modulo. For
			// example, with seven days and offset 0, if the 10th is a Friday (6) the sum is 6 - 10
			// + 70 = 66, and 66 % 7 = 3, the Wednesday column.
			fdom = (c.get(java.util.Calendar.DAY_OF_WEEK) - c.get(java.util.Calendar.DAY_OF_MONTH)
					 - Formatter.weekDayOffset()
					 + 10 * days) % days;
			pushed = -1; // Reset any pushed cell.
			if (mode == MODE_DAY) {
				xgrid = days;
				// Rows needed are the ceiling of (fdom + ldom) / days. A 31 day month starting in
				// column 6 needs (6 + 31 + 6) / 7 = 6 rows.
				ygrid = (fdom + ldom + days -1) / days;
				yoffset = 2 + headerheight; // Adjust the initial Y offset to place the pannel.
				// Cells are always a sixth of the panel high, so a 5 row month moves down half a
				// cell and a 4 row month a whole cell to stay centered.
				if (ygrid == 5) yoffset += panelheight / 12; else if (ygrid == 4) yoffset += panelheight / 6;
			}
		}

		/** Draw the {@code Sheet} on its {@code Canvas}. The drawing of the sheet depends on the
		 * relative size of the cells and the associated offset for the lines and days. */
		@Override
		public void draw(Canvas canvas, final int viewwidth, final int viewheight) {
			final int PADDING = 2 * THINLINE;
			final Skin skin = context.skin();
			final Brush brush = skin.button();
			final int f = skin.foreground();
			final int l = skin.frame();
			final int h = skin.shading();
			final int b = brush.background();
			final int g = brush.gradient();
			final int d = brush.foreground();
			final double celly = 1.0 * panelheight / 6; // Cell height.
			final double cellx = 1.0 * panelwidth / Formatter.days(); // Cell width.

			// Background rendering based on the Calendar background color skin.
			if (g == -1) {
				// A gradient of -1 means the brush has none, so a solid fill is used.
				canvas.solid(b);
			} else {
				canvas.gradient(b, 0, PADDING, g, 0, headerheight);
			}
			canvas.box(PADDING, PADDING, panelwidth, headerheight - PADDING); // Inside header box.

			// Top shadow and frame rendering. The shadow indicates the drum and that this is a
			// modal popup.
			if (h != -1) {
				// A shading of -1 disables the shadow.
				canvas.color(h);
				canvas.box(1, 1, panelwidth + PADDING, panelheight + headerheight + PADDING);
				canvas.line(PADDING, headerheight, PADDING + panelwidth, headerheight);
			}
			canvas.color(l);
			canvas.box(0, 0, panelwidth + 2 * PADDING, panelheight + headerheight + 2 * PADDING);
			canvas.line(1, headerheight + 1, panelwidth + PADDING + 1, headerheight + 1);

			// Effect of the drum scrolling when we find a drag into the panel.
			if (dragx > xlowtreshold) {
				int range = dragx < xhightreshold ? dragx : xhightreshold;
				// Dragging right shades a band on the left that fades from 0x30 to 0x01 alpha of
				// the foreground, as wide as the drag up to the high threshold. The right band
				// mirrors it with a negative range.
				canvas.gradient(0x30000000 | f, 2, 0, 0x01000000 | f, range, 0);
				canvas.box(0 + PADDING, 0 + PADDING + headerheight, range, panelheight);
			}
			if (dragx < -xlowtreshold) {
				int range = dragx > -xhightreshold ? dragx : -xhightreshold;
				canvas.gradient(0x01000000 | f, viewwidth - PADDING + range, 0, 0x30000000 | f, viewwidth - PADDING, 0);
				canvas.box(viewwidth - PADDING + range, 0 + PADDING + headerheight, -range, panelheight);
			}

			// Print the arrows and the heading.
			if (leftarrow != null)
				leftarrow.draw(canvas, PADDING, PADDING, cellx, celly);
			if (rightarrow != null)
				rightarrow.draw(canvas, viewwidth - cellx - PADDING, PADDING, cellx, celly);
			canvas.font(11 * fontsize / 8);
			canvas.color(d);
			double ty = PADDING + (int) celly - canvas.descent();
			if (mode == MODE_YEAR) { // The year navigation area.
				// The year grid runs from 17 years before to 12 years after the shown year, and
				// click uses the same origin to pick a year.
				int year = this.year - 17;
				String text = Integer.toString(year) + " - " + Integer.toString(year + 29);
				canvas.text(text, PADDING + (panelwidth - canvas.width(text)) / 2, ty);

				// Cell sizes for a grid of 5 columns and 6 rows.
				final double cy = 1.0 * panelheight / 6; // Cell height.
				final double cx = panelwidth / 5; // Cell width.
				final double fsx = PADDING + panelwidth / 10; // Horizontal font start offset.

				// Precalculate the required offsets to work with canvas positions.
				int pushed = this.pushed; canvas.color(f);
				canvas.font(fontsize);
				double y = headerheight + PADDING + (cy + canvas.ascent() - canvas.descent()) / 2; // Starting line.
				for (int i = 0; i < 30; i++) { // The current year or the pushed cell is highlighted.
					// The local pushed counts down per cell, so it reaches 0 exactly at the pushed
					// cell; with nothing pushed, the current year is highlighted.
					if ((this.pushed < 0 && i + year == this.year) || pushed == 0) {
						canvas.solid(skin.active().background());
						canvas.box(PADDING + cx * (i % 5), PADDING + headerheight + cy * (i / 5), cx, cy);
						canvas.color(skin.active().foreground());
					}
					pushed--;
					String number = Integer.toString(i + year);
					canvas.text(number, fsx + cx * (i %5) - canvas.width(number) / 2, y + cy * (i / 5));
					canvas.color(f);
				}
			} else if (mode == MODE_DAY) { // The date navigation area.
				String text = Formatter.month(year, month + 1);
				int days = Formatter.days();
				int indent0 = PADDING + (panelwidth - canvas.width(text)) / 2;
				canvas.text(text, indent0, ty);

				// Draw the day headers, each centered on its column.
				ty = headerheight - canvas.descent();
				canvas.font(2 * fontsize / 3);
				for (int j = 0; j < days; j++) {
					String day = Formatter.day(j);
					double xj = PADDING + ((j * 2 + 1) * cellx - canvas.width(day)) / 2;
					canvas.text(day, xj, ty);
				}

				// Precalculate the required offsets to work with canvas positions.
				canvas.color(f);
				canvas.font(fontsize);
				double fsy = yoffset + (celly + canvas.ascent() - canvas.descent()) / 2; // Starting line.
				int dx = fdom; // Calendar offsets depending on the first day of the month.
				int xd = 0;
				// Half the width of one digit centers one digit numbers; from day 10 on, the width
				// of two digits is used.
				int w = canvas.width("0") / 2;
				// pushed counts grid cells including the blank ones before day 1, so subtracting
				// fdom gives the offset of the pushed day.
				int index = this.pushed < 0 ? -1 : this.pushed - fdom;
				for (int day = 1; day <= ldom; day++) { // The pushed cell is highlighted.
					if (index == 0) {
						canvas.solid(skin.active().background());
						canvas.box(PADDING + dx * cellx, yoffset + xd * celly, cellx, celly);
						canvas.color(skin.active().foreground());
					}
					index--;

					// Draw the day number centered on its cell and move to the next cell.
					canvas.text(Integer.toString(day), PADDING + (dx * 2 + 1) * cellx / 2 - w, fsy + xd * celly);
					canvas.color(f);
					if (day == 9) w *= 2; // Two digit numbers are twice as wide.
					dx++;
					if (dx >= days) {
						dx = 0;
						xd++;
					}
				}
			} else if (mode == MODE_MONTH) { // The month navigation area.
				String text = Integer.toString(year);
				int months = Formatter.months();
				canvas.text(text, PADDING + (panelwidth - canvas.width(text)) / 2, ty);

				// Define grid size to be used on the rendering.
				int rows = (months + 1) / 2;
				final double cy = 1.0 * panelheight / rows; // Cell height.
				final int cx = panelwidth / 2; // Cell width.
				// cx1 takes the remainder of an odd panel width and is used as the highlight width
				// in both columns.
				final int cx1 = panelwidth - cx; // Cell width.
				final double fsx = PADDING + panelwidth / 4; // Horizontal font start offset.

				// We may now scan the months of the current year to display what we have.
				int pushed = this.pushed; canvas.color(f);
				canvas.font(fontsize);
				double y = headerheight + PADDING + (cy + canvas.ascent() - canvas.descent()) / 2; // Starting line.
				for (int j = 0; j < months; j++) { // The current month or the pushed cell is highlighted.
					String number = Formatter.month(j + 1);
					if ((this.pushed < 0 && j == this.month) || pushed == 0) {
						canvas.solid(skin.active().background());
						canvas.box(PADDING + cx * (j % 2), PADDING + headerheight + cy * (j / 2), cx1, cy);
						canvas.color(skin.active().foreground());
					}
					pushed--;
					canvas.text(number, PADDING + fsx + cx * (j % 2) - canvas.width(number) / 2, y + cy * (j / 2));
					canvas.color(f);
				}
			}
		}

		/** Activate drag to visually represent that there is a movement on the area and starting
		 * the visual representation of the movement. */
		@Override
		public void grab(final Sprite.Vector vector) {
			dragx = 0;
			pushed = -1; // A drag or a push has no pushed cell at all.
			if (vector.y > yoffset) {
				double celx = 1.0 * panelwidth / xgrid;
				double cely = 1.0 * panelheight;
				cely /= (ygrid > 6 ? ygrid : 6);
				// Cell index is row * xgrid + column, counted from yoffset and from the 2 pixel
				// frame. Rows use the same sixth of the panel height that day mode draws.
				pushed = (int) Math.floor(1.0 * (vector.y - yoffset) / cely) * xgrid + (int) Math.floor(1.0 * (vector.x - 2.0) / celx);
				invalidate();
			}
		}

		/** Accumulate the horizontal motion and clear the pushed cell once the drag is noticeable. */
		@Override
		public void drag(final Sprite.Vector vector) {
			int previous = Math.abs(dragx);
			dragx = (int) (dragx + vector.x);
			int current = Math.abs(dragx);
			// Any motion after a push cancels the pushed cell, and crossing back under the low
			// threshold repaints so the shading is removed.
			if (current < xlowtreshold && previous >= xlowtreshold || current >= xlowtreshold || pushed >= 0) {
				pushed = -1;
				invalidate();
			}
		}

		/** Drag operation or click operation has been released, resetting the drag state. */
		@Override
		public void release() {
			// Repaints only when shading was shown.
			if (dragx > xlowtreshold || dragx < -xlowtreshold) {
				dragx = 0;
				invalidate();
			} else dragx = 0;
			pushed = -1;
		}

		/** Do the drop to the current position, making the calendar scroll sideways when the drag
		 * was beyond the high threshold. */
		@Override
		public void drop(final Sprite.Vector vector) {
			// A drag to the right goes back in time: one month in day mode, one year in month mode
			// and 24 years in year mode. The opposite drag goes forward. Since dragx is then above
			// the low threshold, release repaints.
			if (dragx > xhightreshold) {
				java.util.Calendar c = java.util.Calendar.getInstance(zone);
				c.setTime(date);
				c.add(mode == MODE_DAY ? java.util.Calendar.MONTH : java.util.Calendar.YEAR, mode == MODE_YEAR ? -24 : -1);
				day(c.getTime()); // Not invalidate since the release always does it.
			} else if (dragx < -xhightreshold) {
				java.util.Calendar c = java.util.Calendar.getInstance(zone);
				c.setTime(date);
				c.add(mode == MODE_DAY ? java.util.Calendar.MONTH : java.util.Calendar.YEAR, mode == MODE_YEAR ? 24 : 1);
				day(c.getTime()); // Not invalidate since the release always does it.
			}
			release();
		}

		/** Handle a click on the header arrows, the header title or a cell of the sheet. */
		@Override
		public boolean click(final Sprite.Vector vector, final Sprite.Click clicktype) {
			java.util.Calendar c = java.util.Calendar.getInstance(zone);
			c.setTime(date);

			// Depending on the mode the behavior will vary but a top cycle of the mode setting will
			// be triggered at each top click at the header.
			int day;
			if (vector.y <= headerheight) {
				// The header is split in sevenths. The first seventh goes back and the last goes
				// forward: a month in day mode, a year in month mode and 30 years in year mode.
				// The middle cycles from day to month to year and only repaints in year mode.
				if (vector.x < 2 + panelwidth / 7) {
					c.add(mode == MODE_DAY ? java.util.Calendar.MONTH : java.util.Calendar.YEAR, mode == MODE_YEAR ? -30 : -1);
					day(c.getTime());
				} else if (vector.x > 2 + 6 * panelwidth / 7) {
					c.add(mode == MODE_DAY ? java.util.Calendar.MONTH : java.util.Calendar.YEAR, mode == MODE_YEAR ? 30 : 1);
					day(c.getTime());
				} else {
					switch (mode) {
						case MODE_DAY: // Set to month mode with year as reference.
							mode = MODE_MONTH;
							xgrid = 2;
							ygrid = (Formatter.months() + 1) / 2;
							yoffset = 2 + headerheight; // Adjust the initial Y offset to place the pannel.
							break;
						case MODE_MONTH: // Set to year mode with calculated years around the current year.
							mode = MODE_YEAR;
							xgrid = 5;
							ygrid = 6;
							yoffset = 2 + headerheight;
							break;
					}
				}
				invalidate();
			} else {
				switch (mode) {
					case MODE_DAY: // The requested day has to be called on the observer. From here the observer can evaluate if this date was legal or not.
						if (observer != null) {
							// Converts the grid cell to a day of the month; blank cells before day
							// 1 or after ldom give no notification. The time of day is kept from
							// the shown date.
							day = pushed - fdom + 1;
							if (day > 0 && day <= ldom) { // Only notify of the day if this exists in the month.
								c.set(java.util.Calendar.DATE, day);
								observer.changed(c.getTime());
							}
						}
						break;
					case MODE_MONTH: // Set the month to the requested value and then show days.
						if (pushed >= 0 && pushed < Formatter.months()) {
							c.set(java.util.Calendar.MONTH, pushed);
							// Mode goes back to day before day() so the day grid is recomputed.
							mode = MODE_DAY;
							day(c.getTime());
							invalidate();
						}
						break;
					case MODE_YEAR: // Set the year to the requested and then show months.
						if (pushed >= 0 && pushed < 30) {
							// Uses the same year - 17 origin as the drawn year grid.
							c.set(java.util.Calendar.YEAR, pushed + year - 17);
							mode = MODE_MONTH;
							xgrid = 2;
							ygrid = (Formatter.months() + 1) / 2;
							// In month mode day() leaves the grid alone, so it is set here.
							day(c.getTime());
							invalidate();
						}
						break;
				}
			}

			// Every click clears the pushed cell, whatever it did.
			pushed = -1;
			return true;
		}
	}
}
