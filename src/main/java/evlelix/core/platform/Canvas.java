/*
 * Wraps a Java2D Graphics2D with a drawing API that uses double coordinates, integer ARGB colors
 * and a single fill-or-outline mode flag shared by every shape call. Color setters and gradients
 * change that flag. line, polygon, circle, box, path and similar calls then fill or stroke
 * depending on it. Two linked stacks hold state for nesting: clip(x, y, w, h) pushes an
 * intersected clip and clip() pops it. save() pushes fill, color and font, and restore() pops
 * them. Calls should be paired in LIFO order. Font metrics are cached lazily and reset whenever
 * the font changes.
 */
package evlelix.core.platform;

import evlelix.core.svg.Path;
import evlelix.core.util.Rectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

public class Canvas {

	/* Rendering hints. */
	private static RenderingHints pure, normalized;

	/** Default stroke. */
	private static Stroke linestyle = new BasicStroke(1.0f);

	/* Canvas. */
	private Graphics2D graphics;

	/* Clipping. */
	private ClipStack clips;

	/* Stack (for saving stroke and fill). */
	private PenStack pens;

	/** Current filling rule. */
	private boolean fill;

	/* Disposable (graphics is disposed on drop). */
	private boolean disposable;

	/* Current font. */
	private java.awt.Font font;

	/* Current metrics. */
	private FontMetrics metrics;

	/** Translation X. */
	private double translatex;

	/** Translation Y. */
	private double translatey;

	/**
	* Constructor.
	*/
	public Canvas(Graphics2D graphics, boolean autohq) {
		// Canvases made through this constructor are never disposed by drop().
		this(graphics, autohq, false);
	}

	/**
	* Constructor.
	*/
	protected Canvas(Graphics2D graphics, boolean autohq, boolean disposable) {

		// The normalized set uses stroke normalization and bilinear interpolation.
		normalized = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		normalized.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		normalized.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		normalized.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		normalized.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		normalized.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		normalized.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		normalized.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

		// The pure set uses unnormalized strokes, nearest-neighbour image scaling, dithering and
		// the size-fit resolution variant.
		pure = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		pure.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		pure.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		pure.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		pure.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		pure.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		pure.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		pure.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		pure.put(RenderingHints.KEY_RESOLUTION_VARIANT, RenderingHints.VALUE_RESOLUTION_VARIANT_SIZE_FIT);
		pure.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

		this.graphics = graphics;
		translatex = translatey = 0;
		// Color 0 has no alpha bits, so toColor makes it opaque black, and the canvas starts in
		// outline mode.
		color(0);
		graphics.setRenderingHints(autohq ? Canvas.pure : Canvas.normalized);
		graphics.setStroke(linestyle);
		fill = false;
		this.disposable = disposable;
	}

	/**
	* Graphics.
	*/
	public Graphics2D graphics() {
		return graphics;
	}

	/**
	* Drop graphics object (if the canvas is disposable).
	*/
	public void drop() {
		// Only canvases built with disposable true release the graphics. The null check makes a
		// second drop a no-op.
		if (disposable && graphics != null) {
			graphics.dispose();
			graphics = null;
		}
	}

	/**
	* Clip region.
	*/
	public void clip(double x, double y, double w, double h) {
		// The new rectangle is intersected with the rectangle on top of the stack. For example, an
		// existing clip at 0,0,100,100 and a request for 50,50,100,100 gives x2=50, y2=50,
		// w2=100-50=50 and h2=50.
		double x2, y2, w2, h2;
		if (clips == null) {
			x2 = x;
			y2 = y;
			w2 = w;
			h2 = h;
		} else {
			x2 = x > clips.x ? x : clips.x;
			y2 = y > clips.y ? y : clips.y;
			if (x + w < clips.x + clips.w) {
				w2 = x + w - x2;
			} else {
				w2 = clips.x + clips.w - x2;
			}
			if (y + h < clips.y + clips.h) {
				h2 = y + h - y2;
			} else {
				h2 = clips.y + clips.h - y2;
			}
		}
		// The current clip shape is saved before it is replaced, so clip() can put it back
		// exactly. Coordinates are truncated to ints only when applied, while the stack keeps the
		// doubles for later intersections.
		clips = new ClipStack(clips, graphics.getClip(), x2, y2, w2, h2);
		graphics.setClip((int) x2, (int) y2, (int) w2, (int) h2);
	}

