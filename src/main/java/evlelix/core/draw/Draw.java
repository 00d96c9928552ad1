/*
 * Renders drawing primitives given in world coordinates onto a platform Canvas, converting
 * positions and lengths through the current View. prepare selects the target: either a supplied
 * canvas used directly, or an offscreen Bitmap that is reused while the size stays the same and
 * later copied out by apply. Every drawing call goes through the active canvas chosen there, so
 * prepare must come first. Line widths, dashes and sizes can be given in pixels, in dots on a
 * 96-per-inch basis scaled by dpi, or in meters scaled by the view zoom.
 */
package evlelix.core.draw;

import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.svg.Sprite;

import java.util.List;

public class Draw {

    public enum Unit {
        PIXEL, DOT, METER
    }

    /**
     * Offscreen target, null when drawing straight onto a caller's canvas.
     */
    private Bitmap buffer;
    private Canvas active; // buffer != null ? buffer.canvas() : canvas
    private View view;
    private double dpi; // controls dots() value
    private int width, height;
    private boolean printing;
    /**
     * Optional background grid painted by grid(), where null skips it.
     */
    public Grid grid;

    public Draw() {
        this(null, Utility.dpi());
    }

    public Draw(double dpi) {
        this(null, dpi);
    }

    public Draw(Grid grid) {
        this(grid, Utility.dpi());
    }

    public Draw(Grid grid, double dpi) {
        this.grid = grid;
        this.dpi = dpi;
        view = new View();
        height = width = 0;
        printing = false;
    }

    public View view() {
        return view;
    }

    /**
     * Swaps in another view and returns the previous one, so the caller can restore it after
     * drawing.
     */
    protected View view(View view) {
        View o = this.view;
        this.view = view;
        return o;
    }

    public boolean printing() {
        return printing;
    }

    protected void printing(boolean value) {
        printing = value;
    }

    /**
     * Draws straight onto the given canvas and discards the buffer; apply relies on the buffer, so
     * it pairs only with the buffered prepare.
     */
    public void prepare(Canvas canvas, int width, int height) {
        this.width = width;
        this.height = height;
        buffer = null;
        active = canvas;
    }

    public void prepare(int width, int height, int clear) {
        // The bitmap is reallocated only on first use or a size change, otherwise it is reused and
        // just erased with the clear colour.
        if (this.width != width || this.height != height || buffer == null) {
            this.width = width;
            this.height = height;
            buffer = new Bitmap(width, height);
        }
        buffer.erase(clear);
        active = buffer.canvas();
    }

    public void grid() {
        if (grid != null) {
            grid.draw(active, view, width, height);
        }
    }

    /**
     * Releases the buffer canvas, copies the buffer onto canvas at full size and clears active, so
     * prepare must run again before any further drawing.
     */
    public void apply(Canvas canvas) {
        active.drop();
        canvas.image(buffer, 0, 0, width, height);
        active = null;
    }

    public Canvas canvas() {
        return active;
    }

    public void font(double size) {
        // The font size scales with zoom and scale, so size is in world units, and the metric
        // methods below divide by the same factors to return world units. For example, size 2 at
        // zoom 10 and scale 1 gives a 20 pixel font.
        active.font((int) (size * view.zoom * view.scale));
    }
    
    public double width(String text) {
        return active.width(text) / view.zoom / view.scale;
    }
    
    public double ascent() {
        return active.ascent() / view.zoom / view.scale;
    }

    public double descent() {
        return active.descent() / view.zoom / view.scale;
    }

    public static int alpha(int color, double alpha) {
        return Canvas.alpha(color, alpha);
    }

    public void color(int color) {
        active.color(color);
    }

    public void textcolor(int color) {
        active.color(color);
    }

    public void solid(int color) {
        active.solid(color);
    }

    public void frame() {
        active.frame();
    }
    
    /**
     * Dots are sized for 96 per inch, so at dpi 192 a value of 3 becomes 6 pixels.
     */
    public double dots(double value) {
        return (value * dpi / 96.0);
    }

