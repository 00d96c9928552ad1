package evlelix.core.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class ClipboardTest {

	@Test
	public void stringRoundTripAndNoStringWhenAnImageIsHeld() {
		Clipboard.string("hello \u00e1rv\u00edz");
		assertEquals("hello \u00e1rv\u00edz", Clipboard.string());
		Clipboard.bitmap(new Bitmap(4, 4, 0xff0000));
		assertEquals("", Clipboard.string());
	}
}
