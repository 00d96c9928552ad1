/*
 * Places a laser gate on the plan and draws it as a three-legged stand in 2D, and as legs, a post
 * and a red spot in 3D. Its state is an origin and an aim angle, both held as plan properties.
 * Every constructor and each move or rotate ends with update, which rebuilds the square bounds
 * from the origin. tool lazily builds a mover that drags the gate, and a click on the mover swaps
 * in a selector tool that can also aim it. Releasing either tool with the origin outside the field
 * bounds hands the gate to model.drop. save writes the origin and angle properties that the Atom
 * constructor reads back.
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
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

// laser gate gadget: a tripod with a laser emitter on top
public class LaserGate extends Sketch3D {

	/**
	 * Radius in meters around the origin used by the grab and click hit tests, the draft rings,
	 * the bounds square and the circle element.
	 */
	private static final double	TOUCHRADIUS = 0.5;
	/**
	 * Leg length of the stand in both 2D and 3D; the 2D hub circle uses half of it, 0.15.
	 */
	private static final double	RADIUS = 0.3;
	/**
	 * Stroke width in meters for the 2D lines and thickness of the 3D lines.
	 */
	private static final double	LINETHICKNESS = 0.04;
	protected static final int	LINECOLOR = 0x181818;
	
	private Plan plan;
	private VertexProperty origin;
	private DoubleProperty.Angle angle;
	
	private Tool mover;
	private Tool selector;

	// construct new LaserGate
	public LaserGate(Plan plan_, Vertex origin_) {

		super(plan_.set().model());

		plan = plan_;
		origin = new VertexProperty(plan, this, origin_);
		// A new gate starts with Math.random() as its angle, a value in [0, 1) that the drawing
		// code passes to cos and sin as radians, so placed gates point in slightly different
		// directions.
		angle = new DoubleProperty.Angle(plan, this, Math.random());

		layer = 57;
		// Running update here makes the bounds match the origin from the start.
		update();
	}


	
	// construct from atom
	public LaserGate(Plan plan_, Atom atom) {

		super(plan_.set().model());

		plan = plan_;
		origin = new VertexProperty(plan, this, atom);
		angle = new DoubleProperty.Angle(plan, this, atom, 0.0);

		layer = 57;
		update();
	}



	// copy-constructor
	public LaserGate(LaserGate toCopy) {

		super(toCopy.model);

		plan = toCopy.plan;
		// The copy shares plan and model with the original but gets its own origin property bound
		// to itself; the angle is copied by value.
		origin = new VertexProperty(toCopy.origin, this);
		angle = new DoubleProperty.Angle(plan, this, toCopy.angle.value());

		layer = 57;
		update();
	}

	@Override
	public String name() { return "lasergate"; }

	@Override
	public void move(Vertex vector, boolean round) {

		// The new origin is built from the old origin and the vector; round is not used for moves.
		origin.modify(new Vertex(origin.value(), vector));
		
		update();
	}

	@Override
	public void rotate(double sine, double cosine, boolean round) {

		origin.rotate(sine, cosine, round);
		// angle.rotate receives only round, not the sine and cosine applied to the origin.
		angle.rotate(round);
		
		update();
	}

	@Override
	public Tool tool(Element element) {

		// Both tools are created on the first call and reused afterwards, and the element passed
		// on that first call is the one the mover's click hands to the selector.
		if (mover == null) {

			selector = new Tool() {

				// Pixel position stored on grab, advanced by each drag step and cleared on drop.
				private Vertex last;

				@Override
				public boolean grab(Vertex whichpixel, boolean post) {

					Vertex mouse = plan.set().view().meter(whichpixel);
					// A press farther than TOUCHRADIUS meters from the origin, for example 0.6 m
					// away, returns false so the grab is not taken.
					if (origin.value().distance(mouse) > TOUCHRADIUS) return false;

					last = new Vertex(whichpixel);
					return true;
				}

				@Override
				public void drag(Vertex where) {

					last = new Vertex(last, where);
					// where is a pixel step, and each component is converted with meter; the
					// vertical one is negated first, so model y runs opposite to pixel y.
					LaserGate.this.move(
						new Vertex(set.view().meter(where.x), set.view().meter(-where.y)));

					invalidate();
				}

				@Override
				public void drop(Vertex where) {

					// When the origin ends outside the field bounds, the gate goes to model.drop
					// and the active tool is cleared; inside the field the selector stays active.
					if (!plan.field().bounds().inner(origin.value())) {
						
						model.drop(LaserGate.this);
						set.tool(null);
						set.tool().reset();
					}

					last = null;
				}

				@Override
				public boolean click(Vertex whichpixel, boolean primary, boolean post) {

					Vertex mouse = plan.set().view().meter(whichpixel);
					if (origin.value().distance(mouse) > TOUCHRADIUS) return false;
					
					// primary click aims the gate towards the mouse
					if (primary) { if (!Double.isNaN(angle.value()))

							angle.modify(Vertex.angle(origin.value(), mouse)); }

					// Any hit inside the radius refreshes, repaints and returns true; only a
					// primary hit changes the angle, and only when the current angle is not NaN.
					LaserGate.this.update();
					invalidate();
					return true;
				}

				@Override
				public void draft(Draw draw) { LaserGate.this.draft(draw); }
			};

			// The mover is the tool handed out by this method: it drags without a hit test, and
			// its click promotes to the selector.
			mover = new Tool() {

				@Override
				public void drag(Vertex where) {

					LaserGate.this.move(
						new Vertex(set.view().meter(where.x), set.view().meter(-where.y)));

					invalidate();
				}

				@Override
				public void drop(Vertex where) {

					// Unlike the selector, the mover clears the active tool on every drop, inside
					// the field or not.
					if (!plan.field().bounds().inner(origin.value())) model.drop(LaserGate.this);
					set.tool(null);
				}

				@Override
				public boolean click(Vertex whichpixel, boolean primary, boolean post) {

					Selector selector_ = (Selector)set.selector();
					// Selecting the element's part with the selector tool switches interaction to
					// the tool that can aim the gate.
					selector_.select(element.part(), selector);

					return true;
				}
			};
		}

		return mover;		
	}

	@Override
	public void update() {

		// Bounds form a square of side 2 × TOUCHRADIUS centred on the origin: origin (10, 5) gives
		// corners (9.5, 4.5) and (10.5, 5.5).
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + TOUCHRADIUS, origin.value().y + TOUCHRADIUS));
		bounds.add(new Vertex(origin.value().x - TOUCHRADIUS, origin.value().y - TOUCHRADIUS));
	}

	private void draw2d(Draw draw) {

		// three legs spread at roughly a third of a circle each
		for (int curve=0; curve < 3; ++curve) {

			// Legs point at angle, angle + 2.09 and angle + 4.18 radians, each ending RADIUS
			// meters from the origin.
			double xgo = RADIUS * Math.cos(angle.value() + curve * 2.09);
			double ygo = RADIUS * Math.sin(angle.value() + curve * 2.09);

			draw.line(origin.value(), new Vertex(origin.value().x + xgo, origin.value().y + ygo));
		}

		draw.circle(origin.value(), RADIUS * 0.5);
	}

	@Override
	public void draw(Draw draw, int layer_, boolean selected) {

		// layer_ and selected are not used, so the stand always draws in LINECOLOR with butt-ended
		// strokes measured in meters.
		draw.color(LINECOLOR);
		draw.stroke(LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);

		draw2d(draw);
	}

	@Override
	public void draft(Draw draw) {

		// Three passes over one circle: a translucent white fill, then a 3-pixel light grey ring
		// under a 1-pixel dark red ring.
		draw.solid(0x40ffffff);
		draw.circle(origin.value(), TOUCHRADIUS);
		draw.stroke(3.0, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);
		draw.circle(origin.value(), TOUCHRADIUS);
		draw.stroke(1.0, Draw.Unit.PIXEL);
		draw.color(0xa00000);
		draw.circle(origin.value(), TOUCHRADIUS);
	}

	@Override
	public void build(Model3D set, int status) {

		// Heights in model units: the legs meet at 0.5 and the post rises to 1.2.
		double baseheight = 0.5;
		double lasergateheight = 1.2;

		Vertex base = new Vertex(origin.value().x, origin.value().y, baseheight);
		Vertex barel = new Vertex(origin.value().x, origin.value().y, lasergateheight);

		for (int curve=0; curve < 3; ++curve) {

			// Same leg directions as draw2d, so the 2D and 3D stands line up.
			double xgo = RADIUS * Math.cos(angle.value() + curve * 2.09);
			double ygo = RADIUS * Math.sin(angle.value() + curve * 2.09);

			// Each foot uses the two-coordinate Vertex constructor, while base and barel carry
			// explicit heights.
			Vertex other = new Vertex(origin.value().x + xgo, origin.value().y + ygo);
			set.item(new Model3D.Line(base, other, LINECOLOR, LINETHICKNESS));
		}

		set.item(new Model3D.Line(base, barel, LINECOLOR, LINETHICKNESS));
		// The spot caps the post at barel and is given LINECOLOR and a red colour.
		set.item(new Model3D.Spot(barel, 0.05, LINECOLOR, 0xff3030, 0.05));
	}

	@Override
	public List<Element> elements() {

		List<Element> list = new ArrayList<Element>();

		// Both elements are part 0: a GIZMO handle at the origin and a circle matching the
		// TOUCHRADIUS hit area.
		list.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		list.add(new Element.Circle(0, this, origin.value(), TOUCHRADIUS));

		return list;
	}

	/**
	 * Always returns false, so any point-in-shape test on the gate comes back negative.
	 */
	@Override
	public boolean inner(Vertex where) { return false; }
	
	@Override
	public void save(Atom atom) {

		atom.set("name", "stepbox");

		// The origin and then the angle are written into the same atom that the Atom constructor
		// reads them from.
		origin.save(atom);

		angle.save(atom);
	}

	@Override
	public Sketch copy() { return new LaserGate(this); }
}

// EOF //
