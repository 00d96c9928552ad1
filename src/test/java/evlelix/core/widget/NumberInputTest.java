/*
 * Types into Number inputs on the event thread and checks the value, what the observer is told and
 * what the clipboard holds. Copy and paste go through control with codes 260 and 261 and the
 * second flag set.
 */
package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evlelix.core.physics.Dimension;
import evlelix.core.platform.Clipboard;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class NumberInputTest extends WindowTest {

	@Test
	public void numberTakesATypedNegativeDecimal() throws Exception {
		double[] seen = new double[1];
		SwingUtilities.invokeAndWait(() -> {
			Number number = new Number(window.raster(20, 20, 150, 30), Dimension.decimal, new Number.Observer() {
				public void changed(double value, Dimension dimension) {
					seen[0] = value;
				}
			});
			window.move(0, 0, 800, 600);
			for (char c : "-12.5".toCharArray()) {
				number.lining().typed(c);
			}
			// The minus sign is accepted because the decimal dimension has no lower bound, and the
			// observer sees the finished value.
			assertEquals(-12.5, number.value());
			assertEquals(-12.5, seen[0]);
			number.load(-3);
			assertEquals(-3.0, number.value());
			Clipboard.string("150");
			number.lining().control(261, false, true, false);
			// Pasting 150 from the clipboard reaches the observer.
			assertEquals(150.0, seen[0]);
		});
	}

	@Test
	public void numberCopiesItsSignAndPastesInItsShownUnit() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Number number = new Number(window.raster(20, 20, 150, 30), Dimension.percent);
			window.move(0, 0, 800, 600);
			for (char c : "-12.5".toCharArray()) {
				number.lining().typed(c);
			}
			number.lining().control(260, false, true, false);
			// Copying gives the text as shown, sign included.
			assertEquals("-12.5", Clipboard.string());
			Clipboard.string("50");
			number.lining().control(261, false, true, false);
			// Pasted text is read in the shown unit, so 50 percent is stored as 0.5.
			assertEquals(0.5, number.value(), 1e-9);
		});
	}
}