	/**
	* Clip.
	*/
	public boolean clip() {
		// Pops one level and restores the clip that was active before the matching push. It
		// returns true while more pushed clips remain, and false once the stack is empty or was
		// already empty.
		if (clips != null) {
			graphics.setClip(clips.region);
			clips = clips.previous;
		}
		return (clips != null);
	}

	/**
	* Save.
	*/
	public void save() {
		// The snapshot holds the fill flag, the graphics color, the font and the cached metrics.
		pens = new PenStack(pens, this);
	}

	/**
	* Restore.
	*/
	public void restore() {
		// Unbalanced restores are ignored once the stack is empty.
		if (pens != null) {
			pens = pens.restore(this);
		}
	}

	/**
	* Set current origin.
	*/
	public void origin(double x, double y) {
		// Graphics2D.translate is cumulative, so only the change is applied. For example,
		// origin(10, 5) followed by origin(30, 5) translates by 20, 0, and the second call leaves
		// the origin at 30, 5.
		graphics.translate(x - translatex, y - translatey);
		translatex = x;
		translatey = y;
	}

	/**
	* Set new font size (font will be same as default font).
	*/
	public void font(double height) {
		// The height is truncated to an int before the font is looked up. Every font setter clears
		// metrics, so the next measurement rebuilds them for the new font.
		graphics.setFont(font = Font.global().font((int) height));
		metrics = null;
	}

	/**
	* Set new font size (font will be same as default bold font).
	*/
	public void bold(double height) {
		graphics.setFont(font = Font.bold().font((int) height));
		metrics = null;
	}

	/**
	* Set new font.
	*/
	public void font(Font font) {
		graphics.setFont(this.font = font.font());
		metrics = null;
	}

	/**
	* Set new font.
	*/
	public void font(Font font, double height) {
		graphics.setFont(this.font = font.font((int) height));
		metrics = null;
	}

	/* Build font metrics. */
	private void fontMetrics() {
		// If no font was ever set, a default 14-unit font is installed first, so measuring never
		// works on a null font.
		if (font == null) {
			font(14.0);
		}
		if (metrics == null) {
			metrics = graphics.getFontMetrics(font);
		}
	}

	/**
	* Get width of the string.
	*/
	public int width(String string) {
		// Null or empty strings return 0 without touching font state.
		if (string == null || string.length() == 0) {
			return 0;
		}
		fontMetrics();
		return metrics.stringWidth(string);
	}

	/**
	* Get ascent.
	*/
	public int ascent() {
		fontMetrics();
		return metrics.getAscent();
	}

	/**
	* Get descent.
	*/
	public int descent() {
		fontMetrics();
		return metrics.getDescent();
	}

