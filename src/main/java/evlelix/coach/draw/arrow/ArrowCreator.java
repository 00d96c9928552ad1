/*
 * A drawing tool that makes a two-point arrow by press, drag and release inside the plan's field.
 * grab stores the start and a copy as the end, drag moves the end, and drop turns the pair into an
 * Arrow with a colour, then adds it to the model. from and to are shared by these calls and are
 * always cleared at the end of drop; draft previews the line while both are set.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class ArrowCreator extends Tool {
    private Plan plan;
    private Group group;
    private int type;
    private Vertex from;
    private Vertex to;

    public ArrowCreator(Plan plan, Group group, int type) {
        this.plan = plan;
        this.group = group;
        this.type = type;
    }

    public void cancel() {
        to = null;
        from = null;
        group.release();
    }

    public int type() {
        return type;
    }

    @Override
    public boolean grab(Vertex vertex, boolean alt) {
        // The snapped point is only used to test the field bounds; the stored start is the raw
        // vertex converted to meters. Outside the field both ends are cleared, so the later drag
        // and drop do nothing.
        Snap snap = model.snap(vertex, draw, null, null);
        if (plan.field().bounds().inner(snap.point())) {
            from = set.view().meter(vertex);
            to = new Vertex(from);
        } else {
            to = null;
            from = null;
        }
        return true;
    }

    @Override
    public void drag(Vertex vertex) {
        if (to != null) {
            // The incoming vertex is treated as a movement, converted to meters; x is added and y
            // subtracted, so the vertical axis is inverted.
            to.x += set.view().meter(vertex.x);
            to.y -= set.view().meter(vertex.y);
            invalidate();
        }
    }

    @Override
    public void drop(Vertex vertex) {
        if (from != null) {
            Snap snap = model.snap(vertex, draw, null, null);
            if (plan.field().bounds().inner(snap.point())) {
                int color;
                // With smart colouring, purposes 16 and 48 take the smart ball colour; any other
                // purpose takes the closest object's colour, falling back to the last frame
                // colour, with smashAlternate false only for purposes 1 and 17.
                if (PreferencesPanel.smart_line_color) {
                    int purpose = ArrowRenderer.purpose(type);
                    if ((purpose == 16) || (purpose == 48)) {
                        color = ColorButton.smartBallColor();
                    } else {
                        boolean smashAlternate = (purpose != 1) && (purpose != 17);
                        color = plan.closestObjectColor(from, ColorButton.lastFrame(), true, smashAlternate);
                    }
                } else {
                    color = ColorButton.lastFrame();
                }
                model.add(plan.last(new Arrow(plan, from, to, type, color)));
                // Outside serie mode the tool is removed after one arrow.
                if (!plan.serie()) {
                    plan.tool(null);
                }
            }
        }
        // Reset runs even when no arrow was made, e.g. a drop outside the field.
        to = null;
        from = null;
        model.invalidate();
    }

    @Override
    public void draft(Draw draw) {
        // The preview is a 3-pixel light stroke with a 1-pixel dark red stroke on top of it.
        if ((from != null) && (to != null)) {
            draw.stroke(3, Draw.Unit.PIXEL);
            draw.color(0xe0e0e0);
            draw.line(from, to);
            draw.stroke(1, Draw.Unit.PIXEL);
            draw.color(0xa00000);
            draw.line(from, to);
        }
    }
}
