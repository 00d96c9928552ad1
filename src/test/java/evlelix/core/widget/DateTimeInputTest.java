/*
 * Drives the Calendar and Clock inputs in the test window on the Swing event thread. A value is
 * typed character by character, copied to and pasted from the clipboard, or picked on the popup
 * sheet with a simulated grab and click. Click points are worked out from the sheet's own grid
 * fields, so the tests follow its layout instead of fixed pixels. The last test switches the
 * default zone to New York and restores it in finally, so later tests see the original zone.
 */
package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.core.platform.Clipboard;
import evlelix.core.util.Formatter;
import evlelix.core.util.ISO8601;
import evlelix.core.widget.skin.Skin;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class DateTimeInputTest extends WindowTest {

	/**
	 * Feeds the text to the input's lining one character at a time, as if each were typed.
	 */
	static void type(Input input, String text) {
		for (char c : text.toCharArray()) {
			input.lining().typed(c);
		}
	}

	@Test
	public void calendarTakesATypedDateAndADayPickedOnItsSheet() throws Exception {
		Date[] seen = new Date[1];
		Date christmas = new GregorianCalendar(2021, 11, 24).getTime();
		SwingUtilities.invokeAndWait(() -> {
			Calendar calendar = new Calendar(window.raster(20, 20, 200, 30), new Calendar.Observer() {
				public void changed(Date date) {
					seen[0] = date;
				}
			});
			window.move(0, 0, 800, 600);
			// Formatter.date gives text in the current locale, which the calendar reads back as
			// the same day and reports to its observer.
			type(calendar, Formatter.date(christmas));
			assertEquals(christmas, calendar.value());
			assertEquals(christmas, seen[0]);

			calendar.lining().open();
			// The open sheet and its popup are reached as static fields of Calendar.Editor rather
			// than through this calendar.
			Calendar.Sheet sheet = Calendar.Editor.sheet;
			assertTrue(Calendar.Editor.popup.visible());
			// This is the cell index of the 15th: fdom leading cells come before the 1st, so the
			// 15th sits at 14 + fdom. For example, with fdom 2 and a 7-column grid, index 16 falls
			// in column 2 of row 2.
			int pushed = 15 - 1 + sheet.fdom;
			double cellx = 1.0 * sheet.panelwidth / sheet.xgrid;
			// The height is split into at least six rows. The 2 and yoffset shift to the grid's
			// origin, and the 0.5 aims at the middle of the cell.
			double celly = 1.0 * sheet.panelheight / Math.max(sheet.ygrid, 6);
			Sprite.Vector day = new Sprite.Vector(2 + (pushed % sheet.xgrid + 0.5) * cellx, sheet.yoffset + (pushed / sheet.xgrid + 0.5) * celly);
			// grab comes before click, as a press comes before its release.
			sheet.grab(day);
			sheet.click(day, Sprite.Click.SINGLE);
			assertEquals(new GregorianCalendar(2021, 11, 15).getTime(), calendar.value());
			// Picking a day sets the value and closes the popup.
			assertTrue(!Calendar.Editor.popup.visible());
		});
	}

	@Test
	public void calendarCopiesItsDateAndHighlightsReadably() throws Exception {
		Date christmas = new GregorianCalendar(2021, 11, 24).getTime();
		SwingUtilities.invokeAndWait(() -> {
			Calendar calendar = new Calendar(window.raster(20, 20, 200, 30));
			window.move(0, 0, 800, 600);
			calendar.value(christmas);
			// Control 260 with the second flag set copies the date as ISO 8601 text, which parses
			// back to the same instant.
			calendar.lining().control(260, false, true, false);
			assertEquals(christmas, ISO8601.parse(Clipboard.string()));

			calendar.lining().open();
			Calendar.Sheet sheet = Calendar.Editor.sheet;
			Skin skin = sheet.context().skin();
			// The mode is set directly to show the month list and then the year list. In each list
			// the month and year of the value are drawn in the active foreground and the others in
			// the plain foreground, keyed by their drawn text.
			sheet.mode = Calendar.Sheet.MODE_MONTH;
			Map<String, Integer> colours = colours(sheet);
			assertEquals(skin.active().foreground(), colours.get(Formatter.month(12)));
			assertEquals(skin.foreground(), colours.get(Formatter.month(11)));
			sheet.mode = Calendar.Sheet.MODE_YEAR;
			colours = colours(sheet);
			assertEquals(skin.active().foreground(), colours.get("2021"));
			assertEquals(skin.foreground(), colours.get("2022"));
		});
	}

	@Test
	public void clockTakesATypedTimeAndAMinutePickedOnItsDial() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Clock clock = new Clock(window.raster(20, 300, 120, 30));
			window.move(0, 0, 800, 600);
			type(clock, "13:45");
			assertEquals(13 * 60 + 45, clock.value());

			clock.lining().open();
			Clock.Sheet sheet = Clock.Editor.sheet;
			// minx and miny hold the dial position of each minute, so index 30 is the half hour.
			Sprite.Vector half = new Sprite.Vector(sheet.minx[30], sheet.miny[30]);
			sheet.grab(half);
			sheet.click(half, Sprite.Click.SINGLE);
			// After the single and the double click the value is 13:30: the typed hour is kept and
			// only the minutes change.
			sheet.click(half, Sprite.Click.DOUBLE);
			assertEquals(13 * 60 + 30, clock.value());
		});
	}

	@Test
	public void calendarSheetPicksTheDayInItsOwnZone() throws Exception {
		java.util.TimeZone local = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
		try {
			Date[] seen = new Date[1];
			SwingUtilities.invokeAndWait(() -> {
				Calendar.Sheet sheet = new Calendar.Sheet(window.raster(20, 20, 300, 300), new Calendar.Observer() {
					public void changed(Date date) {
						seen[0] = date;
					}
				});
				window.move(0, 0, 800, 600);
				// The sheet shows January 2022 in UTC while the default zone is New York, where
				// that instant is still 31 December. The picked day must come out as midnight UTC,
				// not midnight in the default zone.
				sheet.date(ISO8601.parse("2022-01-01T00:00:00Z"), java.util.TimeZone.getTimeZone("UTC"));
				int pushed = 15 - 1 + sheet.fdom;
				double cellx = 1.0 * sheet.panelwidth / sheet.xgrid;
				double celly = 1.0 * sheet.panelheight / Math.max(sheet.ygrid, 6);
				Sprite.Vector day = new Sprite.Vector(2 + (pushed % sheet.xgrid + 0.5) * cellx, sheet.yoffset + (pushed / sheet.xgrid + 0.5) * celly);
				sheet.grab(day);
				sheet.click(day, Sprite.Click.SINGLE);
			});
			assertEquals(ISO8601.parse("2022-01-15T00:00:00Z"), seen[0]);
		} finally {
			java.util.TimeZone.setDefault(local);
		}
	}
}