	/**
	* Give color transparency.
	*/
	public static int alpha(int colorrgb, double alpha) {
		// Alpha is clamped to 0..1 first.
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 1) {
			alpha = 1;
		}
		// to avoid conflict with 0x00FFFFFF we set at least one bit in alpha
		int a = (int) Math.round(alpha * 255);
		if (a == 0) {
			a = 1;
		}
		// For example, alpha(0xFF0000, 0.5) gives a = round(127.5) = 128, so the result is
		// 0x80FF0000. That value is negative as an int, so toColor treats it as translucent.
		return colorrgb | (a << 24);
	}

	/**
	* Get color object by rgb.
	*/
	protected static Color toColor(int rgb) {
		// A value with any bit above the low 24 set is read as ARGB. A plain 0xRRGGBB value is
		// treated as opaque.
		return new Color(rgb, rgb < 0 || rgb > 0x00FFFFFF);
	}

	/**
	* Set new color.
	*/
	public void color(int rgb) {
		// setColor replaces any gradient paint as well, and switches shapes to outline mode.
		graphics.setColor(toColor(rgb));
		fill = false;
	}

	/**
	* Set new color (with fill).
	*/
	public void solid(int rgb) {
		graphics.setColor(toColor(rgb));
		fill = true;
	}

	/**
	* Set solid.
	*/
	public void solid() {
		// Only the flag changes. The current color or gradient stays in place.
		fill = true;
	}

	/**
	* Set wire.
	*/
	public void frame() {
		fill = false;
	}

	/**
	* Line style.
	*/
	public enum Style {ROUND, SQUARE, BUTT};

	/**
	* Set stroke.
	*/
	public void stroke(double weight) {
		stroke(weight, Style.ROUND, null, 0);
	}

	/**
	* Set stroke.
	*/
	public void stroke(double weight, Style style) {
		stroke(weight, style, null, 0);
	}

	/**
	* Set stroke.
	*/
	public void stroke(double weight, Style style, float dashes[], double phase) {

		// ROUND, and any other value reaching the default branch, uses round joins and caps.
		// SQUARE and BUTT use miter joins.
		int joinstyle, capstyle;
		switch (style) {
			case SQUARE:
				joinstyle = BasicStroke.JOIN_MITER;
				capstyle = BasicStroke.CAP_SQUARE;
			break;
			case BUTT:
				joinstyle = BasicStroke.JOIN_MITER;
				capstyle = BasicStroke.CAP_BUTT;
			break;
			default:
				joinstyle = BasicStroke.JOIN_ROUND;
				capstyle = BasicStroke.CAP_ROUND;
			break;
		}

		// Weights below 1.0 are raised to 1.0, and the miter limit is fixed at 8. Dashes and phase
		// are used only when a dash array is given.
		graphics.setStroke(
			dashes == null
			? (new BasicStroke((float) (weight < 1.0 ? 1.0 : weight), capstyle, joinstyle, 8.0f))
			: (new BasicStroke((float) (weight < 1.0 ? 1.0 : weight), capstyle, joinstyle, 8.0f, dashes, (float) phase)));

	}

	/**
	* Gradient type.
	*/
	public enum Gradient {SINGLE, REPEAT, REFLECT};

	/**
	* Set new gradient.
	*/
	public void gradient(int color1, double x1, double y1, int color2, double x2, double y2) {
		// Defaults to SINGLE mode.
		gradient(color1, x1, y1, color2, x2, y2, Gradient.SINGLE);
	}

	/**
	* Set new gradient.
	*/
	public void gradient(int color1, double x1, double y1, int color2, double x2, double y2, Gradient mode) {
		// TODO^ Gradient.SINGLE, Gradient.REPEAT, Gradient.REFLECT
		graphics.setPaint(new GradientPaint((float) x1, (float) y1, toColor(color1), (float) x2, (float) y2, toColor(color2)));
		// A gradient always turns on fill mode. It stays the paint until a color setter replaces
		// it.
		fill = true;
	}

	/**
	* Set new gradient.
	*/
	public void radial(int color1, double x, double y, int color2, double radius) {
		// Defaults to SINGLE mode.
		radial(color1, x, y, color2, radius, Gradient.SINGLE);
	}

	/**
	* Set new gradient.
	*/
	public void radial(int color1, double x, double y, int color2, double radius, Gradient mode) {
		// TODO^ Gradient.SINGLE, Gradient.REPEAT, Gradient.REFLECT
		float points[] = {0.0f, 1.0f};
		Color colors[] = {toColor(color1), toColor(color2)};
		// The paint runs from color1 at the center (fraction 0) to color2 at the given radius
		// (fraction 1).
		graphics.setPaint(new RadialGradientPaint((float) x, (float) y, (float) radius, points, colors));
		fill = true;
	}

	/**
	* Draw line.
	*/
	public void line(double x1, double y1, double x2, double y2) {
		// Endpoints are truncated toward zero, not rounded.
		graphics.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
	}

	/* Draw shape. */
	private void line(double xs[], double ys[], boolean polygon, int first, int last) {

		// Invalid input draws nothing. This includes arrays of unequal length, fewer than two
		// points, or a range where first is not strictly below last. For example, first=2, last=2
		// is skipped, while first=0, last=1 draws one segment.
		if (xs.length > 1 && xs.length == ys.length && first >= 0 && last < xs.length && first < last) {

			Path2D shape = new Path2D.Double();
			shape.moveTo(xs[first], ys[first]);

			for (int i = first + 1; i <= last; i++) {
				shape.lineTo(xs[i], ys[i]);
			}

			// Only polygons obey fill mode. Open polylines are always stroked.
			if (polygon) {

				shape.closePath();
				if (fill) {
					graphics.fill(shape);
				} else {
					graphics.draw(shape);
				}

			} else {
				graphics.draw(shape);
			}
		}
	}

	/**
	* Draw line.
	*/
	public void line(double xs[], double ys[]) {
		// Draws the whole array as an open polyline.
		line(xs, ys, false, 0, xs.length - 1);
	}

	/**
	* Draw partial line.
	*/
	public void line(double xs[], double ys[], int first, int last) {
		line(xs, ys, false, first, last);
	}

	/**
	* Draw polygon.
	*/
	public void polygon(double xs[], double ys[]) {
		// The last point is joined back to the first.
		line(xs, ys, true, 0, xs.length - 1);
	}

	/**
	* Draw partial polygon.
	*/
	public void polygon(double xs[], double ys[], int first, int last) {
		line(xs, ys, true, first, last);
	}

	/**
	* Draw path.
	*/
	public void path(Path path, double x, double y, double scale) {
		path(path, x, y, scale, scale, 0);
	}

	/**
	* Draw path.
	*/
	public void path(Path path, double x, double y, double scale, double angle) {
		path(path, x, y, scale, scale, angle);
	}

	/**
	* Draw path.
	*/
	public void path(Path path, double x, double y, double scaleX, double scaleY, double angle) {
		// Paths whose path() is null are skipped.
		if (path.path() != null) {
			// The transform is saved and restored, so scaling and rotation affect only this path.
			// Rotation is applied after scaling, about the point (x, y), with angle in radians.
			AffineTransform tr = graphics.getTransform();
			graphics.translate(x, y);
			graphics.scale(scaleX, scaleY);
			graphics.rotate(angle);
			// Open paths are stroked even in fill mode.
			if (path.closed() && fill) {
				graphics.fill(path.path());
			} else {
				graphics.draw(path.path());
			}
			graphics.setTransform(tr);
		}
	}

	/**
	* Draw path.
	*/
	public void path2(Path path, double x, double y, double scaleX, double scaleY, double shift) {
		if (path.path() != null) {
			AffineTransform tr = graphics.getTransform();
			graphics.translate(x, y);
			graphics.scale(scaleX, scaleY);
			// The shift is applied after scaling, so it is in path units. For example, shift 10
			// with scaleY 2 moves the path 20 units down.
			graphics.translate(0, shift);
			if (path.closed() && fill) {
				graphics.fill(path.path());
			} else {
				graphics.draw(path.path());
			}
			graphics.setTransform(tr);
		}
	}


	/**
	* Draw circle.
	*/
	public void circle(double x, double y, double cx, double cy, double radius, double xscale, double yscale, double angle) {

		// cx and cy are measured in the translated, scaled and rotated space whose origin is (x,
		// y).
		AffineTransform tr = graphics.getTransform();

		graphics.translate(x, y);
		graphics.scale(xscale, yscale);
		graphics.rotate(angle);

		// The diameter is truncated, while the corner is rounded. For example, radius 2.6 gives
		// r=5 and a corner at cx-3, cy-3.
		int r = (int) (radius + radius);
		if (fill) {
			graphics.fillOval((int) (Math.round(cx - radius)), (int) (Math.round(cy - radius)), r, r);
		} else {
			graphics.drawOval((int) (Math.round(cx - radius)), (int) (Math.round(cy - radius)), r, r);
		}

		graphics.setTransform(tr);
	}

	/**
	* Draw circle.
	*/
	public void circle(double x, double y, double radius) {
		// Doubling the rounded radius keeps r even, so r / 2 is exact. For example, radius 2.6
		// gives r=6 and a bounding box starting at x-3, y-3.
		int r = (int) Math.round(radius);
		r = r + r;
		if (fill) {
			graphics.fillOval((int) (Math.round(x - r / 2)), (int) (Math.round(y - r / 2)), r, r);
		} else {
			graphics.drawOval((int) (Math.round(x - r / 2)), (int) (Math.round(y - r / 2)), r, r);
		}
	}

	/**
	* Draw ellipse.
	*/
	public void ellipse(double x, double y, double xradius, double yradius) {
		// xradius and yradius are half-widths around the center (x, y). Corner and size are each
		// rounded separately.
		if (fill) {
			graphics.fillOval((int) Math.round(x - xradius), (int) Math.round(y - yradius), (int) Math.round(2.0 * xradius), (int) Math.round(2.0 * yradius));
		} else {
			graphics.drawOval((int) Math.round(x - xradius), (int) Math.round(y - yradius), (int) Math.round(2.0 * xradius), (int) Math.round(2.0 * yradius));
		}
	}

	/**
	* Draw arc.
	*/
	public void arc(double x, double y, double radius, double angle1, double angle2) {
		// The radius is rounded, and both angles are converted from radians to whole degrees.
		// drawArc reads the second angle as an extent from the first, counterclockwise on screen.
		// For example, angle1=0 and angle2=PI/2 draws a quarter arc starting at 3 o'clock.
		int r = (int) Math.round(radius);
		r = r * 2;
		graphics.drawArc((int) (Math.round(x - r / 2)), (int) (Math.round(y - r / 2)), r, r, (int) Math.round(angle1 * 180.0 / Math.PI), (int) Math.round(angle2 * 180.0 / Math.PI));
	}

	/**
	* Draw box.
	*/
	public void box(double x, double y, double width, double height) {
		// Negative sizes are normalized to a positive box. For example, box(10, 10, -4, 5) becomes
		// x=6 with width 4.
		if (height < 0) {
			y = y + height;
			height = -height;
		}
		if (width < 0) {
			x = x + width;
			width = -width;
		}
		if (fill) {
			graphics.fillRect((int) Math.round(x), (int) Math.round(y), (int) Math.round(width), (int) Math.round(height));
		} else {
			// drawRect covers width+1 by height+1 pixels, so 1 is subtracted to make the outline
			// cover the same area as fillRect.
			graphics.drawRect((int) Math.round(x), (int) Math.round(y), (int) Math.round(width - 1), (int) Math.round(height - 1));
		}
	}

	/**
	* Draw text.
	*/
	public void text(String text, double x, double y) {
		// (x, y) is the baseline start, truncated to ints.
		graphics.drawString(text, (int) x, (int) y);
	}

	/**
	* Draw text.
	*/
	public void text(String text, double x, double y, double angle) {
		// Angles within 0.001 of zero skip the transform. Rotating by -angle makes a positive
		// angle turn the text counterclockwise on screen.
		if (angle > -0.001 && angle < 0.001) {
			graphics.drawString(text, (int) x, (int) y);
		} else {
			AffineTransform tr = graphics.getTransform();
			graphics.translate(x, y);
			graphics.rotate(-angle);
			graphics.drawString(text, 0, 0);
			graphics.setTransform(tr);
		}
	}

	/**
	* Draw text as frame.
	*/
	public void frame(String text, double x, double y) {
		frame(text, x, y, 0);
	}

	/**
	* Draw text as frame.
	*/
	public void frame(String text, double x, double y, double angle) {
		if (text != null && text.length() > 0) {
			// This ensures a font exists, since TextLayout needs a non-null font.
			fontMetrics();
			// The glyph outline is stroked with the current stroke and never filled, whatever the
			// fill mode.
			Shape outline = (new TextLayout(text, font, graphics.getFontRenderContext())).getOutline(null);
			AffineTransform tr = graphics.getTransform();
			graphics.translate(x, y);
			if (angle <= -0.001 || angle >= 0.001) {
				graphics.rotate(-angle);
			}
			graphics.draw(outline);
			graphics.setTransform(tr);
		}
	}

	/**
	* Render image.
	*/
	public void image(Bitmap bitmap, double left, double top, double width, double height) {

		// Invalid bitmaps are skipped.
		if (!bitmap.valid()) {
			return;
		}

		double xscale = width / bitmap.width();
		double yscale = height / bitmap.height();
		// The smaller scale is used so the whole image fits while keeping its aspect ratio.
		double scale = xscale < yscale ? xscale : yscale;
		double scaledw = Math.round(bitmap.width() * scale);
		double scaledh = Math.round(bitmap.height() * scale);

		// The scaled image is centered in the box. For example, a 400x100 bitmap in a 200x100 box
		// gets scale 0.5, is drawn at 200x50, and is offset 25 down.
		graphics.drawImage(
			bitmap.bitmap(),
			(int) Math.round(left + (width - scaledw) / 2),
			(int) Math.round(top + (height - scaledh) / 2),
			(int) scaledw, (int) scaledh, null);

	}


	/**
	* Render image.
	*/
	public void stretch(Bitmap bitmap, double left, double top, double width, double height) {

		if (!bitmap.valid()) {
			return;
		}

		// The image is stretched to exactly the given size, ignoring aspect ratio.
		graphics.drawImage(
			bitmap.bitmap(),
			(int) Math.round(left),
			(int) Math.round(top),
			(int) Math.round(width),
			(int) Math.round(height), null);
	}

	/**
	* Render part of bitmap to the rectangle.
	*/
	public void texture(Bitmap bitmap, Rectangle view, Rectangle image) {
		if (bitmap.valid()) {
			// Both rectangles are passed as corner pairs, with right and bottom as the second
			// corner. The view is the destination and image is the source area of the bitmap.
			graphics.drawImage(
				bitmap.bitmap(),
				(int) view.left(),
				(int) view.top(),
				(int) view.right(),
				(int) view.bottom(),
				(int) image.left(),
				(int) image.top(),
				(int) image.right(),
				(int) image.bottom(), null);
		}
	}

	/**
	* Restore stack.
	*/
	private static class PenStack {

		/** Previous set. */
		public PenStack previous;

		/** Fill. */
		public boolean fill;

		/** Color. */
		public Color color;

		/** Font. */
		public java.awt.Font font;

		/** Metrics. */
		public FontMetrics metrics;

		/**
		* Save parameters.
		*/
		public PenStack(PenStack previous, Canvas canvas) {
			// Captures the canvas state at the time of save().
			this.previous = previous;
			metrics = canvas.metrics;
			font = canvas.font;
			fill = canvas.fill;
			color = canvas.graphics.getColor();
		}

		/**
		* Restore parameters and return next stack.
		*/
		public PenStack restore(Canvas canvas) {
			// The saved metrics are restored when the font differs or when saved metrics exist.
			// Otherwise the current cache is kept.
			if (canvas.font != font || metrics != null)
				canvas.metrics = metrics;
			canvas.font = font;
			canvas.fill = fill;
			canvas.graphics.setColor(color);
			// Setting the color here also replaces any gradient paint set after the save.
			canvas.graphics.setFont(font);
			return previous;
		}
	}

	/**
	* Class for saving clip regions.
	*/
	private static class ClipStack {

		/** Previous stack. */
		public ClipStack previous;

		/** Clip. */
		public Shape region;

		/** Point. */
		public double x, y, w, h;

		/**
		* Save parameters.
		*/
		public ClipStack(ClipStack previous, Shape region, double x, double y, double w, double h) {
			// region is the clip that was active before the push. x, y, w and h are the
			// intersected rectangle, used by the next push.
			this.previous = previous;
			this.region = region;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
	}
}
