/*
 * Draws a single player as a filled disk with two facing lines and an optional title, and also
 * builds it as a 3D outline for the 3D model. Position, colour, angle and title live in property
 * objects, which are created fresh, loaded from an Atom, or copied from another doll, and are
 * written back by save. Every change to position or angle ends in update, which recomputes the
 * bounds. tool lazily builds two cooperating tools: the returned mover drags the doll, and its
 * click hands control to a selector tool that also rotates and resizes.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class SingleDoll extends TitleSketch {
	/**
	 * Half-widths of the 3D body profile, paired by index with the heights in y3d.
	 */
	protected static final double[] x3d = new double[] { 0.16, 0.27, 0.27, 0.10, 0.10, 0.14, 0.14, 0.06 };
	/**
	 * Heights of the profile points, scaled by MULTIPLIER when built; the top, 1.85, becomes 1.85
	 * * 1.15 = 2.1275.
	 */
	protected static final double[] y3d = new double[] { 0.00, 0.90, 1.45, 1.55, 1.60, 1.65, 1.80, 1.85 };
	protected static final double MULTIPLIER = 1.15;

	protected static final double WIDTH = 0.55;
	protected static final int LINECOLOR = 0x181818;
	protected static final double THICKNESS = 0.05;
	private static final double BASEROTATION = Math.PI / 2;
	/**
	 * Hit radius as a fraction of player_size, shared by the grab and click tests, the draft
	 * highlight and the circle element.
	 */
	private static final double TOUCHRADIUS = 0.5;

	private Plan plan;
	private VertexProperty origin;
	private ColorProperty color;
	private DoubleProperty.Angle angle;
	private StringProperty.Title title;
	private Tool mover;
	private Tool selector;

	public SingleDoll(Plan plan, Vertex location, String title) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, location);
		color = new ColorProperty(plan, this, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, 0.0);
		this.title = new StringProperty.Title(plan, this, title);
		layer = 57;
		update();
	}

	/**
	 * Restores a doll from saved data; the title defaults to an empty string when none is stored.
	 */
	public SingleDoll(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
		title = new StringProperty.Title(plan, this, atom, "");
		layer = 57;
		update();
	}

	/**
	 * Copy constructor used by copy: each property is rebuilt from the other doll's property but
	 * bound to this new sketch.
	 */
	public SingleDoll(SingleDoll other) {
		super(other.model);
		plan = other.plan;
		origin = new VertexProperty(other.origin, this);
		color = new ColorProperty(other.color, this);
		angle = new DoubleProperty.Angle(other.angle, this);
		title = new StringProperty.Title(other.title, this);
		layer = 57;
		update();
	}

	public void rotate(double start, double end, boolean vertical) {
		origin.rotate(start, end, vertical);
		angle.rotate(vertical);
		update();
	}

	// angle snapped to multiples of PI / 8
	public double angle() {
		// Example: a stored angle of 0.42 gives 8 * 0.42 / PI ≈ 1.07, which rounds to 1 and yields
		// PI / 8 ≈ 0.3927.
		return Math.PI * Math.round(8.0 * angle.value() / Math.PI) / 8.0;
	}

	public String name() {
		return "singledoll";
	}
	
	public void move(Vertex location, boolean horizontal) {
		origin.modify(new Vertex(origin.value(), location));
		update();
	}

	/**
	 * Both tools are built once, on the first call, and reused; the mover is always the one
	 * returned, and the selector is reached only through the mover's click.
	 */
	public Tool tool(Element target) {
		if (mover == null) {
			selector = new Tool() {
				private Vertex last;

				public boolean grab(Vertex point, boolean first) {
					Vertex p = plan.set().view().meter(point);
					// The pick is turned into meters before the test, so the hit radius follows
					// player_size; for example, a size of 1 gives a 0.5 meter radius.
					if (origin.value().distance(p) > plan.parameter("player_size") * TOUCHRADIUS)
						return false;
					last = new Vertex(point);
					return true;
				}

				public void drag(Vertex point) {
					last = new Vertex(last, point);
					SingleDoll.this.move(new Vertex(set.view().meter(point.x), set.view().meter(-point.y)));
					invalidate();
				}

				public void drop(Vertex point) {
					// Dropping the doll outside the field bounds deletes it and resets the active
					// tool.
					if (!plan.field().bounds().inner(origin.value())) {
						model.drop(SingleDoll.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}

				public boolean click(Vertex pick, boolean first, boolean double_repeatable) {
					Vertex p = plan.set().view().meter(pick);
					if (origin.value().distance(p) > plan.parameter("player_size") * TOUCHRADIUS)
						return false;
					// Rotation happens only on the first click of a gesture and only when the
					// stored angle is a number; the stored angle is the direction from origin to
					// pick, less PI / 2.
					if (first && !Double.isNaN(angle.value()))
						angle.modify(Vertex.angle(origin.value(), p) - BASEROTATION);
					SingleDoll.this.update();
					invalidate();
					return true;
				}

				public void zoom(Vertex pick, double step) {
					// player_size is a plan parameter, so this step resizes every doll at once;
					// the set refreshes only if the step actually changed it.
					if (plan.step("player_size", step > 1)) {
						set.update();
						invalidate();
					}
				}

				public void draft(Draw shape) {
					SingleDoll.this.draft(shape);
				}
			};

			mover = new Tool() {
				public void drag(Vertex point) {
					SingleDoll.this.move(new Vertex(set.view().meter(point.x), set.view().meter(-point.y)));
					invalidate();
				}

				public void drop(Vertex point) {
					if (!plan.field().bounds().inner(origin.value()))
						model.drop(SingleDoll.this);
					set.tool(null);
				}

				public boolean click(Vertex pick, boolean first, boolean double_repeatable) {
					((Selector) set.selector()).select(element.part(), SingleDoll.this.selector);
					return true;
				}
			};
		}
		return mover;
	}

	public int color() {
		return color.value();
	}

	public void color(int color) {
		this.color.modify(color);
		invalidate();
	}

	public void title(String title) {
		this.title.modify(title);
		invalidate();
	}

	public String title() {
		return title.value();
	}

	public void update() {
		// The bounds are a fixed 0.781 square centred on the origin, offset by ±0.3905 on each
		// axis, whatever player_size is.
		bounds = new Bounds();
		Vertex v = new Vertex(0.3905, 0.3905);
		bounds.add(new Vertex(origin.value(), v));
		bounds.add(new Vertex(origin.value(), v.negative()));
	}

	public void draw(Draw shape, int size, boolean extended) {
		double length = plan.parameter("player_size");
		double rotation = angle.value();
		Vertex center = origin.value();
		// The disk diameter is 0.55 of player_size; for example, a size of 1 gives a radius of
		// 0.275.
		double radius = length * WIDTH / 2;
		double r1 = rotation;
		double r2 = rotation + Math.PI;
		double beta = 0.3;

		shape.solid(color.value(extended));
		shape.circle(center, radius);

		shape.color(LINECOLOR);
		shape.stroke(length * THICKNESS, Draw.Unit.METER, Canvas.Style.ROUND, 2);
		shape.circle(center, radius);

		// Shrinks the radius by 5% so the facing lines end inside the outline stroke.
		radius *= 0.95;

		// The end points at r1 + 0.3 and r2 - 0.3 make a chord parallel to the facing direction,
		// offset from the centre by radius * sin(0.3) ≈ 0.3 * radius; the second chord mirrors it
		// on the other side.
		Vertex pt1 =
		    new Vertex(center.x + Math.cos(r1 + beta) * radius, center.y + Math.sin(r1 + beta)
		        * radius);
		Vertex pt2 =
		    new Vertex(new Vertex(center.x + Math.cos(r2 - beta) * radius, center.y
		        + Math.sin(r2 - beta) * radius));
		shape.line(pt1, pt2);

		Vertex pt3 =
		    new Vertex(center.x + Math.cos(r1 - beta) * radius, center.y + Math.sin(r1 - beta)
		        * radius);
		Vertex pt4 =
		    new Vertex(new Vertex(center.x + Math.cos(r2 + beta) * radius, center.y
		        + Math.sin(r2 + beta) * radius));
		shape.line(pt3, pt4);

		String name = title.value();
		if (name.length() > 0) {
			// The text height is 0.45 of player_size; the text is centred on the disk horizontally
			// and moved off the centre by its height plus the font ascent.
			double height = 1.5 * length * 0.3;
			shape.font(height);
			double width = shape.width(name);
			Vertex location = new Vertex(center.x - width / 2, center.y - height - shape.ascent());
			shape.color(LINECOLOR);
			shape.text(name, location);
		}
	}

	public void draft(Draw shape) {
		// Highlight drawn three times at the hit radius: a translucent fill, then a 3-pixel light
		// ring, then a 1-pixel dark red ring over it.
		double radius = plan.parameter("player_size") * TOUCHRADIUS;
		shape.solid(0x40ffffff);
		shape.circle(origin.value(), radius);

		shape.stroke(3, Draw.Unit.PIXEL);
		shape.color(0xE0E0E0);
		shape.circle(origin.value(), radius);

		shape.stroke(1, Draw.Unit.PIXEL);
		shape.color(0xa00000);
		shape.circle(origin.value(), radius);
	}

	public void build(Model3D model, int size) {
		// Sixteen points: each profile point i sits at +x3d[i] along the facing direction, and its
		// mirror at index 15 - i sits at -x3d[i], so the path climbs one side and comes back down
		// the other.
		Vertex[] lower = new Vertex[x3d.length * 2];
		double radians = angle.value();
		Vertex center = origin.value();
		for (int i = 0; i < x3d.length; i++) {
			lower[i] =
			    new Vertex(center.x + Math.cos(radians) * x3d[i], center.y
			        + Math.sin(radians) * x3d[i], y3d[i] * MULTIPLIER);
			lower[lower.length - i - 1] =
			    new Vertex(center.x - Math.cos(radians) * x3d[i], center.y
			        - Math.sin(radians) * x3d[i], y3d[i] * MULTIPLIER);
		}
		model.item(new Model3D.Path(lower, LINECOLOR, THICKNESS, color.value(model.blanco()), true));
		// The title is placed at height 2.5, just above the top of the body at 2.1275.
		model.item(new Model3D.Text(new Vertex(center.x, center.y, 2.5), LINECOLOR, LINECOLOR, -1, title
		    .value()));
	}

	public List<Element> elements() {
		ArrayList<Element> list = new ArrayList<Element>();
		// Offers the origin as a gizmo vertex plus a circle at the hit radius.
		list.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		list.add(new Element.Circle(0, this, origin.value(), plan.parameter("player_size")
		    * TOUCHRADIUS));
		return list;
	}

	public boolean inner(Vertex point) {
		return false;
	}

	public void save(Atom atom) {
		// The stored name matches name(), and the properties write in the same order that the Atom
		// constructor reads them.
		atom.set("name", "singledoll");
		origin.save(atom);
		color.save(atom);
		angle.save(atom);
		title.save(atom);
	}

	public Sketch copy() {
		return new SingleDoll(this);
	}

}
