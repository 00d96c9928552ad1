/*
 * Places a medicine ball on the plan and draws it in 2D as a library sprite and in 3D as a library
 * object. Its state is one origin property and one colour property. The plan constructors fetch
 * the sprite and the object from the plan's library, and copies share them by reference. Every
 * change of position runs update, which rebuilds a small square bounds around the origin. tool
 * lazily creates a mover for dragging and a selector reached by clicking the mover, and releasing
 * either one outside the field passes the ball to model.drop. save writes the properties that the
 * Atom constructor reads back.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.ObjectModel;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.svg.Sprite;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

// medicine ball gadget drawn from a library object
public class MedicineBall extends Sketch3D implements OriginedSketch {

	/**
	 * Hit radius in meters for grab and click, larger than the 0.3 bounds margin and the 0.25
	 * circle element.
	 */
	private final static double	TOUCHRADIUS = 0.6;
	
	private static final String SVGOBJECT2D = "medicineball2D";
	private static final String SVGOBJECT3D = "medicineball2D";

	private Plan plan;
	
	private VertexProperty origin;
	
	private ColorProperty color;
	
	private Tool mover;
	private Tool selector;
	
	private Sprite svg2d;
	private ObjectModel model3d;

	// construct new MedicineBall
	public MedicineBall(Plan plan_, Vertex origin_) {

		super(plan_.set().model());

		// Both the 2D sprite and the 3D object come from the library entry named SVGOBJECT2D.
		svg2d = plan_.library().object(SVGOBJECT2D).sprite();
		model3d = plan_.library().object(SVGOBJECT2D);
		plan = plan_;
		origin = new VertexProperty(plan_, this, origin_);
		// A new ball takes its colour from ColorButton.lastGadget().
		color = new ColorProperty(plan_, this, ColorButton.lastGadget());
		layer = 57;
		update();
	}

	// construct from atom
	public MedicineBall(Plan plan_, Atom atom) {

		super(plan_.set().model());

		svg2d = plan_.library().object(SVGOBJECT2D).sprite();
		model3d = plan_.library().object(SVGOBJECT2D);
		plan = plan_;
		origin = new VertexProperty(plan_, this, atom);
		// ColorButton.lastGadget() is passed alongside the atom here as well.
		color = new ColorProperty(plan_, this, atom, ColorButton.lastGadget());
		layer = 57;
		update();
	}

	// copy-constructor
	public MedicineBall(MedicineBall toCopy) {

		super(toCopy.model);
		
		// The copy shares the sprite and the 3D object with the original but gets its own origin
		// and colour properties.
		svg2d = toCopy.svg2d;
		model3d = toCopy.model3d;
		plan = toCopy.plan;
		origin = new VertexProperty(toCopy.origin, this);
		color = new ColorProperty(toCopy.color, this);
		layer = 57;
		update();
	}

	@Override
	public void color(int color_) {

		// No update is needed because bounds depend only on the origin, so a repaint is enough.
		color.modify(color_);		
		invalidate();
	}

	@Override
	public void rotate(double sine, double cosine, boolean round) { origin.rotate(sine, cosine, round); update(); }

	@Override
	public int color() { return color.value(); }

	@Override
	public String name() { return "medicineball"; }

	/**
	 * slit is ignored, because the ball has a single origin.
	 */
	@Override
	public Vertex origin(int slit) { return origin.value(); }
	
	@Override
	public void move(Vertex vector, boolean round) {

		origin.modify(new Vertex(origin.value(), vector));
		
		update();
	}

	/**
	 * Sets an absolute position; unlike move, the new origin does not depend on the old one.
	 */
	public void replace(Vertex with) {

		origin.modify(with);
		update();
	}


	@Override
	public Tool tool(Element element) {

		// Both tools are built once and reused, and the mover's click always selects the part of
		// the element given on that first call.
		if (mover == null) {

			selector = new Tool() {

				private Vertex last;

				@Override
				public boolean grab(Vertex whichpixel, boolean post) {

					Vertex mouse = plan.set().view().meter(whichpixel);
					if (origin.value().distance(mouse) > TOUCHRADIUS) return false;
					// Stores the press pixel; drag advances it by each step and drop clears it.
					last = new Vertex(whichpixel);
					return true;
				}

				@Override
				public void drag(Vertex where) {

					last = new Vertex(last, where);
					// The pixel step is converted to meters with its vertical component negated,
					// so model y runs opposite to pixel y.
					MedicineBall.this.move(new Vertex(set.view().meter(where.x), set.view().meter(-where.y)));

					invalidate();
				}

				@Override
				public void drop(Vertex where) {

					// Only a release with the origin outside the field bounds passes the ball to
					// model.drop and clears the active tool.
					if (!plan.field().bounds().inner(origin.value())) {

						model.drop(MedicineBall.this);
						set.tool(null);
						set.tool().reset();
					}

					last = null;
				}

				@Override
				public boolean click(Vertex whichpixel, boolean primary, boolean post) {

					Vertex mouse = plan.set().view().meter(whichpixel);
					// A hit inside TOUCHRADIUS is consumed with no other effect; outside it the
					// click returns false and passes on.
					if (origin.value().distance(mouse) > TOUCHRADIUS) return false;
					return true;
				}

				@Override
				public void draft(Draw draw) { MedicineBall.this.draft(draw); }
			};

			mover = new Tool() {

				@Override
				public void drag(Vertex where) {

					MedicineBall.this.move(
							new Vertex(set.view().meter(where.x), set.view().meter(-where.y)));

					invalidate();
				}

				@Override
				public void drop(Vertex where) {

					// The mover clears the active tool on every drop, whether or not the ball left
					// the field.
					if (!plan.field().bounds().inner(origin.value())) model.drop(MedicineBall.this);
					set.tool(null);
				}

				@Override
				public boolean click(Vertex whichpixel, boolean primary, boolean post) {

					Selector selector_ = (Selector)set.selector();
					// Clicking the mover switches to the selector tool for the element's part.
					selector_.select(element.part(), selector);

					return true;
				}
			};
		}

		return mover;		
	}

	@Override
	public void update() {

		// Bounds form a square of side 0.6 m centred on the origin, so origin (2, 3) gives corners
		// (1.7, 2.7) and (2.3, 3.3).
		bounds = new Bounds();

		double delta = 0.3;

		bounds.add(new Vertex(origin.value().x + delta, origin.value().y + delta));
		bounds.add(new Vertex(origin.value().x - delta, origin.value().y - delta));

	}

	protected void draw(Draw draw, boolean visible, boolean selected) {

		// The sprite is placed at the origin with a scale argument of 0.01; visible and selected
		// are ignored.
		draw.sprite(svg2d, origin.value(), 0.01);
	}

	@Override
	public void draw(Draw draw, int depth, boolean selected) { draw(draw, true, selected); }

	@Override
	public void draft(Draw draw) {

		// The highlight ring has a radius of 0.7 m, slightly wider than TOUCHRADIUS.
		double delta = 0.7;

		draw.solid(0x40ffffff);
		draw.circle(origin.value(), delta);
		draw.stroke(3.0, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);
		draw.circle(origin.value(), delta);
		draw.stroke(1.0, Draw.Unit.PIXEL);
		draw.color(0xa00000);
		draw.circle(origin.value(), delta);
	}

	@Override
	public void build(Model3D set, int status) {

		// The 3D item sits at the origin with a fixed 0xffffff colour argument rather than the
		// colour property.
		set.item(new Model3D.SVGObject(origin.value(), 0xffffff, model3d));
		
	}


	@Override
	public List<Element> elements() {

		List<Element> list = new ArrayList<Element>();

		list.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		// Both elements are part 0: a GIZMO handle at the origin and a circle of 0.25 m.
		list.add(new Element.Circle(0, this, origin.value(), 0.25));

		return list;
	}

	/**
	 * Always returns false, so any point-in-shape test on the ball comes back negative.
	 */
	@Override
	public boolean inner(Vertex where) { return false; }

	@Override
	public void save(Atom atom) {

		atom.set("name", "medicineball");

		// The origin and then the colour are written into the atom that the Atom constructor
		// reads.
		origin.save(atom);
		color.save(atom);
	}

	@Override
	public Sketch copy() { return new MedicineBall(this); }
}

// EOF //
