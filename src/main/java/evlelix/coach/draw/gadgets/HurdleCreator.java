package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class HurdleCreator extends ChoiceTool {
  
  // Attributes
  private Plan plan;
  private Group group;

  /**
   * Building tool
   *
   * @param plan  Plan
   * @param group Group for released at tool destruction
   */
  public HurdleCreator(Plan plan, Group group) {
    super(0x0FFFFFFF);
    this.plan = plan;
    this.group = group;
  }

  /**
   * Tool is being removed, releases used resources
   */
  @Override
  public void cancel() {
    group.release();
  }

  /*
   * Moves plan
   */
  @Override
  public void drag(Vertex pixel) {
    draw.view().pan(pixel);
    invalidate();
  }

  /**
   * Adds hurdle to plan
   */
  @Override
  public boolean click(Vertex pixel, boolean left, boolean control) {
    Snap snap = model.snap(pixel, draw, null, null);
    if (left) {
      model.add(plan.last(new Hurdle(plan, snap.mouse())));
      model.invalidate();
    }
    if (!plan.serie()) plan.tool(null);
    return true;
  }
}
