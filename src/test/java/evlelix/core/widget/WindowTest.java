package evlelix.core.widget;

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
}
