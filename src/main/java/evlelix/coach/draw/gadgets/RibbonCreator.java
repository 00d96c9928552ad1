/*
 * A press-drag-release tool that draws a new ribbon. `grab` starts both ends at the pointer,
 * converted to meters, if the snapped point lies in the field. `drag` adds pixel deltas to the
 * moving end, and `draft` previews the strip with its length. `drop` adds a `Ribbon` only if the
 * release also snaps inside the field and the length exceeds `LIMIT`. `first`, `last` and `length`
 * make up the gesture state; `drop`, `reset` and `cancel` clear it.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class RibbonCreator extends ChoiceTool {
    /**
     * Minimum ribbon length in meters. Shorter drags show no preview and create nothing.
     */
    private static double LIMIT = 0.2;

    private Plan plan;
    private Group group;
    private Vertex first, last;
    private double length;

    public RibbonCreator(Plan plan, Group group) {
        super(1);
        this.plan = plan;
        this.group = group;
        length = 0.0;
    }

    @Override
    public void cancel() {
        // The group is released first, then the gesture state is cleared.
        group.release();
        reset();
    }

    @Override
    public void reset() {
        last = null;
        first = null;
        length = 0.0;
    }

    public void update() {
        // Needs both `first` and `last` to be non-null; it is called only after both are set.
        length = first.distance(last);
    }

    @Override
    public boolean grab(Vertex start, boolean top) {
        Snap snap = model.snap(start, draw, null, null);
        // The field test uses the snapped point, while the start point below is the raw pointer
        // converted to meters.
        if (!plan.field().bounds().inner(snap.point())) last = first = null;
        else {
            first = set.view().meter(start);
            // `last` starts as a separate copy so `drag` can change it in place without moving
            // `first`.
            last = new Vertex(first);
            update();
        }
        return true;
    }

    @Override
    public void drag(Vertex drag) {
        if (last != null) {
            // Deltas add up in meters, with y subtracted. A drag of (10, −20) pixels adds
            // `meter(10)` to x and `meter(20)` to y.
            last.x += set.view().meter(drag.x);
            last.y -= set.view().meter(drag.y);
            update();
            invalidate();
        }
    }

    @Override
    public void drop(Vertex drop) {
        if (first != null) {
            Snap snap = model.snap(drop, draw, null, null);
            // Both tests must pass. For example, a 0.15 m drag released inside the field is still
            // thrown away.
            if (plan.field().bounds().inner(snap.point()) && length > LIMIT) {
                update();
                model.add(plan.last(new Ribbon(plan, first, last)));
                // Unless `plan.serie()` is set, the tool is cleared after one ribbon is created.
                if (!plan.serie()) plan.tool(null);
            }
        }
        // The state is cleared after every drop, whether or not a ribbon was made, so the next
        // grab starts fresh.
        last = first = null;
        length = 0;
        model.invalidate();
    }

    @Override
    public void draft(Draw draw) {
        // The preview uses the same `LIMIT` as `drop`, so whatever is previewed is what will be
        // created.
        if (first != null && last != null && length > LIMIT) {
            // A light strip of ribbon width with a 0.15 m dark core inside it.
            draw.stroke(Ribbon.THICKNESS, Draw.Unit.METER);
            draw.color(14737632);
            draw.line(first, last);
            draw.stroke(0.15, Draw.Unit.METER);
            draw.color(10485760);
            draw.line(first, last);

            draw.stroke(1, Draw.Unit.PIXEL);
            draw.font(plan.texts().font());
            Vertex mid = Vertex.middle(first, last);
            String label = plan.texts().convert(first.distance(last));
            double angle = Vertex.angle(first, last);
            // The label is placed the same way as in `Ribbon`'s draft drawing.
            if (angle>1.5707963267948966 && angle<4.71238898038469) angle -= 3.141592653589793;
            if (angle<0) angle += 6.283185307179586;
            double width = draw.width(label);
            double depth = draw.descent();
            double height = draw.ascent();
            double shiftx;
            double shifty;
            if (angle<1.5707963267948966) {
                shiftx = -width - depth; shifty = 0;
            } else if (angle<3.141592653589793) {
                shiftx = -width - depth; shifty = -height;
            } else if (angle<4.71238898038469) {
                shiftx = depth; shifty = -height;
            } else {
                shiftx = depth; shifty = 0;
            }
            draw.color(14737632);
            draw.text(label, new Vertex(mid.x + shiftx, mid.y + shifty));

        }
    }
}
