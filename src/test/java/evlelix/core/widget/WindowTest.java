package evlelix.core.widget;

import evlelix.core.platform.Canvas;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Test helper: a Form holding a Window, as a caller of the library makes one, for each test.
 */
public abstract class WindowTest {

	Form form;
	Window window;

	@BeforeEach
	public void open() throws Exception {
		// Creating and disposing the Form inside invokeAndWait keeps Swing work on the event
		// thread, and the fields are set before any test runs.
		SwingUtilities.invokeAndWait(() -> {
			form = new Form();
			form.setBounds(0, 0, 800, 600);
			window = new Window(form);
		});
	}

	@AfterEach
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> form.dispose());
	}

	/** The colour each text is drawn in when the sprite paints itself. */
	static Map<String, Integer> colours(Sprite sprite) {
		Map<String, Integer> colours = new HashMap<>();
		// BufferedImage rejects a width or height of zero, so an empty sprite still gets a 1 by 1
		// image.
		BufferedImage image = new BufferedImage(Math.max(1, sprite.width()), Math.max(1, sprite.height()), BufferedImage.TYPE_INT_RGB);
		// Each text is mapped to the colour last set by color or solid. A text drawn twice keeps
		// its last colour.
		sprite.draw(new Canvas(image.createGraphics(), true) {
			int colour;

			@Override
			public void color(int rgb) {
				colour = rgb;
				super.color(rgb);
			}

			@Override
			public void solid(int rgb) {
				colour = rgb;
				super.solid(rgb);
			}

			@Override
			public void text(String text, double x, double y) {
				colours.put(text, colour);
				super.text(text, x, y);
			}
		}, sprite.width(), sprite.height());
		return colours;
	}
}
