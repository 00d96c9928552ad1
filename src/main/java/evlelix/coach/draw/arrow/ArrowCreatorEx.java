/*
 * A drawing tool that builds an arrow either by one drag or by a series of clicks. A drag runs
 * through grab, drag and drop, and it makes a two-point arrow only if start and end lie farther
 * apart on screen than limit. Each click inside the field adds a point; a click close to the
 * previous point finishes the path and creates the arrow when at least two points exist. The
 * vertices list is shared by both paths, and a drag clears it, so points gathered by clicks are
 * dropped once a drag begins. create picks the colour and adds the arrow, and draft previews
 * whichever path is under way.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Group;

import java.util.ArrayList;

public class ArrowCreatorEx extends Tool {
    private Plan plan;
    private Group group;
    private int type;
    private int limit;
    private ArrayList<Vertex> vertices;
    private Vertex tap; // Mouse position
    private Vertex last;

    public ArrowCreatorEx(Plan plan, Group group, int type) {
        this.plan = plan;
        this.group = group;
        this.type = type;
        vertices = new ArrayList<Vertex>();
        tap = null;
        // Threshold for on-screen pixel distances, compared in drop and click.
        limit = Utility.inch(0.2);
    }

    public void cancel() {
        vertices.clear();
        last = null;
        tap = null;
        group.release();
    }

    public int type() {
        return type;
    }

    @Override
    public boolean grab(Vertex vertex, boolean alt) {
        Snap snap = model.snap(vertex, draw, null, null);
        if (plan.field().bounds().inner(snap.point())) {
            tap = set.view().meter(vertex);
            last = new Vertex(tap);
        } else {
            tap = null;
            last = null;
        }
        return true;
    }

    @Override
    public void drag(Vertex vertex) {
        if ((tap != null) && (last != null)) {
            tap.x += set.view().meter(vertex.x);
            tap.y -= set.view().meter(vertex.y);
            // Starting a drag abandons any points collected by earlier clicks.
            vertices.clear();
            invalidate();
        }
    }

    @Override
    public void drop(Vertex vertex) {
        if ((tap != null) && (last != null)) {
            // tap and last are in meters; their distance is converted to pixels before the test,
            // so a press with a tiny movement creates nothing.
            if (set.view().pixel(tap.distance(last)) > limit) {
                // The start goes in first, so the arrow runs from the grab point to the drop
                // point.
                vertices.add(last);
                vertices.add(tap);
                create();
            }
        }
        last = null;
        tap = null;
        vertices.clear();
        model.invalidate();
    }

    @Override
    public boolean click(Vertex vertex, boolean a, boolean b) {
        Snap snap = model.snap(vertex, draw, null, null);
        if (plan.field().bounds().inner(snap.point())) {
            vertex = set.view().meter(vertex);
            int size = vertices.size();
            // Example: with vertices [A], a click within limit of A does not create, because size
            // is 1, and it clears the list, cancelling the path; with [A, B], a click near B
            // creates an arrow through A and B and then clears; a click farther away is appended.
            if ((size != 0) && !(set.view().pixel(vertex.distance(vertices.get(size - 1))) > limit)) {
                if (vertices.size() > 1) {
                    create();
                }
                vertices.clear();
            } else {
                vertices.add(vertex);
            }
        } else {
            // A click outside the field discards all pending points.
            vertices.clear();
        }
        last = null;
        tap = null;
        model.invalidate();
        return true;
    }

    /**
     * Uses vertices as they stand. Each caller clears the list after it returns, and create may
     * also remove this tool from the plan.
     */
    public void create() {
        int color;
        if (PreferencesPanel.smart_line_color) {
            int purpose = ArrowRenderer.purpose(type);
            if ((purpose == 16) || (purpose == 48)) {
                color = ColorButton.smartBallColor();
            } else {
                boolean smashAlternate = (purpose != 1) && (purpose != 17);
                // The nearest object is searched around the first point of the path.
                color = plan.closestObjectColor(vertices.get(0), ColorButton.lastFrame(), true, smashAlternate);
            }
        } else {
            color = ColorButton.lastFrame();
        }
        model.add(plan.last(new Arrow(plan, vertices, type, color)));
        if (!plan.serie()) {
            plan.tool(null);
        }
        model.invalidate();
    }

    @Override
    public void draft(Draw draw) {
        // Cases: a drag in progress shows a line, a single clicked point shows a gizmo marker, and
        // two or more points show the polyline.
        if ((vertices.size() == 0) && (last != null) && (tap != null)) {
            draw.stroke(3, Draw.Unit.PIXEL);
            draw.color(0xe0e0e0);
            draw.line(last, tap);
            draw.stroke(1, Draw.Unit.PIXEL);
            draw.color(0xa00000);
            draw.line(last, tap);
        } else if (vertices.size() == 1) {
            double size = draw.dots(11);
            Vertex vertex = vertices.get(0);
            draw.stroke(3, Draw.Unit.PIXEL);
            draw.color(0xe0e0e0);
            draw.gizmo(vertex, size);
            draw.stroke(1, Draw.Unit.PIXEL);
            draw.color(0xa00000);
            draw.gizmo(vertex, size);
        } else if (vertices.size() > 1) {
            draw.stroke(3, Draw.Unit.PIXEL);
            draw.color(0xe0e0e0);
            draw.line(vertices);
            draw.stroke(1, Draw.Unit.PIXEL);
            draw.color(0xa00000);
            draw.line(vertices);
        }
    }
}
