/*
 * Draws backgrounds, frames, gradients, images and centred text symbols into a rectangle through a
 * Canvas, and keeps a named registry of prototypes that build such boxes for a Brush. Static
 * factories return anonymous subclasses that capture their colours or bitmaps and paint on each
 * draw call. build(key, brush) looks up a prototype by name, or through one alias step, and asks
 * it for a Box. Image prototypes store what they build in one shared static cache under
 * per-instance keys. reset() empties only that cache, so later builds recreate their boxes.
 */
package evlelix.core.widget.skin;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.util.Rectangle;
import evlelix.core.widget.Sprite;

import java.util.HashMap;

/**
 * Osnovni gradnik (box), ki nariše ozadje, okvir, ikono ali simbol v podan
 * pravokotnik. Prototipi so registrirani po imenu, zgrajeni boxi pa se hranijo v
 * skupnem predpomnilniku.
 * 
 */
public abstract class Box {

	/**
	 * Only built boxes are dropped; registered prototypes and aliases stay, so the next build of
	 * any image prototype repaints and recaches its bitmaps.
	 */
	public static void reset() {
		boxez.clear();
	}

	/**
	 * Unpacks the rectangle's fields into the abstract overload, which every subclass implements.
	 */
	public void draw(Canvas canvas, Rectangle frame) {
		this.draw(canvas, frame.x, frame.y, frame.width, frame.height);
	}

	public abstract void draw(Canvas canvas, double x, double y, double width, double height);

	/**
	 * Privzeto ne določi širine.
	 * 
	 * @return int širina
	 */
	public int width() {
		// A result of 0 means no preferred size; only the boxes from icon(BitmapSet, int, int,
		// double) report a real width and height.
		return 0;
	}

	/**
	 * Privzeto ne določi višine.
	 * 
	 * @return int višina
	 */
	public int height() {
		return 0;
	}

	/**
	 * Privzeto ne naredi ničesar.
	 * 
	 */
	public void update() {
	}

	public void animate(double time) {
	}

	/**
	 * Privzeto parameter prezre.
	 * 
	 * @param name String
	 * @param value int
	 */
	public void parameter(String name, int value) {
	}

	/**
	 * Ali točka leži znotraj pravokotnika.
	 * 
	 * @param where
	 * @param pos
	 * 
	 * @return boolean true ali ne
	 */
	public boolean hit(Rectangle where, Sprite.Vector pos) {
		// The bounds are half-open: left and top are inclusive, right and bottom exclusive. For
		// left 10 and right 20, x = 10 hits and x = 20 misses, so adjacent rectangles never both
		// claim a point.
		if (where.left() <= pos.x && pos.x < where.right() && where.top() <= pos.y && pos.y < where.bottom()) {
			return true;
		} else {
			return false;
		}
	}

	public static int inch(double size) {
		return Utility.inch(size);
	}

	public static Box empty() {
		// One shared instance that draws nothing and never reports a hit; prototypes return it
		// when their bitmaps are invalid.
		return empty;
	}

