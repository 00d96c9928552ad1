/*
 * Places text on the plan: a click inside the plan's field bounds creates a Text at the clicked
 * position in metric units, adds it to the model and focuses the selector on it, dragging pans the
 * view, and cancelling releases the group.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.core.draw.Element;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class TextCreator extends Tool {

    private Plan plan;
    private Group group;

    public TextCreator(Plan plan, Group group) {
        this.plan = plan;
        this.group = group;
    }

    public void cancel() {
        group.release();
    }

    public void drag(Vertex vertex) {
        draw.view().pan(vertex);
        invalidate();
    }

    public boolean click(Vertex vertex, boolean pressed, boolean control) {
        Snap results = model.snap(vertex, draw, null, null);
        // The snapped point only decides whether the click lands inside the field; the Text itself
        // is placed at the raw, unsnapped vertex converted by the view.
        if (plan.field().bounds().inner(results.point())) {
            Vertex metric = set.view().meter(vertex);
            Text text = new Text(plan, metric);
            model.add(plan.last(text));
            model.invalidate();
            ((Selector) set.selector()).focus(text, text.selector(),
                    new Element.Vertex(0, text, metric,
                            Element.Vertex.Type.NONE));
        }
        return true;
    }
}