    public double convert(Unit to, double value, Unit from) {
        // Converts in two steps through pixels. For example, 10 dots at dpi 192 is 20 pixels,
        // which at zoom 50 is 0.4 meters.
        double pixels; // intermediate
        switch (from) {
            case PIXEL:
                pixels = value;
                break;
            case DOT:
                pixels = (value * dpi / 96.0);
                break;
            case METER:
                pixels = (value * view.zoom);
                break;
            default:
                pixels = value;
                break;
        }        
        switch (to) {
            case PIXEL:
                return pixels;
            case DOT:
                return (pixels * 96.0 / dpi);
            case METER:
                return (pixels / view.zoom);
            default:
                return pixels;
        }

    }

    /**
     * Sets a plain stroke width converted to pixels by the same unit rules as convert, with no
     * minimum and no dash.
     */
    public void stroke(double width, Unit unit) {
        double line;
        switch (unit) {
            case PIXEL:
                line = width;
                break;
            case DOT:
                line = (width * dpi / 96.0);
                break;
            case METER:
                line = (width * view.zoom);
                break;
            default:
                line = width;
        }
        active.stroke(line);
    }

    public void stroke(double width, Unit unit, Canvas.Style style) {
        stroke(width, unit, style, 1.0);
    }

    /**
     * The defaults chain here: minpixels 1 keeps thin world-scale lines at least one pixel wide,
     * and dash 0 gives a solid line.
     */
    public void stroke(double width, Unit unit, Canvas.Style style, double minpixels) {
        stroke(width, unit, style, minpixels, 0.0);
    }

    public void stroke(double width, Unit unit, Canvas.Style style, double minpixels, double dash) {
        double h = dash * view.zoom;
        double line, slot;
        switch (unit) {
            case PIXEL:
                line = width;
                slot = dash;
                break;
            case DOT:
                line = width * dpi / 96.0;
                slot = dash * dpi / 96.0;
                break;
            case METER:
                line = width * view.zoom;
                slot = dash * view.zoom;
                break;
            default:
                line = width;
                slot = dash;
        }
        // Clamp so lines stay visible when zoomed far out. For example, 0.01 m at zoom 20 is 0.2
        // pixels and is raised to minpixels.
        if (line < minpixels) {
            line = minpixels;
        }
        // Dash lengths under two pixels draw a solid stroke. Longer ones pass a one-entry pattern
        // of slot pixels with zero offset, so 0.05 m at zoom 100 gives a 5 pixel pattern.
        if (slot < 2.0) {
            active.stroke(line, style);
        } else {
            float[] shape = new float[1];
            shape[0] = (float) slot;
            active.stroke(line, style, shape, 0.0);
        }
    }

    public void gradient(int color1, int color2, Vertex point1, Vertex point2) {
        // Gradient end points are world positions, converted to pixels before they go to the
        // canvas.
        Vertex p = view.pixel(point1);
        Vertex q = view.pixel(point2);
        active.gradient(color1, p.x, p.y, color2, q.x, q.y);
    }

    public void gradient(int color1, int color2, Vertex point1, Vertex point2, Canvas.Gradient diminish) {
        Vertex p = view.pixel(point1);
        Vertex q = view.pixel(point2);
        active.gradient(color1, p.x, p.y, color2, q.x, q.y, diminish);
    }

    public void line(Line path) {
        Vertex p = view.pixel(path.from);
        Vertex q = view.pixel(path.to);
        active.line(p.x, p.y, q.x, q.y);
    }

    public void line(Vertex one, Vertex two) {
        Vertex p = view.pixel(one);
        Vertex q = view.pixel(two);
        active.line(p.x, p.y, q.x, q.y);
    }

    /**
     * These coordinates are already pixels and bypass the view.
     */
    public void directLine(double x1, double y1, double x2, double y2) {
        active.line(x1, y1, x2, y2);
    }

    public void line(double x1, double y1, double x2, double y2) {
        active.line(view.pixel(x1, View.Axis.X), view.pixel(y1, View.Axis.Y), view.pixel(x2, View.Axis.X), view.pixel(y2, View.Axis.Y));
    }

    public void line(List<Vertex> path) {
        // Paths with fewer than two points draw nothing; the rest are converted point by point
        // into parallel x and y arrays for a single canvas call.
        if (path.size() >= 2) {
            double[] x = new double[path.size()];
            double[] y = new double[path.size()];
            Vertex q;
            for (int i = path.size() - 1; i >= 0; --i) {
                q = view.pixel(path.get(i));
                x[i] = q.x;
                y[i] = q.y;
            }
            active.line(x, y);
        }
    }

