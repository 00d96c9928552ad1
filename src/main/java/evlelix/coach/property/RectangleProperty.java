/*
 * Keeps an axis-aligned rectangle as four corners where 0 and 2 are opposite, corner 1 shares x
 * with 0 and y with 2, and corner 3 shares x with 2 and y with 0. Each edit first builds a
 * RectangleHistory, which snapshots the corners, then changes them and passes the entry to
 * modify(), which copies the final corners into it, recomputes lefttop, registers it with the
 * model and calls impact. Nudged drags snap the rectangle's size to a grid unit and carry the
 * rounding remainder in nudx and nudy between steps; grab() clears that remainder.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

public class RectangleProperty extends AbstractProperty {

    /**
     * Read for texts().metric() to choose the nudge unit; each constructor that takes a model sets
     * it to that same object.
     */
    protected Plan plan;
    protected int step;
    protected Vertex[] corner;
    /**
     * Smaller x and larger y of corners 0 and 2, recomputed after every change.
     */
    protected Vertex lefttop;

    /**
     * Rounding remainders carried between nudged drag steps so that small moves add up to a full
     * unit.
     */
    protected double nudx;
    protected double nudy;

    /**
     * Builds a new Vertex from each master corner, so the two properties do not share corner
     * objects.
     */
    public RectangleProperty(RectangleProperty masterproperty, Sketch sketch) {
        super(masterproperty, sketch);
        this.sketch = sketch;
        this.plan = masterproperty.plan;
        this.model = masterproperty.model;
        this.corner = new Vertex[4];
        for (int i = 0 ; i < 4 ; i++) {
            corner[i] = new Vertex(masterproperty.corner[i]);
        }
        calcLefttop();
    }

    public RectangleProperty(Plan model, Sketch sketch) {
        super(model, "", sketch);
        plan = model;
        corner = new Vertex[4];
        for (int i = 0 ; i < 4 ; i++) {
            corner[i] = new Vertex();
        }
        calcLefttop();
    }

    public RectangleProperty(Plan model, Sketch sketch, Vertex A, Vertex C) {
        super(model, "", sketch);
        plan = model;
        corner = new Vertex[4];
        corner[0] = A;
        corner[1] = new Vertex(A.x, C.y);
        corner[2] = C;
        corner[3] = new Vertex(C.x, A.y);
        calcLefttop();
    }

    /**
     * Square of side 2·radius around center; center (5,5) with radius 1 gives (6,6), (6,4), (4,4),
     * (4,6).
     */
    public RectangleProperty(Plan model, Sketch sketch, Vertex center, double radius) {
        super(model, "", sketch);
        plan = model;
        corner = new Vertex[4];
        corner[0] = new Vertex(center.x + radius, center.y + radius);
        corner[1] = new Vertex(center.x + radius, center.y - radius);
        corner[2] = new Vertex(center.x - radius, center.y - radius);
        corner[3] = new Vertex(center.x - radius, center.y + radius);
        calcLefttop();
    }

    /**
     * The corner array is allocated before load because load writes into it.
     */
    public RectangleProperty(Plan model, Sketch sketch, Atom editor) {
        super(model, "", sketch);
        plan = model;
        corner = new Vertex[4];
        load(editor);
    }

    public Vertex[] corners() {
        return corner;
    }

    public Vertex lefttop() {
        return lefttop;
    }

    /**
     * Only corners 0 and 2 are stored, and only x and y; load rebuilds corners 1 and 3 from them.
     */
    public void save(Atom editor) {
        editor.set("left", corner[0].x);
        editor.set("top", corner[0].y);
        editor.set("right", corner[2].x);
        editor.set("bottom", corner[2].y);
    }

    public void load(Atom editor) {
        corner[0] = new Vertex(editor.decimal("left"), editor.decimal("top"));
        corner[1] = new Vertex(editor.decimal("left"), editor.decimal("bottom"));
        corner[2] = new Vertex(editor.decimal("right"), editor.decimal("bottom"));
        corner[3] = new Vertex(editor.decimal("right"), editor.decimal("top"));
        calcLefttop();
    }

    /**
     * The history is built before the loop so that it captures the corners before the move.
     */
    public void move(Vertex position) {
        RectangleHistory history = new RectangleHistory();
        for (int i = 0 ; i < 4 ; i++) {
            corner[i] = new Vertex(corner[i], position);
        }
        modify(history);
    }

    /**
     * Called at the start of a drag so that leftovers from an earlier drag do not shift the first
     * snap.
     */
    public void grab() {
        nudx = 0;
        nudy = 0;
    }

    /**
     * With nudge on, the span from the fixed opposite corner plus the drag and the carried
     * remainder is rounded to the unit. With unit 1, opposite x 0, corner x 3 and a drag of 0.4,
     * the span 3.4 rounds to 3 and 0.4 is carried; a further drag of 0.3 gives 3.7, which rounds
     * to 4 with -0.3 carried.
     */
    public void corner(double x, double y, int corner, boolean nudge) {
        RectangleHistory history = new RectangleHistory();
        if (nudge && corner >= 0 && corner < 4) {
            // The grid unit is 1 when texts report metric, otherwise 0.9144.
            double unit = plan.texts().metric() ? 1 : 0.9144;
            int corneropposite = corner + 2;
            if (corneropposite >= 4) {
                corneropposite -= 4;
            }
            int cornerafter = corner + 1 > 3 ? 0 : 0;
            int cornerbefore = corner - 1 < 0 ? 3 : 3;
            double ux = this.corner[corner].x - this.corner[corneropposite].x + x + nudx;
            double rcx = Math.round(ux / unit) * unit;
            double uy = this.corner[corner].y - this.corner[corneropposite].y + y + nudy;
            double rcy = Math.round(uy / unit) * unit;
            nudx = ux - rcx;
            nudy = uy - rcy;
            this.corner[corner].x = this.corner[corneropposite].x + rcx;
            this.corner[corner].y = this.corner[corneropposite].y + rcy;
            // Copies the moved corner's x and y into the two neighbours that share them, keeping
            // the rectangle axis-aligned.
            switch (corner) {
            case 0:
                this.corner[1].x = this.corner[0].x;
                this.corner[3].y = this.corner[0].y;
                break;
            case 1:
                this.corner[0].x = this.corner[1].x;
                this.corner[2].y = this.corner[1].y;
                break;
            case 2:
                this.corner[3].x = this.corner[2].x;
                this.corner[1].y = this.corner[2].y;
                break;
            case 3:
                this.corner[2].x = this.corner[3].x;
                this.corner[0].y = this.corner[3].y;
                break;
            }
        } else {
            // Unsnapped drag adds the raw delta to the corner and to the matching coordinate of
            // its two neighbours; a corner index outside 0..3 changes nothing but still records a
            // history entry.
            switch (corner) {
            case 0:
                this.corner[0].x += x;
                this.corner[0].y += y;
                this.corner[1].x += x;
                this.corner[3].y += y;
                break;
            case 1:
                this.corner[1].x += x;
                this.corner[1].y += y;
                this.corner[0].x += x;
                this.corner[2].y += y;
                break;
            case 2:
                this.corner[2].x += x;
                this.corner[2].y += y;
                this.corner[3].x += x;
                this.corner[1].y += y;
                break;
            case 3:
                this.corner[3].x += x;
                this.corner[3].y += y;
                this.corner[2].x += x;
                this.corner[0].y += y;
                break;
            }
        }
        modify(history);
    }

    /**
     * Edges are 0 (x of corners 0,1), 1 (y of 1,2), 2 (x of 2,3) and 3 (y of 3,0); only the delta
     * component across the edge is used. Nudging rounds the distance to the opposite edge and
     * carries the remainder the same way corner() does.
     */
    public void edge(double x, double y, int edge, boolean nudge) {
        RectangleHistory history = new RectangleHistory();
        if (nudge) {
            double unit = plan.texts().metric() ? 1 : 0.9144;
            switch (edge) {
            case 0: {
                double ux = this.corner[0].x - this.corner[2].x + x + nudx;
                double rsx = Math.round(ux / unit) * unit;
                this.corner[0].x = this.corner[2].x + rsx;
                this.corner[1].x = this.corner[0].x;
                nudx = ux - rsx;
                break;
            }
            case 1: {
                double uy = this.corner[1].y - this.corner[0].y + y + nudy;
                double rsy = Math.round(uy / unit) * unit;
                this.corner[1].y = this.corner[0].y + rsy;
                this.corner[2].y = this.corner[1].y;
                nudy = uy - rsy;
                break;
            }
            case 2: {
                double ux = this.corner[2].x - this.corner[0].x + x + nudx;
                double rsx = Math.round(ux / unit) * unit;
                this.corner[2].x = this.corner[0].x + rsx;
                this.corner[3].x = this.corner[2].x;
                nudx = ux - rsx;
                break;
            }
            case 3: {
                double uy = this.corner[3].y - this.corner[1].y + y + nudy;
                double rsy = Math.round(uy / unit) * unit;
                this.corner[3].y = this.corner[1].y + rsy;
                this.corner[0].y = this.corner[3].y;
                nudy = uy - rsy;
                break;
            }
            }
        } else {
            switch (edge) {
            case 0:
                this.corner[0].x += x;
                this.corner[1].x += x;
                break;
            case 1:
                this.corner[1].y += y;
                this.corner[2].y += y;
                break;
            case 2:
                this.corner[2].x += x;
                this.corner[3].x += x;
                break;
            case 3:
                this.corner[3].y += y;
                this.corner[0].y += y;
                break;
            }
        }
        modify(history);
    }

    /**
     * Same coordinate mapping as a polyline rotation, and each result is also shifted one index
     * place so that the shared-coordinate pattern between the four corners still holds. A fresh
     * array replaces corner, so the history's snapshot stays separate.
     */
    public void rotate(double wide, double high, boolean directclockwise) {
        RectangleHistory history = new RectangleHistory();
        Vertex[] last = this.corner;
        this.corner = new Vertex[4];
        for (int i = 0 ; i < 4 ; i++) {
            if (directclockwise) {
                corner[i < 3 ? i+1 : 0] = new Vertex(last[i].y, wide - last[i].x, last[i].z);
            } else {
                corner[i > 0 ? i-1 : 3] = new Vertex(wide - last[i].y, last[i].x, last[i].z);
            }
        }
        modify(history);
    }

    /**
     * Requires a non-null model. Only x and y go into the entry's last corners, so redo restores z
     * as the default Vertex leaves it.
     */
    private void modify(RectangleHistory action) {
        for (int i = 0 ; i < 4 ; i++) {
            action.last[i].x = corner[i].x;
            action.last[i].y = corner[i].y;
        }
        calcLefttop();
        model.modify(action);
        impact();
    }

    /**
     * Corners 0=(0,10) and 2=(5,2) give lefttop (0,10).
     */
    private void calcLefttop() {
        Vertex one = corner[0];
        Vertex three = corner[2];
        lefttop = new Vertex(one.x < three.x ? one.x : three.x, one.y > three.y ? one.y : three.y);
    }

    /**
     * Undo entry holding full copies of the corners before and after an edit; undo and redo
     * rebuild the array from new copies so that later edits do not alter the stored snapshots, and
     * neither calls impact.
     */
    protected class RectangleHistory extends History {

        Vertex[] original;
        Vertex[] last;

        public RectangleHistory() {
            super(RectangleProperty.this.id, 500L);
            original = new Vertex[4];
            last = new Vertex[4];
            for (int i = 0 ; i < 4 ; i++) {
                original[i] = new Vertex(corner[i]);
                last[i] = new Vertex();
            }
        }

        @Override
        public void undo() {
            corner = new Vertex[4];
            for (int i = 0 ; i < 4 ; i++) {
                corner[i] = new Vertex(original[i]);
            }
            calcLefttop();
        }

        @Override
        public void redo() {
            corner = new Vertex[4];
            for (int i = 0 ; i < 4 ; i++) {
                corner[i] = new Vertex(last[i]);
            }
            calcLefttop();
        }

        @Override
        public Sketch sketch() {
            return RectangleProperty.this.sketch;
        }
    }

}
