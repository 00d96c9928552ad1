/*
 * Checks that an EmbeddedMenu runs the Action whose ShortCut matches a key code and its flags, and
 * that a Pager shows only the active page and reports each index it activates.
 */
package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class MenusPagesTest extends WindowTest {

	@Test
	public void menuRunsTheActionOfAShortCut() {
		List<String> log = new ArrayList<>();
		Action save = new Action(new ShortCut(0x10402, false, false, false), "Save") {
			public void execute() {
				log.add("save");
			}
		};
		// Print's shortcut needs the second flag, so the same key without it does not match and
		// control returns false.
		Action print = new Action(new ShortCut(0x10403, false, true, false), "Print") {
			public void execute() {
				log.add("print");
			}
		};
		List<Action> actions = new ArrayList<>();
		actions.add(save);
		actions.add(print);
		EmbeddedMenu menu = new EmbeddedMenu(actions);
		assertTrue(menu.menu.control(0x10403, false, true, false));
		assertFalse(menu.menu.control(0x10403, false, false, false));
		assertTrue(menu.menu.control(0x10402, false, false, false));
		// Only the two matching calls ran an action, in the order they were made.
		assertEquals("[print, save]", log.toString());
		assertEquals("F2", save.shortcut().name());
	}

	@Test
	public void pagerShowsThePageAskedFor() throws Exception {
		List<Integer> shown = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			Pager pager = new Pager(window.raster(20, 20, 200, 100)) {
				public void activate(Sprite sprite, int index) {
					shown.add(index);
				}
			};
			Panel one = new Panel(pager.page());
			Panel two = new Panel(pager.page());
			window.move(0, 0, 800, 600);
			// Activating index 1 shows the second panel and hides the first.
			pager.active(1);
			assertEquals(two, pager.active());
			assertTrue(two.visible());
			assertFalse(one.visible());
		});
		// Index 0 was reported before index 1, so the first page was activated before active(1)
		// was called.
		assertEquals("[0, 1]", shown.toString());
	}
}
