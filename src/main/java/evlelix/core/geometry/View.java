package evlelix.core.geometry;

import evlelix.core.platform.Utility;

import java.util.ArrayList;
import java.util.List;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.floor;

/**
 * The View class defines a window used to view a drawing on the screen.
 * Basically, a view is just a 2D translation, thus it contains at most an (x,
 * y) decentering coordinates (an offset stored as a Vertex object) and a zoom
 * factor scaling down the drawing (a "meter" or one unit in the drawing being
 * equal to "zoom" pixels on the screen.)
 */
public class View {

    /**
     * Default grid precision.
     */
    public static final double GRID = 0.0001;

    /**
     * The zoom parameter associated with current view. This number represents
     * how many pixels an imaginary drawing unit occupies on the output device.
     */
    public double zoom;

    /**
     * Horizontal/vertical translation stored as a Vertex object, in pixels.
     */
    public Vertex offset;

    /**
     * Frame scaling parameter.
     */
    public double scale;

    /**
     * Precision parameter, in pixels; divided by the zoom it gives the
     * precision in drawing units.
     */
    public double latitude;

    /**
     * The knob parameter.
     */
    public double knob;

    /**
     * The logical grid size in meters.
     */
    public double grid;

    /**
     * A "fixing point" used for absolute movements.
     */
    private Vertex anchor;

    public enum Axis {

        X,
        Y
    }

    public View(double width, double height, double zoomFactor) {
        offset = new Vertex(width / 2, height / 2);
        zoom = zoomFactor;
        scale = 1;
        latitude = 4.0;
        knob = 5.0;
        grid = 0;
        anchor = new Vertex();
    }

    public View() {
        this(0, 0, 1);
    }

    public View(View view) {
        this.zoom = view.zoom;
        this.offset = new Vertex(view.offset);
        this.latitude = view.latitude;
        this.grid = view.grid;
        this.knob = view.knob;
        this.anchor = view.anchor;
    }

    public void fit(double width, double height, Bounds bounds) {
        fit(width, height, bounds, 8.0);
    }

    public void fit(double width, double height, Bounds bounds, double v) {
        if (bounds.defined()) {
            Vertex wide = bounds.wide();
            double zoom1, zoom2;
            if (v < 0) {
                v = 0;
            }
            // A margin below 1 is a fraction of the extent, otherwise a pixel count: for width 800
            // and extent 100, v=0.1 gives 800/110 ≈ 7.27 and v=8 gives 792/100 = 7.92.
            if (v < 1) // relative margins
            {
                zoom1 = wide.x < 1e-10 ? 0 : width / (wide.x * (1 + v));
                zoom2 = wide.y < 1e-10 ? 0 : height / (wide.y * (1 + v));
            } else // pixels margins
            {
                zoom1 = wide.x < 1e-10 ? 0 : (width - v) / wide.x;
                zoom2 = wide.y < 1e-10 ? 0 : (height - v) / wide.y;
            }
            // Picks the smaller usable zoom so both axes fit; an axis under 1e-10 wide gives 0 and
            // is ignored, and if both are ignored the zoom falls back to 1.
            zoom = zoom1 > 1e-10 && (zoom1 < zoom2 || zoom2 < 1e-10) ? zoom1 : zoom2;
            if (zoom < 1e-10) {
                zoom = 1;
            }
            offset.x = width / 2 - bounds.middle().x * zoom;
            // offset.y is kept negated, so this puts the middle of the bounds at pixel y =
            // height/2.
            offset.y = -height / 2 - bounds.middle().y * zoom;
        } else {
            // With no bounds, drawing origin (0, 0) maps to the screen centre and the zoom is left
            // as it was.
            offset = new Vertex(+width / 2, -height / 2);
        }
    }

    /**
     * Returns a new view in which the drawing point under pixel v stays under v, e.g. factor 2
     * doubles the zoom around the cursor; this view is not changed.
     */
    public View zooming(Vertex v, double factor) {

        // Calculate the absolute coordinate on the unzoomed frame...
        View result = new View();
        double mx = (v.x - offset.x) / zoom;
        double my = (-offset.y - v.y) / zoom;
        result.zoom = zoom * factor;
        result.offset = new Vertex(
                v.x - mx * result.zoom,
                -v.y - my * result.zoom);
        result.latitude = latitude;
        result.grid = grid;
        result.knob = knob;
        result.anchor = anchor;
        return result;
    }