    public void line(Vertex[] path) {
        if (path.length >= 2) {
            double[] x = new double[path.length];
            double[] y = new double[path.length];
            Vertex q;
            for (int i = path.length - 1; i >= 0; --i) {
                q = view.pixel(path[i]);
                x[i] = q.x;
                y[i] = q.y;
            }
            active.line(x, y);
        }
    }

    /**
     * Same conversion and two-point minimum as line, but the points go to the canvas polygon call.
     */
    public void polygon(Vertex[] path) {
        if (path.length >= 2) {
            double[] x = new double[path.length];
            double[] y = new double[path.length];
            Vertex q;
            for (int i = path.length - 1; i >= 0; --i) {
                q = view.pixel(path[i]);
                x[i] = q.x;
                y[i] = q.y;
            }
            active.polygon(x, y);
        }
    }

    public void polygon(List<Vertex> path) {
        if (path.size() >= 2) {
            double[] x = new double[path.size()];
            double[] y = new double[path.size()];
            Vertex q;
            for (int i = path.size() - 1; i >= 0; --i) {
                q = view.pixel(path.get(i));
                x[i] = q.x;
                y[i] = q.y;
            }
            active.polygon(x, y);
        }
    }

    public void polygon(double x[], double y[], boolean direct) {
        // When direct is true, x and y are already pixels; otherwise each pair is converted into
        // new arrays and the inputs are left unchanged.
        if (!direct) {
            double[] a = new double[x.length];
            double[] b = new double[x.length];
            for (int i = x.length - 1; i >= 0; --i) {
                a[i] = view.pixel(x[i], View.Axis.X);
                b[i] = view.pixel(y[i], View.Axis.Y);
            }
            active.polygon(a, b);
        } else {
            active.polygon(x, y);
        }

    }

    public void polyline(double x[], double y[], boolean direct) {
        if (!direct) {
            double[] a = new double[x.length];
            double[] b = new double[x.length];
            for (int i = x.length - 1; i >= 0; --i) {
                a[i] = view.pixel(x[i], View.Axis.X);
                b[i] = view.pixel(y[i], View.Axis.Y);
            }
            active.line(a, b);
        } else {
            active.line(x, y);
        }
    }

    /**
     * Returns only one axis of the converted points, so callers build x and y arrays with two
     * calls.
     */
    public double[] transform(Vertex[] path, View.Axis axis) {
        double[] a = new double[path.length];
        for (int i = path.length - 1; i >= 0; --i) {
            if (axis == View.Axis.X) {
                a[i] = view.pixel(path[i].x, View.Axis.X);
            } else {
                a[i] = view.pixel(path[i].y, View.Axis.Y);
            }
        }
        return a;
    }

    public double[] transform(double[] path, View.Axis axis) {
        double[] a = new double[path.length];
        for (int i = path.length - 1; i >= 0; --i) {
            a[i] = view.pixel(path[i], axis);
        }
        return a;
    }

    public void directPolygon(double[] x, double y[]) {
        active.polygon(x, y);
    }

    public void circle(Vertex center, double radius) {
        // The centre goes through the per-axis position mapping, while the radius uses the
        // length-only mapping.
        active.circle(view.pixel(center.x, View.Axis.X), view.pixel(center.y, View.Axis.Y), view.pixel(radius));
    }

    public void circle(double cx, double cy, double radius) {
        active.circle(view.pixel(cx, View.Axis.X), view.pixel(cy, View.Axis.Y), view.pixel(radius));
    }

    public void arc(Vertex center, double radius, double start, double sweep) {
        active.arc(view.pixel(center.x, View.Axis.X), view.pixel(center.y, View.Axis.Y), view.pixel(radius), start, sweep);
    }

    public void arc(double cx, double cy, double radius, double start, double sweep) {
        active.arc(view.pixel(cx, View.Axis.X), view.pixel(cy, View.Axis.Y), view.pixel(radius), start, sweep);
    }

    public void box(Vertex corner, Vertex extent) {
        // Heights are negated, so the box extends from the corner towards decreasing pixel y;
        // image below passes its height unnegated.
        active.box(view.pixel(corner.x, View.Axis.X), view.pixel(corner.y, View.Axis.Y), view.pixel(extent.x), -view.pixel(extent.y));
    }

