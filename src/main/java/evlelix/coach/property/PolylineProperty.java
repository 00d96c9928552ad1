/*
 * Holds an ordered array of vertices that is edited either as an open path or as a closed polygon,
 * and stores it as one child Atom per vertex. Most edits build a new array or vertex, may check it
 * for geometric validity (convex, or simple with minimum spacing), record an undo entry with the
 * model before assigning, then call impact. The winding direction is cached in direction and reset
 * to 0 after most edits, so clockwise() recomputes it only when asked. Both nested history classes
 * read the current value when they are constructed, so each must be created before value changes.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class PolylineProperty extends AbstractProperty {

    /**
     * Minimum gap, in model units, between any two vertices, between a vertex and a segment it is
     * not an endpoint of, and the shortest allowed length of a two-vertex line.
     */
    public static final double POLYGON_MIN_DISTANCE = 0.15;

    protected Vertex[] value;
    /**
     * Cached winding: 0 means not yet computed, -1 means clockwise() returns true, 1 means it
     * returns false.
     */
    protected int direction;

    /**
     * Builds a new Vertex from each master vertex, so the two arrays hold separate objects; a null
     * master value leaves value null.
     */
    public PolylineProperty(PolylineProperty masterproperty, Sketch sketch) {
        super(masterproperty, sketch);
        name = masterproperty.name;
        this.sketch = sketch;
        model = masterproperty.model;
        if (masterproperty.value != null) {
            value = new Vertex[masterproperty.value.length];
            for (int i = 0 ; i < value.length ; i++) {
                value[i] = new Vertex(masterproperty.value[i]);
            }
        }
        direction = masterproperty.direction;
    }

    /**
     * Same vertex copying as the constructor above, but with its own model, name and sketch
     * instead of the master's.
     */
    public PolylineProperty(PolylineProperty masterproperty, Plan model, String name, Sketch sketch) {
        super(model, name, sketch);
        if (masterproperty.value != null) {
            value = new Vertex[masterproperty.value.length];
            for (int i = 0 ; i < value.length ; i++) {
                value[i] = new Vertex(masterproperty.value[i]);
            }
        }
        direction = masterproperty.direction;
    }

    /**
     * With a null model, set and the insert and remove methods skip recording history.
     */
    public PolylineProperty(Vertex vertex) {
        super(null, "", null);
        value = new Vertex[1];
        value[0] = vertex;
        direction = 0;
    }

    public PolylineProperty(Plan model, String name, Sketch sketch, Vertex A, Vertex B) {
        super(model, name, sketch);
        value = new Vertex[2];
        value[0] = A;
        value[1] = B;
        direction = 0;
    }

    /**
     * Stores the list's vertex objects themselves, not new ones.
     */
    public PolylineProperty(Plan model, String name, Sketch sketch, List<Vertex> polygon) {
        super(model, name, sketch);
        value = new Vertex[polygon.size()];
        for (int i = 0 ; i < value.length ; i++) {
            value[i] = polygon.get(i);
        }
        direction = 0;
    }

    public PolylineProperty(Plan model, String name, Sketch sketch, Atom editor) {
        super(model, name, sketch);
        load(editor);
    }

    public Vertex[] value() {
        return value;
    }

    /**
     * Writes one child Atom named after the property for each vertex, holding only x and y.
     */
    public void save(Atom editor) {
        for (Vertex vertex : value) {
            Atom item = new Atom(editor, name);
            item.set("x", vertex.x);
            item.set("y", vertex.y);
        }
    }

    /**
     * Pads the result to at least two vertices by repeating the last one read, or a default Vertex
     * when there are none; one item (3,4) loads as [(3,4),(3,4)].
     */
    public void load(Atom editor) {
        ArrayList<Vertex> set = new ArrayList<>();

        Vertex last = new Vertex();
        for (Atom item : editor.items(name)) {
            last = new Vertex(item.decimal("x"), item.decimal("y"));
            set.add(last);
        }
        while (set.size() < 2) {
            set.add(new Vertex(last));
        }
        value = set.toArray(new Vertex[set.size()]);
        direction = 0;
    }

    public int size() {
        return value.length;
    }

    public Vertex first() {
        return value[0];
    }

    public Vertex last() {
        return value[value.length-1];
    }

    public Vertex[] vertices() {
        return value;
    }

    /**
     * Sums the signed turn at each vertex, including the turn onto the closing edge, after
     * normalising each turn into [-PI, PI]; four turns of -PI/2 give -2PI, so direction becomes -1
     * and the method returns true. Fewer than three vertices count as not clockwise.
     */
    public boolean clockwise() {
        if (direction == 0) {
            if (value.length >= 3) {
                double sum = 0;
                // Starts from the closing edge's direction so that the first turn measured is the
                // one at vertex 0.
                double last = Vertex.angle(value[value.length-1], value[0]);
                for (int i=0 ; i < value.length ; i++) {
                    int ii = i < value.length-1 ? i+1 : 0;
                    double azim = Vertex.angle(value[i], value[ii]);
                    double turn = azim - last;
                    if (turn > Math.PI) {
                        turn -= 2*Math.PI;
                    }
                    if (turn < -Math.PI) {
                        turn += 2*Math.PI;
                    }
                    sum += turn;
                    last = azim;
                }
                direction = sum < 0 ? -1: 1;
            } else {
                direction = 1;
            }
        }
        return direction < 0;
    }

    public Vertex get(int index) {
        // An out-of-range index returns a fresh default Vertex instead of throwing, and changing
        // that vertex leaves the polyline as it is.
        return index >= 0 && index < value.length ? value[index] : new Vertex();
    }

    /**
     * The history entry is built before the slot is written because it reads value[index] as the
     * original; an out-of-range index is silently ignored.
     */
    public void set(int index, Vertex vertex) {
        if (index >= 0 && index < value.length) {
            if (model != null) {
                model.modify(new PolylineVertexHistory(index, vertex));
            }
            value[index] = vertex;
            direction = 0;
            impact();
        }
    }

    /**
     * Applies no validity check; index may equal the length, which appends.
     */
    public void insert(int index, Vertex vertex) {
        Vertex[] re = insert(value, index, vertex);
        if (re != null) {
            if (model != null) {
                model.modify(new PolylinePathHistory(re));
            }
            value = re;
            direction = 0;
            impact();
        }
    }

    /**
     * Returns false and leaves the polyline untouched when the index is out of range or the result
     * fails the convex or polygon check.
     */
    public boolean insert(int index, Vertex vertex, boolean convex, boolean close) {
        Vertex[] re = insert(value, index, vertex);
        if (re != null && valid(re, convex, close)) {
            if (model != null) {
                model.modify(new PolylinePathHistory(re));
            }
            value = re;
            direction = 0;
            impact();
            return true;
        }
        return false;
    }

    /**
     * Shifts the entries at and after index up one place, so [a,b,c] with index 1 becomes
     * [a,v,b,c]; returns null for an index outside 0..length.
     */
    private Vertex[] insert(Vertex[] list, int index, Vertex vertex) {
        if (index >= 0 && index <= value.length) {
            Vertex[] re = new Vertex[value.length + 1];
            for (int i = 0; i < value.length; i++) {
                int next = i < index ? i : i + 1;
                re[next] = value[i];
            }
            re[index] = vertex;
            return re;
        }
        return null;
    }

    /**
     * Refuses (returns false) unless more than two vertices remain before removal, so the result
     * keeps at least two.
     */
    public boolean remove(int index) {
        Vertex[] re = remove(value, index, 2);
        if (re != null) {
            if (model != null) {
                model.modify(new PolylinePathHistory(re));
            }
            value = re;
            direction = 0;
            impact();
            return true;
        }
        return false;
    }

    public boolean remove(int index, boolean convex, boolean close) {
        // A closed shape keeps at least three vertices, an open one at least two, and the reduced
        // array must also pass validation.
        Vertex[] re = remove(value, index, close ? 3 : 2);
        if (re != null && valid(re, convex, close)) {
            if (model != null) {
                model.modify(new PolylinePathHistory(re));
            }
            value = re;
            direction = 0;
            impact();
            return true;
        }
        return false;
    }

    /**
     * Returns null unless the length exceeds limit and the index is in range; [a,b,c,d] with index
     * 1 gives [a,c,d].
     */
    private Vertex[] remove(Vertex[] list, int index, int limit) {
        if (value.length > limit && index >= 0 && index < value.length) {
            Vertex[] re = new Vertex[value.length - 1];
            for (int i = 0; i < re.length; i++) {
                int nat = i < index ? i : i + 1;
                re[i] = value[nat];
            }
            return re;
        } else {
            return null;
        }
    }

    /**
     * Quarter turn inside a canvas of width wide: clockwise maps (x,y) to (y, wide-x), otherwise
     * to (wide-y, x), keeping z.
     */
    public void rotate(double wide, double high, boolean clockwise) {
        Vertex[] re = new Vertex[value.length];
        for (int i = 0; i < re.length; i++) {
            Vertex vertex = value[i];
            if (clockwise) {
                re[i] = new Vertex(vertex.y, wide - vertex.x, vertex.z);
            } else {
                re[i] = new Vertex(wide - vertex.y, vertex.x, vertex.z);
            }
        }
        if (model != null) {
            model.modify(new PolylinePathHistory(re));
        }
        value = re;
        impact();
    }

    /**
     * Builds a new vertex from each old vertex and the vector, and records the whole new array for
     * undo.
     */
    public void move(Vertex vector) {
        Vertex[] re = new Vertex[value.length];
        for (int i = 0; i < re.length; i++) {
            re[i] = new Vertex(value[i], vector);
        }
        if (model != null) {
            model.modify(new PolylinePathHistory(re));
        }
        value = re;
        impact();
    }

    /**
     * Unlike the private overload, applies no size rule before choosing the convex or polygon
     * test.
     */
    public boolean valid(boolean convex, boolean close) {
        return convex ? convex(value) : polygon(value, close);
    }

    /**
     * Tests the candidate in the live array and restores the old vertex in both branches, so a
     * rejected move leaves no trace.
     */
    public boolean move(int index, Vertex vertex, boolean convex, boolean close) {
        if (index >= 0 && index < value.length) {
            Vertex backup = value[index];
            value[index] = vertex;
            if (valid(value, convex, close)) {
                // restore so the history records the previous vertex
                value[index] = backup;
                set(index, vertex);
                return true;
            } else {
                value[index] = backup;
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Validates the array with the new vertex at the end and assigns it only when it passes.
     */
    public boolean append(Vertex sufix, boolean convex, boolean close) {
        Vertex[] re = insert(value, value.length, sufix);
        if (re != null && valid(re, convex, close)) {
            value = re;
            return true;
        }
        return false;
    }

    /**
     * Zero or one vertex is always valid; exactly two are valid when at least POLYGON_MIN_DISTANCE
     * apart, so (0,0),(0.1,0) fails.
     */
    private boolean valid(Vertex[] value, boolean convex, boolean close) {
        if (value.length >= 3) {
            return convex ? convex(value) : polygon(value, close);
        } else if (value.length < 2) {
            return true;
        } else {
            return Vertex.distance(value[0], value[1]) >= POLYGON_MIN_DISTANCE;
        }
    }

    public boolean convex() {
        return convex(value);
    }

    /**
     * Walks every edge, including the closing one, rejects any shorter than the minimum, and
     * counts turns of each sign between consecutive edge directions. The shape is convex when
     * every nonzero turn has the same sign; a straight vertex gives 0 and counts toward neither
     * sign. Fewer than three vertices return false.
     */
    private boolean convex(Vertex[] value) {
        if (value.length >= 3) {
            int cu = 0;
            int cx = 0;
            int a = 0;
            int b = value.length - 1;
            double basea = Vertex.angle(value[b], value[a]);
            double lastrelativeangle = basea;
            for (int i = 0; i < value.length; i++) {
                int c = i == b ? 0 : i+1;
                if (Vertex.distance(value[i], value[c]) < POLYGON_MIN_DISTANCE) {
                    return false;
                }
                // At the last vertex the closing edge's direction basea is reused, and the loop
                // ends on the same edge it started from.
                double baseb = i == b ? basea : Vertex.angle(value[i], value[i+1]);
                double relativeangle = lastrelativeangle - baseb;
                while (relativeangle > Math.PI) {
                    relativeangle -= Math.PI * 2;
                }
                while (relativeangle < -Math.PI) {
                    relativeangle += Math.PI * 2;
                }
                if (relativeangle < 0) {
                    cu += 1;
                }
                if (relativeangle > 0) {
                    cx += 1;
                }
                lastrelativeangle = baseb;
            }
            return cx == 0 || cu == 0;
        }
        return false;
    }

    public boolean polygon() {
        return polygon(value, true);
    }

    public boolean polyline() {
        return polygon(value, false);
    }

    /**
     * Three or fewer vertices are judged by the convex test. Otherwise every pair of vertices must
     * be at least the minimum apart, each segment must keep that gap from every vertex that is not
     * its endpoint, and no two non-adjacent segments may cross.
     */
    private boolean polygon(Vertex[] source, boolean close) {
        if (source.length < 4) {
            return convex(source);
        }
        ArrayList<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < source.length; i++) {
            for (int j = i+1; j < source.length; j++) {
                if (Vertex.distance(source[i], source[j]) < POLYGON_MIN_DISTANCE) {
                    return false;
                }
            }
            int next = i+1 < source.length ? i + 1 : 0;
            // next is 0 only for the last vertex, so the closing segment is built only when close
            // is set; lines holds n segments when closed and n-1 when open.
            if (next > 0 || close) {
                Line line = new Line(source[i], source[next]);
                for (int j = 0; j < source.length; j++) {
                    if (j != i && j != next && line.distance(source[j], true) < POLYGON_MIN_DISTANCE) {
                        line.distance(source[j], true);
                    return false;
                }
            }
            lines.add(line);
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            Line one = lines.get(i);
            // When closed, the first and last segments share vertex 0 and are not tested; starting
            // k at i+2 skips the segment adjacent to one.
            int j = (i == 0 && close) ? lines.size()-1 : lines.size();
            for (int k = i + 2; k < j; k++) {
                Line two = lines.get(k);
                Vertex crossing = one.intersection(two);
                // A crossing counts only when Line.inner accepts the intersection point on both
                // segments.
                if (crossing != null && one.inner(crossing) && two.inner(crossing)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Undo entry for a single slot change; undo and redo write the slot directly and clear the
     * direction cache without calling impact.
     */
    protected class PolylineVertexHistory extends History {

        int index;
        Vertex original;
        Vertex last;

        public PolylineVertexHistory(int index, Vertex vertex) {
            super(PolylineProperty.this.id, 500L);
            this.index = index;
            original = value[index];
            last = vertex;
        }

        @Override
        public void undo() {
            value[index] = original;
            direction = 0;
        }

        @Override
        public void redo() {
            value[index] = last;
            direction = 0;
        }

        @Override
        public Sketch sketch() {
            return PolylineProperty.this.sketch;
        }
    }

    /**
     * Undo entry that swaps the whole array reference; original is whatever array value held when
     * the entry was built.
     */
    protected class PolylinePathHistory extends History {

        Vertex[] original;
        Vertex[] last;

        public PolylinePathHistory(Vertex[] vertex) {
            super(PolylineProperty.this.id, 500L);
            original = value;
            last = vertex;
        }

        @Override
        public void undo() {
            value = original;
            direction = 0;
        }

        @Override
        public void redo() {
            value = last;
            direction = 0;
        }

        @Override
        public Sketch sketch() {
            return PolylineProperty.this.sketch;
        }
    }

}
