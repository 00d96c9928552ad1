/*
 * Drag tool that previews and then adds a Doll. A grab inside the field sets both endpoints to the
 * pressed point, each drag moves "to", and update recomputes the figure count and circle positions
 * for the preview. On drop inside the field, "to" is snapped to fit the figure count and a new
 * Doll is added. The tool is then cleared unless plan.serie() is true.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class DollCreator extends ChoiceTool {

    private Plan plan;
    private Group group;
    private Vertex from;
    private Vertex to;
    private Vertex st;
    private Vertex bg;
    private int count;
    
    public DollCreator(Plan plan, Group group) {
        super(1);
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
        this.to = null;
        this.from = null;
        this.count = 0;
    }
    
    public void update() {
        // Same layout as Doll.update: the first centre is half a WIDTH from "from", and each later
        // centre is one WIDTH further along the segment.
        bg = new Vertex(from, new Vertex(new Vertex(to, from.negative()).unit(), Doll.WIDTH / 2));
        st = new Vertex(new Vertex(to, from.negative()).unit(), Doll.WIDTH);
        // When "to" equals "from" right after a grab, the distance is 0, so the count is raised to
        // 1.
        count = (int) Math.floor(from.distance(to) / Doll.WIDTH);
        if (count < 1) {
            count = 1;
        }
        if (count > 10) {
            count = 10;
        }
    }
    
    @Override
    public boolean grab(Vertex vertex, boolean main) {
        Snap snap = model.snap(vertex, draw, null, null);
        if (plan.field().bounds().inner(snap.point())) {
            // The pressed point becomes both endpoints, and update runs at once so count and the
            // preview positions are valid before the first drag.
            from = set.view().meter(vertex);
            to = new Vertex(from);
            update();
        } else {
            to = null;
            from = null;
        }
        return true;
    }
    
    @Override
    public void drag(Vertex vertex) {
        if (to == null) {
            return;
        }
        // The vertex is treated as an offset, converted to meters, and y is subtracted to flip the
        // vertical axis.
        to.x += set.view().meter(vertex.x);
        to.y -= set.view().meter(vertex.y);
        update();
        invalidate();
    }
    
    @Override
    public void drop(Vertex vertex) {
        // count is 0 only after reset, so this check skips drops that had no grab since then.
        if (from != null && count > 0) {
            Snap snap = model.snap(vertex, draw, null, null);
            if (plan.field().bounds().inner(snap.point())) {
                int count = (int) Math.floor(from.distance(to) / Doll.WIDTH);
                if (count > 10) {
                    count = 10;
                }
                if (count < 1) {
                    count = 1;
                }
                // Example: endpoints 2.0 apart give 3 figures, so "to" is moved to 1.925 meters
                // from "from" along the drag direction before the Doll is built.
                to = new Vertex(from, new Vertex(new Vertex(to, from.negative()).unit(), (count + 0.5) * Doll.WIDTH));
                update();
                model.add(plan.last(new Doll(plan, from, to)));
                if (!plan.serie()) {
                    plan.tool(null);
                }
            }
        }
        // Cleared on every drop, so draft stops previewing until the next grab.
        to = null;
        from = null;
        model.invalidate();
    }

    private void wall(Draw draw) {
        Vertex center = new Vertex(bg);
        for (int i = 0; i < count; i++) {
            draw.circle(center, Doll.WIDTH / 2);
            center = new Vertex(center, st);
        }
    }

    @Override
    public void draft(Draw draw) {
        // Nothing is previewed unless a grab inside the field has set both endpoints.
        if (from == null || to == null) {
            return;
        }
        draw.stroke(3, Draw.Unit.PIXEL);
        draw.color(14737632);
        wall(draw);
        draw.stroke(1, Draw.Unit.PIXEL);
        draw.color(10485760);
        draw.font(plan.texts().font());
        String text = Integer.toString(count);
        // A local copy is used so that centring the label does not move the real endpoint.
        Vertex to = new Vertex(this.to);
        to.x -= draw.width(text) / 2;
        to.y -= (draw.ascent() - draw.descent()) / 2;
        draw.text(text, to);
        wall(draw);
    }
}
