/*
 * Lays out cells and a spanning block in a grid of pixel, weighted and zero-size tracks, and
 * checks where they land at two widths.
 */
package evlelix.core.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class GridTest {

	private static String place(Sprite sprite) {
		return sprite.x() + "," + sprite.y() + " " + sprite.width() + "x" + sprite.height();
	}

	@Test
	public void cellsArePlacedByPixelsWeightsAndSpans() {
		Sprite.Context root = new Sprite.Context((Form) null);
		// Positive sizes are pixels, negative ones are weights that share the rest, and 0
		// collapses a track. At 240 wide, 240 - 40 = 200 splits 1:3 into 50 and 150. The rows
		// split 95 into 47 and 48.
		Grid grid = new Grid(root, Grid.array(10, -1, 20, 0, -3, 10), Grid.array(5, -1, -1, 5));
		Panel weighted = new Panel(grid.cell(1, 1));
		Panel collapsed = new Panel(grid.cell(3, 2));
		Panel heavier = new Panel(grid.cell(4, 2));
		Panel span = new Panel(grid.grid(0, 1, 6, 2));
		grid.move(0, 0, 240, 105);
		assertEquals("10,5 50x47", place(weighted));
		assertEquals("80,52 0x48", place(collapsed));
		assertEquals("80,52 150x48", place(heavier));
		assertEquals("0,5 240x95", place(span));
		grid.move(0, 0, 440, 105);
		assertEquals("130,52 300x48", place(heavier));
	}
}
