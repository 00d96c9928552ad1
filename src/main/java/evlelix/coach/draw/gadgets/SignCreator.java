/*
 * Places a sign sketch, carrying one of the sign names handed in, at the snapped click point,
 * while dragging pans the view. After a click, the tool clears itself unless the plan is in series
 * mode, so one pick can drop several signs in a row.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class SignCreator extends ChoiceTool {
  private Plan plan;
  private Group group;
  private String sign;

  public SignCreator(Plan plan, Group group, String sign) {
    super(0x0FFFFFFF);
    this.plan = plan;
    this.group = group;
    this.sign = sign;
  }

  public void cancel() {
    // Cancelling the tool lets go of the group it was created with.
    group.release();
  }

  public void drag(Vertex pick) {
    draw.view().pan(pick);
    invalidate();
  }

  public boolean click(Vertex pick, boolean first, boolean repeatable) {
    Snap snap = model.snap(pick, draw, null, null);
    if (first) {
      // A sign is added only on the first click of a gesture, and plan.last records it as the
      // latest sketch.
      model.add(plan.last(new Sign(plan, snap.mouse(), sign)));
      model.invalidate();
    }
    if (!plan.serie())
      plan.tool(null);
    return true;
  }
}
