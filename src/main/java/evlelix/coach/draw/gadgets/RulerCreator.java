/*
 * creates a ruler by press, drag and release: grab starts it only when the snapped press point
 * lies inside the field, drag moves the end, and drop adds the ruler only if the release also
 * snaps inside the field. begin and end are null whenever no ruler is being drawn, and draft shows
 * the pending line.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class RulerCreator extends Tool {
	private Plan plan;
	private Group group;

	private Vertex begin;
	private Vertex end;

	public RulerCreator(Plan plan, Group group) {
		this.plan = plan;
		this.group = group;
	}

	@Override
	public void cancel() {
		group.release();
	}

	@Override
	public boolean grab(Vertex corner, boolean correct) {
		Snap snap = model.snap(corner, draw, null, null);
		if (plan.field().bounds().inner(snap.point())) {
			// begin comes from the raw press position; the snap is used only for the field test.
			begin = set.view().meter(corner);
			end = new Vertex(begin);
		} else {
			end = begin = null;
		}
		return true;
	}

	@Override
	public void drag(Vertex position) {
		if (end != null) {
			// position is added onto end, so it is handled as an offset, with y negated.
			end.x += set.view().meter(position.x);
			end.y -= set.view().meter(position.y);
			invalidate();
		}
	}

	@Override
	public void drop(Vertex position) {
		if (begin != null) {
			Snap snap = model.snap(position, draw, null, null);
			if (plan.field().bounds().inner(snap.point())) {
				model.add(plan.last(new Ruler(plan, begin, end)));
				// in series mode the tool stays active for the next ruler.
				if (!plan.serie())
					plan.tool(null);
			}
		}
		begin = end = null;
		model.invalidate();
	}

	@Override
	public void draft(Draw draw) {
		if (begin != null && end != null) {
			draw.stroke(3.0, Draw.Unit.PIXEL);
			draw.color(0xE0E0E0);
			draw.line(begin, end);
			draw.stroke(1.0, Draw.Unit.PIXEL);
			draw.color(0xA00000);
			draw.line(begin, end);
		}
	}
}