    public void box(double x, double y, double width, double height) {
        active.box(view.pixel(x, View.Axis.X), view.pixel(y, View.Axis.Y), view.pixel(width), -view.pixel(height));
    }

    public void text(String text, Vertex corner) {
        Vertex p = view.pixel(corner);
        active.text(text, p.x, p.y);
    }

    public void text(String text, Vertex corner, double angle) {
        Vertex p = view.pixel(corner);
        active.text(text, p.x, p.y, angle);
    }

    public void text(String text, double x, double y) {
        active.text(text, view.pixel(x, View.Axis.X), view.pixel(y, View.Axis.Y));
    }

    public void text(String text, double x, double y, double angle) {
        active.text(text, view.pixel(x, View.Axis.X), view.pixel(y, View.Axis.Y), angle);
    }

    public void image(Bitmap image, double x, double  y, double wid, double hit) {
        // The corner is mapped as a position, and wid and hit as lengths.
        active.image(image, view.pixel(x, View.Axis.X), view.pixel(y, View.Axis.Y), view.pixel(wid), view.pixel(hit));
    }

    public void gizmo(Vertex center) {
        gizmo(center, view.knob);
    }

    /**
     * Only the centre is converted, and radius is a pixel side length, so the square keeps its
     * screen size at any zoom; subtracting half of it centres the square.
     */
    public void gizmo(Vertex center, double radius) {
        double r = radius / 2;
        active.box(view.pixel(center.x, View.Axis.X) - r, view.pixel(center.y, View.Axis.Y) - r, radius, radius);
    }

    public void spot(Vertex center) {
        spot(center, view.knob / 2);
    }

    /**
     * The radius here is in pixels, not world units.
     */
    public void spot(Vertex center, double radius) {
        active.circle(view.pixel(center.x, View.Axis.X), view.pixel(center.y, View.Axis.Y), radius);
    }

    public void cross(Vertex pause) {
        // view.knob is used as a pixel length: each arm of the plus reaches half of it from the
        // converted point.
        double radius = view.knob / 2;
        Vertex p = view.pixel(pause);
        active.line(p.x - radius, p.y, p.x + radius, p.y);
        active.line(p.x, p.y - radius, p.x, p.y + radius);
    }

    public void cross(Vertex pause, boolean horizontal) {
        double radius = view.knob / 2;
        Vertex p = view.pixel(pause);
        if (horizontal) {
            active.line(p.x - radius, p.y, p.x + radius, p.y);
        } else {
            active.line(p.x, p.y - radius, p.x, p.y + radius);
        }
    }

    public void cross(Vertex pause, Vertex head, boolean across) {
        Vertex p = view.pixel(pause);
        Vertex q = view.pixel(head);
        // half-knob vector pointing from pause towards head, turned to its normal when across
        Vertex r = new Vertex(new Vertex(q, p.negative()).unit(), view.knob / 2);
        // across turns the stroke perpendicular to the pause-to-head direction; either way the
        // line is knob pixels long and centred on pause.
        if (across) {
            r = r.normal();
        }
        active.line(p.x - r.x, p.y - r.y, p.x + r.x, p.y + r.y);
    }

    public void path(evlelix.core.svg.Path path, Vertex pause) {
        Vertex p = view.pixel(pause);
        // Draws the path at its own size, placed at the converted point.
        path.draw(active, p.x, p.y, 1.0D, 1.0D);
    }

    public void path(evlelix.core.svg.Path path, Vertex pause, double scale) {
        Vertex p = view.pixel(pause);
        // view.pixel(1.0) is pixels per world unit, so the shape scales with zoom. For example,
        // scale 0.5 at 40 pixels per unit draws it at 20 times its own size.
        double s = scale * view.pixel(1.0);
        path.draw(active, p.x, p.y, s, s);
    }

    public void sprite(Sprite sprite, Vertex pause, double scale) {
        // Same zoom-following scale as the scaled path overload, applied to a sprite.
        Vertex p = view.pixel(pause);
        double s = scale * view.pixel(1.0);
        sprite.draw(active, p.x, p.y, s, s);
    }


}