	public static Box frame(int mask) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				// Sets the colour with color, not solid as plane does, before drawing the box.
				canvas.color(mask);
				canvas.box(x, y, width, height);
			}
		};
	}

	public static Box solid(Brush brush) {
		return solid(brush.background, brush.frame, brush.shading);
	}

	public static Box solid(int background, int frame, int shading) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				// The stroke of 1 makes the shading box, inset by 1 on every side, sit just inside
				// the frame. For a 100x20 box at (0,0) the frame covers (0,0,100,20) and the
				// shading covers (1,1,98,18). A value of -1 turns a layer off, and shading is
				// drawn only inside the frame branch, so shading is ignored when frame is -1.
				canvas.stroke(1);
				canvas.solid(background);
				canvas.box(x, y, width, height);
				if (frame != -1) {
					canvas.color(frame);
					canvas.box(x, y, width, height);
					if (shading != -1) {
						canvas.color(shading);
						canvas.box(x + 1, y + 1, width - 2, height - 2);
					}
				}
			}
		};
	}

	public static Box plane(int mask) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				canvas.solid(mask);
				canvas.box(x, y, width, height);
			}
		};
	}

	public static Box header(int mask1, int mask2) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				// The gradient runs vertically from mask1 at the top edge to mask2 at the bottom
				// edge, because both points share x.
				canvas.gradient(mask1, x, y, mask2, x, y + height);
				canvas.box(x, y, width, height);
			}
		};
	}

	public static Box header(int mask1, int mask2, int mask3) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				canvas.gradient(mask1, x, y, mask2, x, y + height);
				canvas.box(x, y, width, height);
				canvas.color(mask3);
				// The extra line runs along the last row (y + height - 1). The three-colour footer
				// draws it along the top row instead.
				canvas.line(x, y + height - 1, x + width, y + height - 1);
			}
		};
	}

	public static Box footer(int mask1, int mask2) {
		// With two colours a footer is drawn exactly like a header.
		return header(mask1, mask2);
	}

	public static Box footer(int mask1, int mask2, int mask3) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				canvas.gradient(mask1, x, y, mask2, x, y + height);
				canvas.box(x, y, width, height);
				canvas.color(mask3);
				canvas.line(x, y, x + width, y);
			}
		};
	}

	public static Box icon(String name) {
		return icon(new Bitmap(name), 0);
	}

	public static Box icon(Bitmap image) {
		return icon(image, 0);
	}

	public static Box icon(String name, double transparent, double intensity) {
		// Intensity is capped at 1.0 and lower values pass through unchanged; transparent becomes
		// the margin on every side.
		return icon(new Bitmap(name, intensity < 1 ? intensity : 1.0), transparent);
	}

	/**
	 * Nariše sliko, zamaknjeno za rob na vseh straneh.
	 * 
	 * @param image slika
	 * @param transparent rob okoli slike
	 * 
	 * @return Box rom. škatla box
	 */
	public static Box icon(Bitmap image, double transparent) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				// The margin is subtracted on both sides. A 32x32 area with margin 2 draws the
				// image at (x+2, y+2) with size 28x28.
				canvas.image(image, x + transparent, y + transparent, width - 2 * transparent, height - 2 * transparent);
			}
		};
	}

	public static Box icon(BitmapSet bitmaps, double transparent) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				// The bitmap is chosen by the full drawn width, before the margin is removed, so
				// the set can pick its size variant for the area.
				canvas.image(bitmaps.bitmap(width), x + transparent, y + transparent, width - 2 * transparent, height - 2
						* transparent);
			}
		};
	}

	/**
	 * width and height are only reported as the preferred size; draw still fills whatever area it
	 * is given.
	 */
	public static Box icon(BitmapSet bitmaps, int width, int height, double transparent) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double size1, double size2) {
				canvas.image(bitmaps.bitmap(size1), x + transparent, y + transparent, size1 - 2 * transparent, size2 - 2
						* transparent);
			}

			public int width() {
				return width;
			}

			public int height() {
				return height;
			}
		};
	}

	/**
	 * 
	 * @param content char
	 * @param color int
	 * 
	 * @return Box konkretno Box
	 */
	public static Box symbol(char content, int color) {
		return symbol(Character.toString(content), color);
	}

	public static Box symbol(String content, int color) {
		// Without an explicit border, 2.0 is used.
		return symbol(content, color, 2.0);
	}

	public static Box symbol(char content, int color, double border) {
		return symbol(Character.toString(content), color, border);
	}

	public static Box symbol(String content, int color, double border) {
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double width, double height) {
				// The font is set before the text is measured, so canvas.width uses the new size.
				// Height 30 with border 2 gives 30*0.8 - 4 = 20. The baseline at y + (height +
				// ascent - descent)/2 places the glyph top at y + (height - ascent - descent)/2,
				// which centres the text vertically.
				canvas.font(height * 0.8 - 2.0 * border);
				canvas.color(color);
				canvas.text(content, x + (width - canvas.width(content)) / 2.0, y + (height + canvas.ascent() - canvas.descent())
						/ 2.0);
			}
		};
	}

	/**
	 * Builds a Box for a Brush; prototype() uses its priority to decide whether a new registration
	 * replaces an existing one.
	 */
	public abstract static class Prototype {

		protected int priority;

		public Prototype() {
			priority = 0;
		}

		public Prototype(int priority) {
			this.priority = priority;
		}

		public int priority() {
			return priority;
		}

		public abstract Box build(Brush brush);
	}

	public static class ImagePrototype extends Prototype {

		/**
		 * Static and shared by all instances, so every ImagePrototype gets a distinct cache key:
		 * IMG0, IMG1 and so on.
		 */
		private static int counter = 0;
		private String key;

		private BitmapSet original;

		private int width;
		private int height;
		private int margin;

		public ImagePrototype(String fileName) {
			this(new BitmapSet(fileName), 0, 0, 0);
		}

		public ImagePrototype(String fileName, int margin) {
			this(new BitmapSet(fileName), 0, 0, margin);
		}

		public ImagePrototype(String fileName, int width, int height, int margin) {
			this(new BitmapSet(fileName), width, height, margin);
		}

		public ImagePrototype(Bitmap bitmap) {
			this(new BitmapSet(bitmap), 0, 0, 0);
		}

		public ImagePrototype(Bitmap bitmap, int margin) {
			this(new BitmapSet(bitmap), 0, 0, margin);
		}

		public ImagePrototype(Bitmap bitmap, int width, int height, int margin) {
			this(new BitmapSet(bitmap), width, height, margin);
		}

		public ImagePrototype(BitmapSet bitmaps) {
			this(bitmaps, 0, 0, 0);
		}

		public ImagePrototype(BitmapSet bitmaps, int margin) {
			this(bitmaps, 0, 0, margin);
		}

		public ImagePrototype(BitmapSet bitmaps, int width, int height, int margin) {
			// Valid bitmaps get priority 10 and invalid ones -99. An invalid image registered
			// through prototype() therefore cannot replace a registered valid one, while a valid
			// one replaces it.
			super(bitmaps.valid() ? 10 : -99);
			key = "IMG" + Integer.toString(counter++);

			original = bitmaps;
			this.margin = margin;

			this.width = width;
			this.height = height;
		}

		@Override
		public Box build(Brush brush) {
			// The brush is ignored: the image looks the same under every brush, so each prototype
			// has one cache entry.
			return this.build();
		}

		public Box build() {
			if (original.valid()) {
				// The first call builds the icon and stores it under key; later calls return that
				// same instance until reset().
				Box result = boxez.get(key);
				if (result == null) {
					if (original.valid()) {
						result = icon(original, this.width, this.height, this.margin);
					} else {
						result = empty();
					}
					boxez.put(key, result);
				}
				return result;
			} else {
				// Invalid sets return the shared empty box, which is never cached.
				return empty;
			}
		}
	}

	/**
	 * Sliko pobarva z eno samo barvo in ohrani le njen alfa kanal.
	 * 
	 */
	public static class FlatImagePrototype extends Prototype {

		private static int counter = 1;
		/**
		 * The prefix is fixed at field initialization, so the first instance gets FLT1- and each
		 * later one the next number.
		 */
		private String prefix = "FLT" + Integer.toString(counter++) + "-";
		private BitmapSet original;
		private int width;
		private int height;
		private int margin;

		public FlatImagePrototype(String fileName) {
			this(new BitmapSet(fileName), 0, 0, 0);
		}

		public FlatImagePrototype(String fileName, int margin) {
			this(new BitmapSet(fileName), 0, 0, margin);
		}

		public FlatImagePrototype(String fileName, int width, int height, int margin) {
			this(new BitmapSet(fileName), width, height, margin);
		}

		public FlatImagePrototype(Bitmap bitmap) {
			this(new BitmapSet(bitmap), 0, 0, 0);
		}

		public FlatImagePrototype(Bitmap bitmap, int margin) {
			this(new BitmapSet(bitmap), 0, 0, margin);
		}

		public FlatImagePrototype(Bitmap bitmap, int width, int height, int margin) {
			this(new BitmapSet(bitmap), width, height, margin);
		}

		public FlatImagePrototype(BitmapSet bitmaps) {
			this(bitmaps, 0, 0, 0);
		}

		public FlatImagePrototype(BitmapSet bitmaps, int margin) {
			this(bitmaps, 0, 0, margin);
		}

		public FlatImagePrototype(BitmapSet bitmaps, int width, int height, int margin) {
			super(bitmaps.valid() ? 10 : -99);
			original = bitmaps;
			this.margin = margin;

			this.width = width;
			this.height = height;
		}

		@Override
		public Box build(Brush brush) {
			// Only the brush's foreground colour is used for painting.
			return this.build(brush.foreground());
		}

		private Bitmap paint(Bitmap target, int color) {
			if (target != null && target.valid()) {
				// Each visible pixel keeps its alpha bits and takes the colour's RGB. 0x80123456
				// painted with 0x00FF00 becomes 0x8000FF00. Fully transparent pixels become 0. The
				// colour must have no alpha bits, or the OR would alter alpha; build masks it
				// first.
				int[] pixels = target.pixels();
				int width = (int) target.width();
				int height = (int) target.height();
				for (int i = 0; i < pixels.length; i++) {
					int alpha = pixels[i] & 0xFF000000;
					pixels[i] = alpha == 0 ? 0 : (alpha | color);
				}
				return new Bitmap(pixels, width, height);
			} else {
				// A null or invalid bitmap is returned unchanged, so a missing size in the set
				// stays missing.
				return target;
			}
		}

		public Box build(int color) {
			if (original.valid()) {
				// Alpha is masked off, so colours that differ only in alpha share one key and one
				// box. 0xFF0000 gives key prefix + "16711680".
				int base = color & 0xFFFFFF;
				String key = prefix + Integer.toString(base);
				Box result = boxez.get(key);
				if (result == null) {
					if (original.valid()) {
						// All three sizes are painted, so the new set can still choose by width
						// when drawn.
						result = icon(new BitmapSet(paint(original.small, base), paint(original.medium, base), paint(original.big,
								base)), this.width, this.height, this.margin);
					} else {
						result = empty;
					}
					boxez.put(key, result);
				}
				return result;
			} else {
				return empty;
			}
		}
	}

	public static class ShadeImagePrototype extends Prototype {

		private static int counter = 0;
		private String prefix;

		private BitmapSet dark;
		private BitmapSet light;

		private int width;
		private int height;
		private int margin;

		public ShadeImagePrototype(String dark, String light) {
			this(new BitmapSet(dark), new BitmapSet(light), 0, 0, 0);
		}

		public ShadeImagePrototype(String dark, String light, int margin) {
			this(new BitmapSet(dark), new BitmapSet(light), 0, 0, margin);
		}

		public ShadeImagePrototype(String dark, String light, int width, int height, int margin) {
			this(new BitmapSet(dark), new BitmapSet(light), width, height, margin);
		}

		public ShadeImagePrototype(Bitmap dark, Bitmap light) {
			this(new BitmapSet(dark), new BitmapSet(light), 0, 0, 0);
		}

		public ShadeImagePrototype(Bitmap dark, Bitmap light, int margin) {
			this(new BitmapSet(dark), new BitmapSet(light), 0, 0, margin);
		}

		public ShadeImagePrototype(Bitmap dark, Bitmap light, int width, int height, int margin) {
			this(new BitmapSet(dark), new BitmapSet(light), width, height, margin);
		}

		public ShadeImagePrototype(BitmapSet dark, BitmapSet light) {
			this(dark, light, 0, 0, 0);
		}

		public ShadeImagePrototype(BitmapSet dark, BitmapSet light, int margin) {
			this(dark, light, 0, 0, margin);
		}

		public ShadeImagePrototype(BitmapSet dark, BitmapSet light, int width, int height, int margin) {
			// Priority is 10 only when both sets are valid. If only one is valid, both fields
			// point at it, so build still works with a single image; if neither is valid, build
			// returns empty.
			super(dark.valid() && light.valid() ? 10 : -99);
			if (!dark.valid()) {
				dark = light;
			}
			if (!light.valid()) {
				light = dark;
			}

			this.dark = dark;
			this.light = light;
			this.margin = margin;

			this.width = width;
			this.height = height;

			this.prefix = "SHD" + Integer.toString(counter++) + "-";
		}

		@Override
		public Box build(Brush brush) {
			// The brush's background decides which image variant is shown.
			return this.build(brush.background());
		}

		public Box build(int color) {
			if (dark.valid() && light.valid()) {
				// The key uses the full colour, alpha bits included, since it is not masked here.
				String key = prefix + Integer.toString(color);
				Box result = boxez.get(key);
				if (result == null) {
					int red = (color >> 16) & 0xFF;
					int green = (color >> 8) & 0xFF;
					int blue = color & 0xFF;

					// svetlost ozadja; na temnem ozadju uporabimo svetlo sliko
					boolean bright = 0X8000 > (77 * red + 151 * green + 28 * blue);
					// The variant entry holds one icon per image, shared by every colour on the
					// same side of the threshold. The per-colour key is then pointed at it, so a
					// repeated colour needs a single lookup.
					String variant = prefix + (bright ? "dark" : "light");
					result = boxez.get(variant);
					if (result == null) {
						if (bright) {
							result = icon(light, this.width, this.height, this.margin);
						} else {
							result = icon(dark, this.width, this.height, this.margin);
						}
						boxez.put(variant, result);
					}
					boxez.put(key, result);
				}
				return result;
			} else {
				return empty;
			}
		}
	}

	/**
	 * Rdeči, zeleni in modri kanal slike preslika vsakega v svojo barvo
	 * (ospredje, ozadje, gradient) in jih sešteje.
	 * 
	 */
	public static class Mask3ChannelImagePrototype extends Prototype {

		/**
		 * Nothing here is cached: every build paints three new bitmaps and creates a new Box.
		 */
		private BitmapSet original;

		private int width;
		private int height;
		private int margin;

		public Mask3ChannelImagePrototype(String name) {
			this(new BitmapSet(name), 0, 0, 0);
		}

		public Mask3ChannelImagePrototype(String name, int margin) {
			this(new BitmapSet(name), 0, 0, margin);
		}

		public Mask3ChannelImagePrototype(String name, int width, int height, int margin) {
			this(new BitmapSet(name), width, height, margin);
		}

		public Mask3ChannelImagePrototype(Bitmap bitmap) {
			this(new BitmapSet(bitmap), 0, 0, 0);
		}

		public Mask3ChannelImagePrototype(Bitmap bitmap, int margin) {
			this(new BitmapSet(bitmap), 0, 0, margin);
		}

		public Mask3ChannelImagePrototype(Bitmap bitmap, int width, int height, int margin) {
			this(new BitmapSet(bitmap), width, height, margin);
		}

		public Mask3ChannelImagePrototype(BitmapSet bitmaps) {
			this(bitmaps, 0, 0, 0);
		}

		public Mask3ChannelImagePrototype(BitmapSet bitmaps, int margin) {
			this(bitmaps, 0, 0, margin);
		}

		public Mask3ChannelImagePrototype(BitmapSet bitmaps, int width, int height, int margin) {
			super(bitmaps.valid() ? 10 : -99);

			original = bitmaps;
			this.margin = margin;

			this.width = width;
			this.height = height;
		}

		// podrazredi lahko barve kanalov prilagodijo
		public int red(int basic) {
			return basic;
		}

		public int green(int basic) {
			return basic;
		}

		public int blue(int basic) {
			return basic;
		}

		public Box build(Brush pilot) {
			return build(pilot.foreground(), pilot.background(), pilot.gradient());
		}

		public Box build(Brush pilot, int background, int gradient) {
			return this.build(pilot.foreground(), background, gradient);
		}

		public Box build(int foreground, int background, int gradient) {
			if (original.valid()) {
				// Alpha bits are dropped, so the channel colours affect only RGB.
				int red = red(foreground) & 0xFFFFFF;
				int green = green(background) & 0xFFFFFF;
				int blue = blue(gradient) & 0xFFFFFF;
				return icon(new BitmapSet(paint(original.small, red, green, blue), paint(original.medium, red, green, blue), paint(
						original.big, red, green, blue)), this.width, this.height, this.margin);
			} else {
				return empty;
			}
		}

		private Bitmap paint(Bitmap target, int foreground, int background, int gradient) {
			int FR = (foreground >> 16) & 0xFF;
			int BR = (background >> 16) & 0xFF;
			int GR = (gradient >> 16) & 0xFF;
			int FG = (foreground >> 8) & 0xFF;
			int BG = (background >> 8) & 0xFF;
			int GG = (gradient >> 8) & 0xFF;
			int FB = foreground & 0xFF;
			int BB = background & 0xFF;
			int GB = gradient & 0xFF;
			if (target != null && target.valid()) {
				int[] pixels = target.pixels();
				int width = (int) target.width();
				int height = (int) target.height();
				for (int i = 0; i < pixels.length; i++) {
					int alpha = pixels[i] & 0xFF000000;
					// Fully transparent pixels are left as they are, unlike in FlatImagePrototype,
					// which zeroes them.
					if (alpha != 0) {
						int red = (pixels[i] >> 16) & 0xFF;
						int green = (pixels[i] >> 8) & 0xFF;
						int blue = pixels[i] & 0xFF;
						// The source red channel weights the foreground, green the background and
						// blue the gradient, and the shift by 8 divides by 256. A pure red pixel
						// (255,0,0) with a foreground red of 255 gives 65025 >> 8 = 254.
						int newRed = (FR * red + BR * green + GR * blue) >> 8;
						int newGreen = (FG * red + BG * green + GG * blue) >> 8;
						int newBlue = (FB * red + BB * green + GB * blue) >> 8;
						// Sums can exceed 255. A white pixel with all three colours white gives 3
						// * 65025 >> 8 = 762, which is clamped to 255.
						if (newRed > 0XFF) {
							newRed = 0XFF;
						}
						if (newGreen > 0XFF) {
							newGreen = 0XFF;
						}
						if (newBlue > 0XFF) {
							newBlue = 0XFF;
						}
						pixels[i] = alpha | (newRed << 16) | (newGreen << 8) | newBlue;
					}
				}
				return new Bitmap(pixels, width, height);
			} else {
				return target;
			}
		}
	}

	private static HashMap<String, Prototype> prototypez = new HashMap<>();
	/**
	 * Only one alias step is resolved, and a prototype registered under the name itself takes
	 * precedence over an alias.
	 */
	private static HashMap<String, String> aliasez = new HashMap<>();
	/**
	 * One cache shared by every image prototype type; the IMG, FLT and SHD prefixes keep their
	 * keys apart.
	 */
	private static HashMap<String, Box> boxez = new HashMap<>();
	private static Box empty = new Box() {
		@Override
		public void draw(Canvas canvas, double x, double y, double width, double height) {

		}

		@Override
		public boolean hit(Rectangle where, Sprite.Vector pos) {
			return false;
		}
	};

	/**
	 * The first registration wins regardless of priority, so it only supplies a default for a name
	 * that has none.
	 */
	protected static void initialize(String name, Prototype prototype) {
		if (!prototypez.containsKey(name)) {
			prototypez.put(name, prototype);
		}
	}

	public static void prototype(String name, Prototype prototype) {
		Prototype still = prototypez.get(name);
		// An equal or higher priority replaces the existing one, so with equal priorities the
		// later registration wins. A registered 10 keeps its place against a new -99.
		if (still == null || still.priority() <= prototype.priority()) {
			prototypez.put(name, prototype);
		}
	}

	public static void alias(String name, String other) {
		aliasez.put(name, other);
	}

	public static Box build(String key, Brush brush) {
		return build(key, brush, null);
	}

	/**
	 * Returns alternate, which may be null as in the two-argument form, when neither the name nor
	 * its alias has a prototype.
	 */
	public static Box build(String key, Brush brush, Box alternate) {
		Prototype prototype = prototypez.get(key);
		if (prototype == null) {
			String name = aliasez.get(key);
			if (name != null) {
				prototype = prototypez.get(name);
			}
		}
		return prototype == null ? alternate : prototype.build(brush);
	}

}
