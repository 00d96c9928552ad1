/*
 * Lets the user drag out a new ladder. grab fixes the start inside the field, drag moves the end
 * by the pointer's movement and recomputes the side points, and drop adds a Ladder once it is at
 * least LIMIT long and ends inside the field. draft previews the straps together with a rung count
 * based on the default step.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class LadderCreator extends ChoiceTool
{
	private static double LIMIT = 0.5;

	private Plan plan;
	private Group group;
	private Vertex from;
	private Vertex to;
	private Vertex fl;
	private Vertex fr;
	private Vertex tl;
	private Vertex tr;
	private double length;

	public LadderCreator(Plan plan, Group group)
	{
		super(0x0fffffff);
		this.plan = plan;
		this.group = group;
		this.length = 0.0;
	}

	public void	cancel()
	{
		group.release();
		reset();
	}

	public void	reset()
	{
		to = null; from = null;
		length = 0.0;
	}

	public void update()
	{
		length = from.distance(to);
		// Side points are rebuilt only when the ends are apart, because a near-zero axis gives no
		// usable normal. draft needs a length of at least LIMIT, so it only draws points computed
		// at that length.
		if (length > 0.001) {
			Vertex nr = new Vertex(new Vertex(to, from.negative()).normal(), Ladder.WIDTH);
			Vertex mnr = nr.negative();
			fl = new Vertex(from, nr); fr = new Vertex(from, mnr);
			tl = new Vertex(to, nr); tr = new Vertex(to, mnr);
		}
	}

	public boolean grab(Vertex point, boolean drag)
	{
		Snap snap = model.snap(point, draw, null, null);
		// Clearing the length here keeps a quick grab-and-drop, or a grab outside the field, from
		// adding a ladder.
		length = 0.0;
		if (plan.field().bounds().inner(snap.point())) {
			from = set.view().meter(point);
			to = new Vertex(from);
		} else {
			to = null; from = null;
		}
		return true;
	}

	public void	drag(Vertex point)
	{
		if (to != null) {
			to.x += set.view().meter(point.x);
			to.y -= set.view().meter(point.y);
			update();
			invalidate();
		}
	}

	public void	drop(Vertex point)
	{
		if (from != null && length >= LIMIT) {
			Snap snap = model.snap(point, draw, null, null);
			if (plan.field().bounds().inner(snap.point())) {
				model.add(plan.last(new Ladder(plan, from, to)));
				if (!plan.serie()) {
					plan.tool(null);
				}
			}
		}
		to = null; from = null;
		length = 0.0;
		model.invalidate();
	}

	public void	draft(Draw draw)
	{
		if (from != null && to != null && length >= LIMIT) {
			// Draw the lines of the ladder
			draw.stroke(3, Draw.Unit.PIXEL);
			draw.color(0xe0e0e0);
			draw.line(fl, tl);
			draw.line(fr, tr);
			draw.stroke(1, Draw.Unit.PIXEL);
			draw.color(0xa00000);
			// Draw the numbers on one side
			draw.font(plan.texts().font());
			// The ladder has no step yet, so the count uses Ladder.STEP. A 2.0 m drag shows
			// floor(2.0 / 0.7) = 2.
			String text = Integer.toString((int)Math.floor(from.distance(to) / Ladder.STEP) );
			Vertex center	= Vertex.middle(tl, tr);
			center.x -= draw.width(text) / 2.0;
			center.y -= (draw.ascent() - draw.descent()) / 2.0;
			draw.text(text, center);
			// Draw rest of the lines of the ladder in dark red with given width
			draw.line(fl, tl);
			draw.line(fr, tr);
		}
	}
}
