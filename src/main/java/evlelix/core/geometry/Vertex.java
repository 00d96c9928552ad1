package evlelix.core.geometry;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.floor;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * The Vertex class is the basic building block of graphics. A polygon (whether
 * closed or not) is a vector of vertices with consecutive vertices forming
 * line segments. A vertex also carries (u,v) texturing coordinates used for
 * on-screen rendering.
 * <p>Besides the many "static" methods associated with the Vertex class, a
 * number of instance methods are also available. Most of these are constructors
 * or methods returning other Vertex objects. A  notable exception is the {@link
 * #texture texture} method which can be used to calculate the texturing
 * coordinates (u,v) within the vertex. A few other instance methods, such as
 * {@link #near near}, {@link #zero zero}, or {@link #distance distance},
 * replicate a similar functionality as the static versions but with a more
 * convenient syntax.
 * <p>The geometry methods implemented by the Vertex class operate using an
 * <i>epsilon</i> precision parameter which can be changed by a call to the
 * class {@link Vertex#epsilon} method. The default value is 0.0001.
 */
public class Vertex {

    // Static epsilon precision value
    private static double epsilon = 0.0001;

    // Avoid calculating epsilon^2 multiple times.
    private static double epsilon2 = 1e-08;

    /**
     * Horizontal (x) coordinate in meters.
     */
    public double x;

    /**
     * Vertical (y) coordinate in meters.
     */
    public double y;

    /**
     * Altitude (z) coordinate.
     */
    public double z;

    /**
     * Horizontal (u) texturing coordinate.
     */
    public double u;

    /**
     * Vertical (v) texturing coordinate.
     */
    public double v;

    // Screen parameters identification for last value of u,v calculated. If
    // the current screen parameters do not match, recalculate the u,v. See the
    // texture method below.
    private int cid;

    /**
     * Positioning index of this vertex within a polygon; 0 by default.
     */
    public int index;

    /**
     * Arbitrary data attached to this vertex.
     */
    public Object property;

    public static double epsilon() { return epsilon; }
    public static void epsilon(double epsilon) {
        Vertex.epsilon = epsilon;
        Vertex.epsilon2 = epsilon * epsilon;
    }

    public Vertex() {
        this(0, 0, 0);
    }

    public Vertex(double x, double y) {
        this(x, y, 0);
    }

    public Vertex(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        u = 0;
        v = 0;
        cid = -1;
        index = 0;
    }

    public Vertex(Vertex v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
        this.u = v.u;
        this.v = v.v;
        this.cid = v.cid;
        this.index = v.index;
    }

    public Vertex(Vertex a, Vertex b) {
        this(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public Vertex(Vertex v, double factor) {
        this(factor * v.x, factor * v.y, factor * v.z);
    }

    public static boolean between(double a, double c, double b) {
        if (abs(a - c) < epsilon || abs(b - c) < epsilon) {
            return true;
        }
        if (a < c && c < b || a > c && c > b) {
            return true;
        }
        return false;
    }

    public static boolean near(double a, double b) {
        if (abs(a - b) < epsilon) {
            return true;
        }
        return false;
    }

    public static double round(double a) {
        return floor(a / epsilon + 0.5) * epsilon;
    }

    public static double round(double a, double e) {
        return floor(a / e + 0.5) * e;
    }

    public static boolean zero(double x) {
        if (abs(x) < epsilon) {
            return true;
        }
        return false;
    }

    private static boolean zero2(double x2) {
        if (abs(x2) < epsilon2) {
            return true;
        }
        return false;
    }

    public double length() {
        return sqrt(x * x + y * y);
    }

    public Vertex negative() {
        return new Vertex(-x, -y);
    }

    public Vertex normal() {
        double d = x * x + y * y;
        if (zero2(d)) {
            return new Vertex(0, 1);
        }
        if (near(d, 1)) {

            // Optimization possible since normal is a cross-product vector
            return new Vertex(-y, x);
        }
        d = sqrt(d);
        return new Vertex(-y / d, x / d);
    }

    public Vertex unit() {
        double d = x * x + y * y;
        if (zero2(d)) {
            return new Vertex(0, 1);
        }
        if (near(d, 1)) {
            return this;
        }
        d = sqrt(d);
        return new Vertex(x / d, y / d);
    }

    public boolean zero() {
        return zero2(x * x + y * y);
    }

    public boolean near(Vertex v) {
        return v == this ? true : near(x, v.x) && near(y, v.y);
    }

    public double distance(Vertex v) {
        if (v == this) {
            return 0.0;
        }
        double dx = x - v.x;
        double dy = y - v.y;
        return sqrt(dx * dx + dy * dy);
    }

    public double angle() {
        double l = sqrt(x * x + y * y);
        if (zero(l)) {
            return 0.0;
        }
        double a = asin(y / l);
        if (0 > x) {
            a = PI - a;
        }
        if (a < 0) {
            a += PI + PI;
        }
        return a;
    }

    public Vertex rotate(Vertex center, double angle) {
        double d = distance(center);
        double a = angle + Vertex.angle(center, this);
        return new Vertex(center.x + d * cos(a), center.y + d * sin(a));
    }

    public void texture(int cid, Vertex center, double angle, Vertex scale) {
        if (this.cid != cid) {
            Vertex rv = new Vertex(rotate(center, -angle), center.negative());
            u = rv.x / scale.x;
            v = rv.y / scale.y;
            this.cid = cid;
        }
    }

    public static double distance(Vertex a, Vertex b) {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        return sqrt(dx * dx + dy * dy);
    }

    public static Vertex substract(Vertex a, Vertex b) {
        return new Vertex(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static Vertex polar(double d, double angle) {
        return new Vertex(d * cos(angle), d * sin(angle));
    }

    public static Vertex middle(Vertex a, Vertex b) {
        return middle(a, b, 0.5);
    }

    public static Vertex middle(Vertex a, Vertex b, double fraction) {
        if (fraction < 0.0) {
            fraction = 0;
        }
        if (fraction > 1.0) {
            fraction = 1;
        }
        Vertex v = new Vertex(a.x + (b.x - a.x) * fraction,
                a.y + (b.y - a.y) * fraction);
        // Linear interpolation for z,u,v as well just in case...
        v.z = a.z + (b.z - a.z) * fraction;
        v.u = a.u + (b.u - a.u) * fraction;
        v.v = a.v + (b.v - a.v) * fraction;
        return v;
    }

    public static double angle(Vertex a, Vertex b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double l = sqrt(dx * dx + dy * dy);
        if (zero(l)) {
            return 0.0;
        }
        double q = asin(dy / l);
        if (a.x > b.x) {
            q = PI - q;
        }
        if (q < 0) {
            q += PI + PI;
        }
        return q;
    }

    public static double angle(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double l = sqrt(dx * dx + dy * dy);
        if (zero(l)) {
            return 0.0;
        }
        double q = asin(dy / l);
        if (x1 > x2) {
            q = PI - q;
        }
        if (q < 0) {
            q += PI + PI;
        }
        return q;
    }
}
