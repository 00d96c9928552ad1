/*
 * Puts text or an image on the system clipboard through the AWT toolkit, and reads text back from
 * it. Each method swallows any exception, so a missing or busy clipboard leaves nothing set, and
 * reading falls back to an empty string.
 */
package evlelix.core.platform;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
* The system clipboard.
*/
public class Clipboard {

	/**
	* Put a text on the clipboard.
	*/
	public static void string(String value) {
		try {
			// No clipboard owner is passed, so nothing is told when the contents are replaced.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(value), null);
		} catch (Exception e) {}
	}

	/**
	* Text on the clipboard, empty if there is none.
	*/
	public static String string() {
		try {
			Object value = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			// Text read with the string flavor is cast directly, and a null result falls through
			// to the empty string.
			if (value != null) return (String) value;
		} catch (Exception e) {}
		return "";
	}

	/**
	* Put an image on the clipboard.
	*/
	public static void bitmap(Bitmap bitmap) {
		// The image is taken once here, and the anonymous Transferable hands out that same object
		// for every request.
		final Image image = bitmap.bitmap();
		try {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { DataFlavor.imageFlavor };
				}
				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return DataFlavor.imageFlavor.equals(flavor);
				}
				@Override
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					// Only the image flavor is offered; any other flavor throws as the
					// Transferable contract requires.
					if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
					return image;
				}
			}, null);
		} catch (Exception e) {}
	}
}
