/*
 * Creates an Attack arrow on a plan by press, drag and release. grab starts the arrow only if the
 * snapped press point lies inside the field. drag moves the tip and rebuilds the outline through
 * update, and draft previews that outline. drop adds the finished Attack to the model when the
 * release point is also inside the field. The fields from, to and corners carry the shape between
 * these calls, and a null from means no arrow is in progress.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class AttackCreator extends ChoiceTool {

    private Plan plan;
    private Group group;
    private Vertex from, to;
    private Vertex[] corners;
    
    public AttackCreator(Plan plan, Group group) {
        super(0x0FFFFFFF);
        this.plan = plan;
        this.group = group;
    }
    
    @Override
    public void cancel() {
        group.release();
        reset();
    }
    
    @Override
    public void reset() {
        to = null;
        from = null;
        corners = null;
    }
    
    /**
     * Builds a seven-point outline scaled by the length q. Corner 0 is the tip, and 3 and 4 sit
     * 0.3q either side of the base. 2 and 5 keep that width at p1, 60% of the way along, and 1 and
     * 6 are barbs at 0.5q. For example, from (0,0) to (10,0) gives p1 (6,0), a half-width of 3 and
     * barbs 5 off the axis.
     */
    public void update() {
        double q = from.distance(to);
        Vertex direction = new Vertex(to, from.negative()).unit();
        Vertex normal = direction.normal();
        Vertex p1 = new Vertex(from, new Vertex(direction, q*0.6));
        if (corners == null) corners = new Vertex[7];
        corners[0] = to;
        corners[4] = new Vertex(from, new Vertex(normal, q*0.3));
        corners[3] = new Vertex(from, new Vertex(normal, -q*0.3));
        corners[5] = new Vertex(p1, new Vertex(normal, q*0.3));
        corners[2] = new Vertex(p1, new Vertex(normal, -q*0.3));
        corners[6] = new Vertex(p1, new Vertex(normal, q*0.5));
        corners[1] = new Vertex(p1, new Vertex(normal, -q*0.5));
    }
    
    @Override
    public boolean grab(Vertex point, boolean shift) {
        Snap sn = model.snap(point, draw, null, null);
        if (plan.field().bounds().inner(sn.point())) {
            from = set.view().meter(point);
            to = new Vertex(from);
        } else {
            to = null;
            from = null;
            corners = null;
        }
        return true;
    }
    
    @Override
    public void drag(Vertex drift) {
        if (to != null) {
            to.x += set.view().meter(drift.x);
            // x takes the drift as is, but the y drift is applied with its sign flipped.
            to.y -= set.view().meter(drift.y);
            update();
            invalidate();
        }
    }
    
    @Override
    public void drop(Vertex point) {
        if (from != null) {
            Snap sn = model.snap(point, draw, null, null);
            if (plan.field().bounds().inner(sn.point())) {
                model.add(plan.last(new Attack(plan, from, to, ColorButton.lastFrame())));
                // Unless plan.serie() is true, the tool is switched off after one arrow.
                if (!plan.serie()) plan.tool(null);
            }
        }
        // The start is cleared whether or not an Attack was added. corners stays set, but draft
        // skips it because from is null.
        to = null;
        from = null;
        model.invalidate();
    }
    
    @Override
    public void draft(Draw draw) {
        if (from != null && to != null && corners != null) {
            // The outline is drawn twice: a 3-pixel light stroke first, then a 1-pixel darker
            // stroke on top.
            draw.stroke(3.0, Draw.Unit.PIXEL);
            draw.color(0xE0E0E0);
            draw.polygon(corners);
            draw.stroke(1.0, Draw.Unit.PIXEL);
            draw.color(0xA00000);
            draw.polygon(corners);
        }
    }

}
