/*
 * Lets the user drag out a kick pale on the plan. grab fixes the start point inside the field,
 * drag moves the end point by the pointer's movement, and drop adds a KickPale to the model once
 * the pale is longer than LIMIT and ends inside the field. Between grab and drop, from, to and
 * length hold the live segment, which draft previews. drop and cancel clear that state.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

public class KickPaleCreator extends ChoiceTool
{
	private static double LIMIT = 0.2;			// minimal length of a pale in meter

	private Plan plan;
	private Group group;
	private Vertex from;
	private Vertex to;
	private double length;

	public KickPaleCreator(Plan plan, Group group)
	{
		super(1);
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
		// Only called while from and to are set. The cached length gates both the preview and the
		// final add.
		length = from.distance(to);
	}

	public boolean grab(Vertex point, boolean drag)
	{
		Snap snap = model.snap(point, draw, null, null);
		if (plan.field().bounds().inner(snap.point())) {
			// The start comes from the raw pointer converted to meters. The snap only checks that
			// the grab lies inside the field.
			from = set.view().meter(point);
			to = new Vertex(from);
			update();
		} else {
			to = null;
			from = null;
		}
		return true;
	}

	public void	drag(Vertex point)
	{
		if (to != null) {
			// The pointer value is added as an offset, with y subtracted to turn screen direction
			// into plan direction.
			to.x += set.view().meter(point.x);
			to.y -= set.view().meter(point.y);
			update();
			invalidate();
		}
	}

	public void	drop(Vertex point)
	{
		if (from != null) {
			Snap snap = model.snap(point, draw, null, null);
			if (plan.field().bounds().inner(snap.point())) {
				if (length > LIMIT) {
					update();
					model.add(plan.last(new KickPale(plan, from, to)));
					if (!plan.serie()) {
						plan.tool(null);
					}
				}
			}
		}
		to = null; from = null;
		length = 0.0;
		model.invalidate();
	}

	public void	draft(Draw draw)
	{

		if (from != null && to != null && length > LIMIT) {
			Vertex nr = new Vertex(new Vertex(to, from.negative()).unit().normal(), 0.1);
			Vertex mnr = nr.negative();
			draw.stroke(3, Draw.Unit.PIXEL);
			draw.color(0xe0e0e0);
			draw.line(new Vertex(from, nr), new Vertex(to, nr));
			draw.line(from, to);
			draw.line(new Vertex(from, mnr), new Vertex(to, mnr));
			draw.stroke(1, Draw.Unit.PIXEL);
			draw.color(0xa00000);
			draw.line(new Vertex(from, nr), new Vertex(to, nr));
			draw.line(from, to);
			draw.line(new Vertex(from, mnr), new Vertex(to, mnr));
			draw.font(plan.texts().font());
			Vertex mid = Vertex.middle(from, to);
			String text = plan.texts().convert(from.distance(to));
			// Geometric angle
			double angle = Vertex.angle(from, to);
			// Left-pointing directions are turned by half a turn so the label never reads upside
			// down. For example, 2.0 becomes 2.0 - π ≈ -1.14 and then 5.14 below.
			if (angle > Math.PI * 0.5 && angle < Math.PI * 1.5) {
				angle = angle - Math.PI;
			}
			if (angle < 0) {
				angle += 2 * Math.PI;
			}
			// Text offset from the middle depending on the orientation
			double width = draw.width(text);
			double descent = draw.descent();
			double ascent = draw.ascent();
			double dx;
			double dy;
			// The quarter decides which side of the midpoint the text sits on. For 5.14, which is
			// at least 1.5π, the text starts one descent to the right with no vertical shift.
			if (angle < 0.5 * Math.PI) {
				dx = -width - descent;
				dy = 0.0;
			} else if (angle < Math.PI) {
				dx = -width - descent;
				dy = -ascent;
			} else if (angle < 1.5 * Math.PI) {
				dx = descent;
				dy = -ascent;
			} else {
				dx = descent;
				dy = 0.0;
			}
			draw.color(0xe0e0e0);
			draw.text(text, new Vertex(mid.x + dx, mid.y + dy));
		}

	}
}
