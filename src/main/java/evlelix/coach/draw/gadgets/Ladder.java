/*
 * Models a ladder placed on the plan as two end points and a rung spacing held in properties. From
 * these it derives the side points, rung step vector, bounds and pick elements that drawing,
 * editing and 3D building use. Every change to the ends or the step goes through update, so the
 * derived geometry follows the properties. tool returns a mover that shifts the whole ladder and
 * removes it when both ends leave the field. Clicking the mover switches to a selector that drags
 * one end or both, depending on the picked element.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Ladder extends Sketch3D
{
	protected static final double WIDTH = 0.35; // global half width of the ladder
	protected static final double STEP = 0.7; // Default step between two rungs
	protected static final int LINECOLOR = 0x181818;	// Color of the straps
	protected static final int OCCER = 0xffd500;			// Color of the rungs

	protected static final double THICKNESS = 0.05;	// Draw line thickness in meter

	protected static final String NAME_FROM = "from";
	protected static final String NAME_TO = "to";
	protected static final String NAME_STEP = "step";

	private Plan plan;	// Pointer to the parent plan

	private VertexProperty from;
	private VertexProperty to;
	private DoubleProperty step;

	/**
	 * These are the side points at the start (fl, fr) and at the end (tl, tr), the rung offset st,
	 * and the side normal nr with its negation mnr. update rebuilds all of them.
	 */
	private Vertex fl;
	private Vertex fr;
	private Vertex tl;
	private Vertex tr;
	private Vertex st;
	private Vertex nr;
	private Vertex mnr;

	private Tool mover;
	private Tool selector;
	/**
	 * update rebuilds this list, and elements() returns it without copying.
	 */
	private List<Element> elements;

	public Ladder(Plan plan, Vertex f, Vertex t)
	{
		super(plan.set().model());
		this.plan = plan;
		from = new VertexProperty(plan, NAME_FROM, this, f);
		to = new VertexProperty(plan, NAME_TO, this, t);
		step = new DoubleProperty(plan, NAME_STEP, false, this, STEP);
		elements = new ArrayList<Element>();
		layer = 56;
		constraints();
	}
	public Ladder(Plan plan, Atom atom)
	{
		super(plan.set().model());
		this.plan = plan;
		from = new VertexProperty(plan, NAME_FROM, this, atom);
		to = new VertexProperty(plan, NAME_TO, this, atom);
		step = new DoubleProperty(plan, NAME_STEP, false, this, atom, STEP);
		elements = new ArrayList<Element>();
		layer = 56;
		constraints();
	}
	/**
	 * Shares the plan and copies the properties, but builds its own elements so the copy's
	 * geometry is separate from the original's.
	 */
	public Ladder(Ladder ladder)
	{
		super(ladder.model);
		plan = ladder.plan;
		from = new VertexProperty(ladder.from, this);
		to = new VertexProperty(ladder.to, this);
		step = new DoubleProperty(ladder.step, this);
		elements = new ArrayList<Element>();
		layer = 56;
		constraints();
	}
	// The call to the update ensures that the geometry is correct
	private void constraints()
	{
		// Keeps the step between 0.20 and 1.2 m. The step must stay positive for the rung loops in
		// draw and build to end.
		step.constraint(new DoubleProperty.MinMax(0.20, 1.2));
		update();
	}

	public String name()
	{
		return "ladder";
	}

	public void	rotate(double cos, double sin, boolean inverse)
	{
		from.rotate(cos, sin, inverse);
		to.rotate(cos, sin, inverse);
		update();
	}
	public void 	step(double step)
	{
		this.step.modify(step);
		update();
	}
	public double step()
	{
		return step.value();
	}

	public void	update()
	{
		// The bounds are the box around both ends grown by WIDTH on every side, so they cover the
		// straps in any direction.
		bounds = new Bounds(new Vertex(to.value().x + WIDTH, to.value().y + WIDTH));
		bounds.add(new Vertex(to.value().x - WIDTH, to.value().y - WIDTH));
		bounds.add(new Vertex(from.value().x + WIDTH, from.value().y + WIDTH));
		bounds.add(new Vertex(from.value().x - WIDTH, from.value().y - WIDTH));
		// st is the axis direction scaled by the step value, which is the offset from one rung to
		// the next.
		st = new Vertex(new Vertex(to.value(), from.value().negative()).unit(), step.value());
		nr = new Vertex(new Vertex(to.value(), from.value().negative()).normal(), WIDTH);
		mnr = nr.negative();
		fl = new Vertex(from.value(), nr);
		fr = new Vertex(from.value(), mnr);
		tl = new Vertex(to.value(), nr);
		tr = new Vertex(to.value(), mnr);
		elements.clear();
		// Element indexes are bit masks: 1 moves the start, 2 moves the end, 3 moves both
		elements.add(new Element.Vertex(1, this, from.value(), Element.Vertex.Type.NONE));
		// The end rungs carry their own end's mask, while both straps carry 3, so dragging a strap
		// moves the whole ladder.
		elements.add(new Element.Vertex(2, this, to.value(), Element.Vertex.Type.NONE));
		elements.add(new Element.Line(1, this, new Line(fl, fr)));
		elements.add(new Element.Line(2, this, new Line(tl, tr)));
		elements.add(new Element.Line(3, this, new Line(fl, tl)));
		elements.add(new Element.Line(3, this, new Line(fr, tr)));
	}

	public void	move(Vertex p, boolean copy)
	{
		from.modify(new Vertex(from.value(), p));
		to.modify(new Vertex(to.value(), p));
		update();
	}

	public Tool tool(final Element picked)
	{
		// Both tools are created on the first call and reused afterwards. Every call returns the
		// same mover.
		if (mover == null) {
			selector = new Tool() {
				private	int index = -1;
				public boolean grab(Vertex point, boolean drag)
				{
					Snap snap = model.snap(point, draw, null, Ladder.this);
					if (snap.part() == Ladder.this) {
						// The picked element's index becomes the mask used by drag. -1 means the
						// grab missed this ladder, and drag then does nothing.
						index = snap.element().index();
					} else {
						index = -1;
					}
					return true;
				}
				public void	drag(Vertex point)
				{
					if (index >= 0) {
						// The pointer value is applied as an offset in meters, with y negated to
						// turn screen direction into plan direction.
						Vertex center	= new Vertex(set.view().meter(point.x), set.view().meter(-point.y));
						if ((index & 1) > 0) {
							from.modify(new Vertex(from.value(), center));
						}
						if ((index & 2) > 0) {
							to.modify(new Vertex(to.value(), center));
						}
						update();
						invalidate();
					}
				}
				public void	drop(Vertex p)
				{
					// A ladder with at least one end inside the field stays. Otherwise it is
					// removed, and the current tool is cleared and reset.
					if (plan.field().bounds().inner(from.value()) || plan.field().bounds().inner(to.value())) {
					} else {
						model.drop(Ladder.this);
						set.tool(null);
						set.tool().reset();
					}
					index = -1;
				}
				public boolean	click(Vertex p, boolean premier, boolean deuxieme)
				{
					return false;
				}
				public void	draft(Draw draw)
				{
					Ladder.this.draft(draw);
				}
			};
			mover = new Tool() {
				public void	drag(Vertex point)
				{
					Ladder.this.move(new Vertex(set.view().meter(point.x), set.view().meter(-point.y)));
					invalidate();
				}
				public void	drop(Vertex p)
				{
					if (plan.field().bounds().inner(from.value()) || plan.field().bounds().inner(to.value())) {
						// inside the field, keep it
					} else {
						// Remove the ladder by definition it does not belong to the plan
						model.drop(Ladder.this);
					}
					// The tool is cleared whether or not the ladder was kept.
					set.tool(null);
				}
				public boolean	click(Vertex point, boolean premier, boolean deuxieme)
				{
					((Selector)set.selector()).select(element.part(), selector);
					return true;
				}

			};
		}
		return mover;
	}
	public void	draw(Draw draw, int layer, boolean select)
	{
		// Draw the first step
		draw.color(OCCER);
		// The rung at the from end is drawn first, and the loop below adds one rung per step along
		// the axis.
		draw.stroke(0.10, Draw.Unit.METER, Canvas.Style.ROUND, 2);
		draw.line(fl, fr);
		Vertex left	= new Vertex(from.value(), nr);
		Vertex right	= new Vertex(from.value(), mnr);
		// Draw the bridge steps
		for (double length = from.value().distance(to.value()) - step.value(); length > 0.0; length -= step.value()) {
			// The walk starts from the length minus one step. A 2.0 m ladder with step 0.7 gets
			// rungs at 0.7 and 1.4 m (remaining 1.3 and 0.6), then stops at -0.1.
			left	= new Vertex(left, st);
			right	= new Vertex(right, st);
			draw.line(left, right);
		}
		// Draw the lines of the bridge
		draw.color(LINECOLOR);
		draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.ROUND, 1.0);
		draw.line(fl, tl);
		draw.line(fr, tr);
	}
	public void	draft(Draw draw)
	{
		// Draw the lines of the ladder
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);
		draw.line(fl, tl);
		draw.line(fr, tr);
		// Draw the numbers
		draw.font(plan.texts().font());
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xa00000);
		// The label is the number of whole steps between the ends, for example floor(2.0 / 0.7) =
		// 2, centered on the midpoint of the to end.
		String text = Integer.toString((int)Math.floor(from.value().distance(to.value()) / step.value()) );
		// Center the text between the end points
		Vertex center	= Vertex.middle(tl, tr);
		center.x -= draw.width(text) / 2.0;
		center.y -= (draw.ascent() - draw.descent()) / 2.0;
		draw.text(text, center);
		// Draw rest of the lines of the ladder in dark red with given width
		draw.line(fl, tl);
		draw.line(fr, tr);
	}
	public void	build(Model3D model, int bounds)
	{
		// Rungs are built 0.10 high, matching the rung stroke in draw, while the straps use
		// THICKNESS.
		double height = 0.10;
		// First the orange tie rods
		model.floor(new Model3D.Edge(fl, fr, OCCER, height));
		// Draw the bridge steps
		Vertex left	= new Vertex(from.value(), nr);
		// Uses the same rung walk as draw, so the 3D model puts rungs where the plan shows them.
		Vertex right	= new Vertex(from.value(), mnr);
		for (double length = from.value().distance(to.value()) - step.value(); length > 0.0; length -= step.value()) {
			left = new Vertex(left, st);
			right = new Vertex(right, st);
			model.floor(new Model3D.Edge(left, right, OCCER, height));
		}
		// And now the black straps
		height = THICKNESS;
		model.floor(new Model3D.Edge(fl, tl, LINECOLOR, height));
		model.floor(new Model3D.Edge(fr, tr, LINECOLOR, height));
	}
	public List<Element> elements()
	{
		return elements;
	}
	public boolean inner(Vertex p)
	{
		return false;
	}
	public void save(Atom atom)
	{
		// Writes the three properties under the same names the Atom constructor uses to build
		// them.
		from.save(atom);
		to.save(atom);
		step.save(atom);
	}
	public Sketch copy()
	{
		return new Ladder(this);
	}

}
