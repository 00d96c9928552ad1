/*
 * A drawing tool that places and flips Foot gadgets on the plan. A catching click on an existing
 * Foot turns it; a catching click elsewhere adds a new Foot at the snapped mouse point, in the
 * last gadget colour, titled with the lowest unused number from 1 to 39 when the plan's increment
 * option is on. A non-catching click only turns a Foot under the pointer, and a drag pans the
 * view. After every click the plan's tool is cleared unless the plan is in series mode.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

import java.util.List;

public class FootCreator extends ChoiceTool {

    private Plan plan;
    private Group group;
    private boolean right;

    public FootCreator(Plan plan, Group group) {
        super(0xfffffff);
        this.plan = plan;
        this.group = group;
        right = true;
    }

    @Override
    public void cancel() {
        group.release();
    }

    @Override
    public void drag(Vertex offset) {
        draw.view().pan(offset);
        invalidate();
    }

    @Override
    public boolean click(Vertex position, boolean catching, boolean alt) {
        // Snap resolves what lies under the pointer; both branches use its part, and the add path
        // uses its mouse point.
        Snap snap = model.snap(position, draw, null, null);
        if (catching) {
            if (snap.part() instanceof Foot) {
                ((Foot) snap.part()).turn();
            }
            else {
                // Stays empty when increment is off, or when every number from 1 to 39 is already
                // taken.
                String title = "";
                if (plan.increment()) {
                    // first free number among the numeric titles of existing feet
                    List<Sketch> items = plan.set().model().items();
                    // Bit i set means the title i is taken; for feet titled "1", "2" and "5", the
                    // first clear bit from 1 is 3, so the title becomes "3".
                    long j = 1;
                    for (Sketch item : items) {
                        if (item instanceof Foot) {
                            Foot footprint = (Foot) item;
                            try {
                                int value = Integer.parseInt(footprint.title());
                                // Only 1 to 39 are recorded, which keeps the shift inside a long;
                                // non-numeric titles are skipped by the catch.
                                if (value > 0 && value < 40) {
                                    j |= 1L << value;
                                }
                            } catch (Exception ignore) {}
                        }
                    }
                    for (int i = 1; i < 40; i++) {
                        if ((j & (1L << i)) == 0) {
                            title = Integer.toString(i);
                            break;
                        }
                    }
                }
                // right is only ever set to true, so new feet always start with that orientation.
                model.add(plan.last(new Foot(plan, snap.mouse(), ColorButton.lastGadget(), this.right, title)));
                model.invalidate();
            }
        }
        else {
            if (snap.part() instanceof Foot) {
                ((Foot) snap.part()).turn();
            }
        }
        // Outside series mode the tool ends after a single click.
        if (!plan.serie()) {
            plan.tool(null);
        }
        return true;
    }
}
