/*
 * Places circles on the plan field. A grab inside the field records the centre, and each drag
 * grows the radius, which is rounded to a grid step while plan.alt() is set. A drop adds a Circle
 * once the radius reaches LIMIT. A main click instead adds a fixed-size circle at the snapped
 * point. After either kind of add the tool is cleared unless plan.serie() is true, and draft
 * previews the circle between grab and drop.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Group;

public class CircleCreator extends ChoiceTool {
    
    /**
     * Smallest radius, in meters, that draft will preview and drop will commit; shorter drags are
     * discarded.
     */
    private static double LIMIT = 0.25;
    
    private Plan plan;
    private Group group;
    private Vertex from;
    private Vertex grabber;
    /**
     * Rounding step for the radius during an alt-drag; the value depends on plan.texts().metric().
     */
    private double grid;
    private double radius;
    
    public CircleCreator(Plan plan, Group group) {
        super(268435455);
        this.plan = plan;
        this.group = group;
        grid = plan.texts().metric() ? 0.5 : 0.4572;
    }
    
    @Override
    public void cancel() {
        group.release();
        reset();
    }
    
    @Override
    public void reset() {
        from = null;
        radius = 0;
    }
    
    @Override
    public boolean grab(Vertex vertex, boolean main) {
        Snap snap = model.snap(vertex, draw, null, null);
        // A gesture only starts when the snapped point lies inside the field bounds; otherwise
        // both vertices are cleared, so drag and drop do nothing.
        if (plan.field().bounds().inner(snap.point())) {
            from = set.view().meter(vertex);
            grabber = new Vertex(from);
        } else {
            grabber = null;
            from = null;
        }
        return true;
    }
    
    @Override
    public void drag(Vertex vertex) {
        if (grabber == null) {
            return;
        }
        // The incoming vertex is handled as an offset and converted to meters before it is added;
        // y is subtracted to flip the vertical axis, so grabber follows the pointer.
        grabber.x += set.view().meter(vertex.x);
        grabber.y -= set.view().meter(vertex.y);
        radius = from.distance(grabber);
        if (plan.alt()) {
            // Example with grid 0.5: a radius of 1.3 gives round(2.6)=3, so 1.5; with grid 0.4572
            // the same radius gives 3 steps, so 1.3716.
            radius = Math.round(radius / grid) * grid;
        }
        invalidate();
    }
    
    @Override
    public void drop(Vertex vertex) {
        if (from != null) {
            Snap snap = model.snap(vertex, draw, null, null);
            if (plan.field().bounds().inner(snap.point()) && radius >= LIMIT) {
                model.add(plan.last(new Circle(plan, from, radius)));
                if (!plan.serie()) {
                    plan.tool(null);
                }
            }
        }
        // Cleared whether or not a circle was added, so the next gesture starts fresh.
        grabber = null;
        from = null;
        model.invalidate();
    }
    
    @Override
    public boolean click(Vertex vertex, boolean main, boolean alt) {
        if (main) {
            Snap snap = model.snap(vertex, draw, null, null);
            if (plan.field().bounds().inner(snap.point())) {
                // The radius comes from the player_size parameter times 0.6, so a player_size of
                // 1.0 gives a radius of 0.6.
                model.add(plan.last(new Circle(plan, snap.point(), plan.parameter("player_size") * 0.3 * 2)));
                if (!plan.serie()) {
                    plan.tool(null);
                }
                invalidate();
            }
        }
        grabber = null;
        from = null;
        return true;
    }
    
    @Override
    public void draft(Draw draw) {
        if (from != null && grabber != null && radius >= LIMIT) {
            draw.color(14737632);
            draw.stroke(3, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
            draw.circle(from, radius);
            draw.color(10485760);
            draw.stroke(1, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
            draw.circle(from, radius);
            // The label shows 2*radius and is anchored at the circle's top point, which is the
            // centre y plus the radius.
            Region.drawLength(plan, draw, 14737632, "\u00d8 ", 2 * radius, new Vertex(from.x, from.y + radius), 0, Region.Align.CENTER);
        }
    }
}
