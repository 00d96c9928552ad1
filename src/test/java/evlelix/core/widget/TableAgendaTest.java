/*
 * Checks Table and Agenda on the event thread. The first test sorts a table by clicking its
 * header, then anchors and opens the second row with a single and a double click placed from the
 * model's header and row heights. The agenda test lists one UTC day's items in start order and
 * checks the first month after shot. The last test gives a table in select mode its model
 * afterwards and selects a range by key codes.
 */
package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.core.util.Formatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class TableAgendaTest extends WindowTest {

	@Test
	public void tableSortsOnItsHeaderAndOpensTheDoubleClickedRow() throws Exception {
		String[] names = { "Dani", "Anna", "Csilla", "Bence" };
		List<String> log = new ArrayList<>();
		Table.Column name = new Table.Column("Name") {
			public String content(int row) {
				return names[row];
			}
		};
		Table.Model model = new Table.Model(new Table.Column[] { name }) {
			public int rows() { return names.length; }
			// sort reorders the shared names array in place, so row indexes after the header click
			// refer to the sorted order.
			public boolean sort(int column) { Arrays.sort(names); log.add("sort " + column); return true; }
			public boolean ascending() { return true; }
			public int order() { return 0; }
			public void anchor(int row) { log.add("anchor " + names[row]); }
			public int anchor() { return 0; }
			public void click(int row, Sprite.Click click) { log.add("open " + names[row]); }
			public void enter(int row) { }
		};
		SwingUtilities.invokeAndWait(() -> {
			Table table = new Table(window.raster(20, 20, 300, 250), model);
			window.move(0, 0, 800, 600);
			// y 5 falls in the header, so this click sorts column 0.
			table.click(new Sprite.Vector(30, 5), Sprite.Click.SINGLE);
			int header = model.header().height();
			int row = model.rowHeight(0);
			// Middle of the second row: the header height, plus one row, plus half a row.
			Sprite.Vector second = new Sprite.Vector(30, header + row + row / 2);
			table.grab(second);
			table.click(second, Sprite.Click.SINGLE);
			table.grab(second);
			table.click(second, Sprite.Click.DOUBLE);
		});
		assertTrue(log.contains("sort 0"));
		// After sorting, row 1 holds the second name in alphabetical order. The single click
		// anchors it and the double click opens it, as the last two log entries.
		assertEquals("[anchor Bence, open Bence]", log.subList(log.size() - 2, log.size()).toString());
	}

	@Test
	public void agendaListsTheItemsOfADayInOrderUnderTheMonthOfTheDay() throws Exception {
		// A whole number of days since the epoch, so the value is midnight UTC.
		long day = 18993L * 86400000L; // 2022-01-01, a January
		List<Agenda.Item> items = new ArrayList<>();
		items.add(new Agenda.Item(day + 10 * 3600000L, day + 12 * 3600000L, 0x3060c0, "Training", ""));
		items.add(new Agenda.Item(day + 86400000L + 9 * 3600000L, day + 86400000L + 11 * 3600000L, 0x30a030, "Match", ""));
		// Added out of order, so the listing must sort by start, putting 08:00 before 10:00. The
		// item on the next day lies outside the range.
		items.add(new Agenda.Item(day + 8 * 3600000L, day + 9 * 3600000L, 0xc06030, "Meeting", ""));
		SwingUtilities.invokeAndWait(() -> {
			Agenda agenda = new Agenda(window.raster(20, 20, 500, 400), new Agenda.Content(items, TimeZone.getTimeZone("UTC")));
			window.move(0, 0, 800, 600);
			List<String> titles = new ArrayList<>();
			// items takes a start and an end in epoch milliseconds, and this range covers exactly
			// one day.
			for (Agenda.AbstractItem item : agenda.content().items(day, day + 86400000L)) {
				titles.add(((Agenda.Item) item).title);
			}
			assertEquals("[Meeting, Training]", titles.toString());
			agenda.actualday = day;
			agenda.shot();
			// With actualday set and shot run, firstMonth is January 2022, the month of that day.
			assertEquals(Formatter.month(2022, 1), agenda.firstMonth);
		});
	}

	@Test
	public void tableInSelectModeSelectsRowsOfAModelGivenLater() throws Exception {
		String[] names = { "Anna", "Bence", "Csilla" };
		Table.Column name = new Table.Column("Name") {
			public String content(int row) {
				return names[row];
			}
		};
		Table.Model model = new Table.Model(new Table.Column[] { name }) {
			public int rows() { return names.length; }
			public boolean sort(int column) { return true; }
			public boolean ascending() { return true; }
			public int order() { return 0; }
			public void anchor(int row) { }
			public int anchor() { return 0; }
			public void click(int row, Sprite.Click click) { }
			public void enter(int row) { }
		};
		SwingUtilities.invokeAndWait(() -> {
			// The table is built without a model, and select mode is set before the model is
			// given.
			Table table = new Table(window.raster(20, 20, 300, 250));
			window.move(0, 0, 800, 600);
			table.mode(Table.Mode.SELECT);
			table.model(model);
			table.control(65793, false, false, false); // Enter: range starts at Anna
			table.control(66310, false, false, false); // Down
			table.control(65793, false, false, false); // Enter: range ends at Bence
			// Both ends of the range count, so two rows are selected.
			assertEquals(2, table.selection().count());
		});
	}
}
