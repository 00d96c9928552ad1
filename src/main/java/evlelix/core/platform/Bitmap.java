/*
 * Wraps one BufferedImage built from dimensions, ARGB pixels, class-path resources, byte buffers,
 * streams, or any AWT Image drawn onto an ARGB buffer. Load errors are swallowed and leave the
 * image null. valid(), width(), height(), erase() and canvas() tolerate that, while pixels()
 * returns null and scale() an empty Bitmap. A lazily created sorted map holds string properties,
 * and every constructor sets dpi to zero.
 */
package evlelix.core.platform;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class Bitmap {

	/** Dots per inch. */
	public int dpi;

	/** Image. */
	private BufferedImage bitmap;

	/** Properties. */
	private Map<String, String> properties;

	/**
	* Constructor.
	*/
	protected Bitmap(Image image) {
		dpi = 0;
		// A BufferedImage is kept as is; any other Image is drawn at the origin into a new ARGB
		// buffer; null leaves the bitmap unset.
		if (image != null) {
			if (image instanceof BufferedImage) {
				bitmap = (BufferedImage) image;
			} else {
				bitmap = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = bitmap.createGraphics();
				g.drawImage(image, 0, 0, null);
				g.dispose();
			}
		}
	}

	/**
	* Constructor.
	*/
	public Bitmap() {
		dpi = 0;
	}

	/**
	* Construct from dimensions.
	*/
	public Bitmap(int width, int height) {
		dpi = 0;
		bitmap = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	* Construct bitmap filled with color.
	*/
	public Bitmap(int width, int height, int color) {
		dpi = 0;
		bitmap = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		erase(color);
	}

	/**
	* Constructor.
	*/
	public Bitmap(String resource) {
		dpi = 0;
		try {
			// The path is the RESOURCE property prefix plus the name; a missing resource or read
			// error leaves bitmap null.
			bitmap = ImageIO.read(Thread.currentThread().getContextClassLoader().getResourceAsStream(Utility.property(Utility.Property.RESOURCE)+resource));
		} catch (Exception e) {}
	}

	/**
	* Constructor with scaling.
	*/
	public Bitmap(String resource, double width) {
		dpi = 0;
		try {
			bitmap = ImageIO.read(Thread.currentThread().getContextClassLoader().getResourceAsStream(Utility.property(Utility.Property.RESOURCE)+resource));
			if (bitmap != null) {
				double w = Utility.inch(width);
				int width2 = bitmap.getWidth();
				int height2 = bitmap.getHeight();
				int width3, height3;
				// The shorter side becomes w and the longer keeps the aspect ratio, e.g. 200x400
				// with w of 100 gives 100x200.
				if (width2 <= height2) {
					width3 = (int) w;
					height3 = (int) Math.round(w / width2 * height2);
				} else {
					width3 = (int) Math.round(w / height2 * width2);
					height3 = (int) w;
				}
				Image image = bitmap.getScaledInstance(width3, height3, Image.SCALE_AREA_AVERAGING);
				// getScaledInstance may return a non-buffered image, which is then copied into an
				// ARGB buffer.
				if (image instanceof BufferedImage) {
					bitmap = (BufferedImage) image;
				} else {
					bitmap = new BufferedImage(width3, height3, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = bitmap.createGraphics();
					g.drawImage(image, 0, 0, null);
					g.dispose();
				}
			}
		} catch (Exception e) {}
	}

	/**
	* Constructor.
	*/
	public Bitmap(byte[] buffer) {
		dpi = 0;
		try {
			bitmap = ImageIO.read(new ByteArrayInputStream(buffer));
		} catch (Exception e) {}
	}

	/**
	* Constructor.
	*/
	public Bitmap(InputStream stream) {
		dpi = 0;
		try {
			bitmap = ImageIO.read(stream);
		} catch (Exception e) {}
	}

	/**
	* Construct from pixels.
	*/
	public Bitmap(int[] pixels, int width, int height) {
		dpi = 0;
		// Needs exactly width*height row-major ARGB values; otherwise bitmap stays null and
		// valid() is false.
		if (width > 0 && height > 0 && pixels.length == width * height) {
			bitmap = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			bitmap.setRGB(0, 0, width, height, pixels, 0, width);
		}
	}

	/**
	* Pixels.
	*/
	public int[] pixels() {
		if (valid()) {
			return bitmap.getRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), null, 0, bitmap.getWidth());
		}
		return null;
	}

	/**
	* Scale bitmap.
	*/
	public Bitmap scale(double factor) {
		if (valid()) {
			// Each side is truncated, so factor 0.5 turns 3x5 into 1x2.
			return scale((int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor));
		}
		return new Bitmap();
	}

	/**
	* Scale bitmap.
	*/
	public Bitmap scale(int width, int height) {
		if (valid()) {
			return new Bitmap(bitmap.getScaledInstance(width, height, Image.SCALE_AREA_AVERAGING));
		}
		return new Bitmap();
	}

	/**
	* Width.
	*/
	public double width() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	/**
	* Height.
	*/
	public double height() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	/**
	* Check if bitmap is not null and has non empty dimensions.
	*/
	public boolean valid() {
		return bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 ? false : true;
	}

	/**
	* Check if bitmap has an alpha channel.
	*/
	public boolean transparet() {
		return bitmap.getColorModel().hasAlpha();
	}

	/**
	* Erase image.
	*/
	public void erase() {
		erase(0);
	}

	/**
	* Erase image.
	*/
	public void erase(int color) {
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// One array of width*height copies of color is written in a single setRGB call;
			// erase() passes 0, transparent black.
			int[] pixels = new int[w * h];
			for (int i = pixels.length - 1; i >= 0; i--) {
				pixels[i] = color;
			}
			bitmap.setRGB(0, 0, w, h, pixels, 0, w);
		}
	}

	/**
	* Canvas.
	*/
	public Canvas canvas() {
		// Each call wraps a new Graphics2D of this image.
		return bitmap == null ? null : new Canvas(bitmap.createGraphics(), true, true);
	}

	/**
	* Bitmap.
	*/
	public BufferedImage bitmap() {
		return bitmap;
	}

	/**
	* Set image property.
	*/
	public void property(String name, String value) {
		// Until a first property is set, properties() returns null; a repeated name overwrites its
		// value.
		if (properties == null) {
			properties = new TreeMap<>();
		}
		properties.put(name, value);
	}

	/**
	* Get property set.
	*/
	public Map<String, String> properties() {
		return properties;
	}
}