    public void pan(Vertex delta) {
        offset.x += delta.x;
        // Subtracted because offset.y is stored negated.
        offset.y -= delta.y;
    }

    /**
     * Records offset minus start point so that move(q) sets offset to its value here shifted by q
     * - v; each further move adds its argument again.
     */
    public void anchor(Vertex v) {
        anchor.x = offset.x - v.x;
        anchor.y = offset.y + v.y;
    }

    public void move(Vertex v) {
        anchor.x += v.x;
        anchor.y -= v.y;
        offset.x = anchor.x;
        offset.y = anchor.y;
    }

    public Vertex pixel(Vertex v) {
        Vertex nv = new Vertex(
                v.x * zoom + offset.x,
                -v.y * zoom - offset.y);
        nv.u = v.u;
        nv.v = v.v;
        return nv;
    }

    public Vertex pixel(double x, double y) {
        return new Vertex(x * zoom + offset.x, -y * zoom - offset.y);
    }

    // Converts the vertices of a polygon to screen pixels, snapping each point
    // to the neighbouring pixel that best keeps the angle of the original
    // segment, and dropping points within two pixels of the last kept one.
    // Returns absolute screen coordinates.
    public List<Vertex> smooth(List<Vertex> vertices) {
        // Short lists and sub-pixel mode get plain conversion with no snapping or dropping.
        if (vertices.size() < 3 || Utility.flag(Utility.Flag.SUBPIXEL)) {
            return pixel(vertices);
        }
        Vertex bv = null;
        Vertex eNew = null;
        List<Vertex> pixels = new ArrayList<>();
        for (var vertex : vertices) {

            // Screen coordinates of the vertex
            Vertex eNow = pixel(vertex);

            // Initialization section; simply keep the first point and continue.
            if (eNew == null) {
                // The first point is kept unsnapped.
                pixels.add(eNow);
                eNew = eNow;
                bv = vertex;
                continue;
            }
            // Snap to the pixel grid.
            eNow.x = floor(eNow.x);
            eNow.y = floor(eNow.y);

            // Angle of the original segment, in screen orientation
            double angle = 2.0 * PI - Vertex.angle(bv, vertex);

            // Try the snapped pixel and its right, lower and diagonal neighbours
            Vertex ixy = eNow;
            // The snapped pixel itself is the first candidate, so a neighbour replaces it only if
            // it matches the angle strictly better.
            double dopt = abs(angle - Vertex.angle(eNew, eNow));
            // The 1.1 bound runs dx and dy over exactly 0 and 1.
            for (double dx = 0.0; dx < 1.1; dx += 1.0) {
                for (double dy = 0.0; dy < 1.1; dy += 1.0) {
                    if (dx != 0.0 || dy != 0.0) {
                        Vertex n = new Vertex(floor(eNow.x + dx), floor(eNow.y + dy));
                        double d = abs(angle - Vertex.angle(eNew, n));
                        if (d < dopt) {
                            ixy = n;
                            dopt = d;
                        }
                    }
                }
            }

            // Now, if the point is far enough from the last point, output the
            // new angle-tested point...
            if (Vertex.distance(ixy, eNew) > 2.0) {
                pixels.add(ixy);
                eNew = ixy;
                bv = vertex;
            }
        }
        return pixels;
    }

    public List<Vertex> pixel(List<Vertex> vertices) {
        List<Vertex> pixels = new ArrayList<>();
        for (var v : vertices) {
            pixels.add(pixel(v));
        }
        return pixels;
    }

    /**
     * Scales a length only; the offset does not apply.
     */
    public double pixel(double v) {
        return v * zoom;
    }

    public double pixel(double v, Axis axis) {
        return axis == Axis.X ? v * zoom + offset.x : -v * zoom - offset.y;
    }

    public Vertex meter(Vertex v) {
        return new Vertex(
                (v.x - offset.x) / zoom,
                (-offset.y - v.y) / zoom);
    }

    public Vertex meter(double x, double y) {
        return new Vertex((x - offset.x) / zoom,
                (-offset.y - y) / zoom);
    }

    public double meter(double p) {
        return p / zoom;
    }

    public double meter(double p, Axis axis) {
        return axis == Axis.X ? (p - offset.x) / zoom : (-offset.y - p) / zoom;
    }

    public double precision() {
        // E.g. latitude 4 at zoom 20 gives 0.2 drawing units.
        return latitude / zoom;
    }

    public double square() {
        double d = latitude / zoom;
        return d * d;
    }
}
