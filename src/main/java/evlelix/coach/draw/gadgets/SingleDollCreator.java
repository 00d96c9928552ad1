/*
 * Tool that places a new single doll at the snapped click point, with dragging panning the view.
 * When the plan asks for numbering, the new doll's title is the lowest number from 1 to 39 that no
 * existing doll already uses as its title. The tool then clears itself unless the plan is in
 * series mode.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

import java.util.List;

public class SingleDollCreator extends ChoiceTool {
  private Plan plan;
  private Group group;

  public SingleDollCreator(Plan plan, Group group) {
    super(0x0FFFFFFF);
    this.plan = plan;
    this.group = group;
  }

  public void cancel() {
    group.release();
  }

  public void drag(Vertex pick) {
    draw.view().pan(pick);
    invalidate();
  }

  public boolean click(Vertex pick, boolean first, boolean repeatable) {
    Snap snap = model.snap(pick, draw, null, null);
    if (first) {
      String title = "";
      if (plan.increment()) {
        // pick the lowest number from 1 to 39 not yet used as a doll title
        List<Sketch> list = plan.set().model().items();
        // Bit n marks number n as taken; bit 0 starts set, and only numbers 1 to 39 are recorded.
        // For example, titles "1", "2" and "5" set bits 1, 2 and 5, so the search below picks "3".
        long mask = 1;
        for (Sketch s : list) {
          if (s instanceof SingleDoll) {
            SingleDoll d = (SingleDoll) s;
            try {
              int number = Integer.parseInt(d.title());
              if ((number > 0) && (number < 40))
                mask |= (1L << number);
            } catch (Exception e) {
              // Titles that are not integers are skipped.
              continue;
            }
          }
        }
        // If all numbers from 1 to 39 are taken, the title stays empty.
        for (int i = 1; i < 40; i++)
          if ((mask & (1L << i)) == 0) {
            title = Integer.toString(i);
            break;
          }
      }
      model.add(plan.last(new SingleDoll(plan, snap.mouse(), title)));
      model.invalidate();
    }
    if (!plan.serie())
      plan.tool(null);
    return true;
  }
}
