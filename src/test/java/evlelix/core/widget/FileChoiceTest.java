/*
 * Builds a temp folder holding a subfolder with one file inside and a text file beside it, then
 * drives FileBrowser on the event thread. Clicks on its heap open the subfolder, highlight the
 * file inside and select it, and up returns to the parent. select stores the chosen file in a
 * one-element array that the test reads.
 */
package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileChoiceTest extends WindowTest {

	@Test
	public void fileBrowserOpensAFolderAndSelectsAFile(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("sub"));
		Files.writeString(dir.resolve("sub").resolve("plan.mss"), "x");
		Files.writeString(dir.resolve("a.txt"), "x");
		File[] selected = new File[1];
		SwingUtilities.invokeAndWait(() -> {
			FileBrowser browser = new FileBrowser(window.raster(20, 20, 300, 250), null) {
				public void select(File file) {
					selected[0] = file;
				}
			};
			window.move(0, 0, 800, 600);
			browser.content(dir.toString());
			// This point hits the first row. Opening sub from it shows that folders are listed
			// before files, and inside sub the file is the only row.
			Sprite.Vector first = new Sprite.Vector(20, 10);
			// A single click and then a double click, each after a grab, opens a folder.
			for (Sprite.Click click : new Sprite.Click[] { Sprite.Click.SINGLE, Sprite.Click.DOUBLE }) {
				browser.heap.grab(first);
				browser.heap.click(first, click);
			}
			assertEquals(dir.resolve("sub").toFile(), browser.actual());
			browser.heap.grab(first);
			browser.heap.click(first, Sprite.Click.SINGLE);
			browser.heap.focus(true); // as the focus event of the click does
			// After one click the file is drawn in the active foreground.
			assertEquals(browser.context().skin().active().foreground(), colours(browser.heap).get("plan.mss"));
			for (Sprite.Click click : new Sprite.Click[] { Sprite.Click.SINGLE, Sprite.Click.DOUBLE }) {
				browser.heap.grab(first);
				browser.heap.click(first, click);
			}
			// A double click on a file reports it through select instead of opening it.
			assertEquals(dir.resolve("sub").resolve("plan.mss").toFile(), selected[0]);
			browser.up();
			assertEquals(dir.toFile(), browser.actual());
		});
	}
}
