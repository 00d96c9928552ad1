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
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Bosu extends Sketch3D implements OriginedSketch {
	private static final double TOUCHRADIUS = 0.6;
	/**
	 * SVG/3D object reference name.
	 */
	private static final String SVGOBJECT3D = "bosu";

	/**
	 * The plan it belongs.
	 */
	private Plan plan;
	/**
	 * Bosu center position.
	 */
	private VertexProperty origin;
	/**
	 * Bosu color.
	 */
	private ColorProperty color;
	/**
	 * Tool for moving the Bosu attached to the mouse.
	 */
	private Tool mover;
	private Tool selector;
	/**
	 * 3D model.
	 */
	private ObjectModel model3d;

	/**
	 * create a new Bosu.
	 * 
	 * @param plan
	 *            the plan to use.
	 * @param origin
	 *            the position of the bosu center.
	 */
	public Bosu(Plan plan, Vertex origin) {
		super(plan.set().model());
		model3d = plan.library().object(SVGOBJECT3D);
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		color = new ColorProperty(plan, this, ColorButton.lastGadget());
		this.layer = 57;
		update();
	}

	/**
	 * create a Bosu from an atom.
	 * 
	 * @param atom
	 *            the atom to unserialize from.
	 */
	public Bosu(Plan plan, Atom atom) {
		super(plan.set().model());
		model3d = plan.library().object(SVGOBJECT3D);
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		this.layer = 57;
		update();
	}

	/**
	 * Duplicate a Bosu.
	 * 
	 * @param bosu
	 *            the bosu to copy.
	 */
	public Bosu(Bosu bosu) {
		super(bosu.model);
		model3d = bosu.model3d;
		this.plan = bosu.plan;
		origin = new VertexProperty(bosu.origin, this);
		color = new ColorProperty(bosu.color, this);
		this.layer = 57;
		update();
	}

	/**
	 * set bosu color.
	 * 
	 * @param color
	 *            the new color.
	 */
	@Override
	public void color(int color) {
		this.color.modify(color);
		invalidate();
	}

	/**
	 * Rotate the bosu center by an angle.
	 * 
	 * @param cos
	 *            cosinus of the angle.
	 * @param sin
	 *            sinus of the angle.
	 * @param oriented
	 *            true to turn the orientation of the bosu too.
	 */
	@Override
	public void rotate(double cos, double sin, boolean oriented) {
		origin.rotate(cos, sin, oriented);
		update();
	}

	/**
	 * get bosu color.
	 * 
	 * @return the bosu color.
	 */
	@Override
	public int color() {
		return color.value();
	}

	/**
	 * Name of the object.
	 * 
	 * @return the name of the object.
	 */
	@Override
	public String name() {
		return SVGOBJECT3D;
	}

	/**
	 * Get the center point.
	 * 
	 * @param period
	 *            no use here.
	 * @return the position of the center of the Bosu.
	 */
	@Override
	public Vertex origin(int period) {
		return origin.value();
	}

	/**
	 * Move the bosu by an offset.
	 * 
	 * @param delta
	 *            the offset.
	 * @param keys
	 *            no use here.
	 */
	@Override
	public void move(Vertex delta, boolean keys) {
		origin.modify(new Vertex(origin.value(), delta));
		update();
	}

	/**
	 * Move the bosu to a new origin.
	 * 
	 * @param position
	 *            the position of the new origin.
	 */
	public void replace(Vertex position) {
		origin.modify(position);
		update();
	}

	@Override
	public Tool tool(final Element target) {
		if (mover == null) {
			this.selector = new Tool() {
				private Vertex last;

				@Override
				public boolean grab(Vertex p, boolean pointed) {
					Vertex mouse = plan.set().view().meter(p);
					if (origin.value().distance(mouse) > TOUCHRADIUS)
						return false;
					last = new Vertex(p);
					return true;
				}

				@Override
				public void drag(Vertex p) {
					last = new Vertex(last, p);
					Bosu.this.move(new Vertex(set.view().meter(p.x), set.view().meter(-p.y)));
					invalidate();
				}

				@Override
				public void drop(Vertex p) {
					if (!plan.field().bounds().inner(origin.value())) {
						model.drop(Bosu.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}

				@Override
				public boolean click(Vertex p, boolean left, boolean right) {
					Vertex mouse = plan.set().view().meter(p);
					if (origin.value().distance(mouse) > TOUCHRADIUS)
						return false;
					return true;
				}

				@Override
				public void draft(Draw draw) {
					Bosu.this.draft(draw);
				}
			};
			this.mover = new Tool() {
				@Override
				public void drag(Vertex p) {
					Bosu.this.move(new Vertex(set.view().meter(p.x), set.view().meter(-p.y)));
					invalidate();
				}

				@Override
				public void drop(Vertex p) {
					if (!plan.field().bounds().inner(origin.value()))
						model.drop(Bosu.this);
					set.tool(null);
				}

				@Override
				public boolean click(Vertex p, boolean left, boolean right) {
					((Selector) set.selector()).select(element.part(), Bosu.this.selector);
					return true;
				}
			};
		}
		return mover;
	}

	/**
	 * Update the bosu bounds.
	 * 
	 * @see evlelix.core.draw.Sketch#update()
	 */
	@Override
	public void update() {
		double size = 0.3;
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + size,
				origin.value().y + size));
		bounds.add(new Vertex(origin.value().x - size,
				origin.value().y - size));
	}

	/**
	 * Draw the bosu base on the view.
	 * 
	 * @param draw
	 *            interface to the drawing system.
	 * @param tilted
	 *            true if we are in tilted mode.
	 * @param draft
	 *            true if is a draft used by mouse mouse selection.
	 */
	protected void drawBase(Draw draw, boolean tilted, boolean draft) {
		;
	}

	/**
	 * Draw the bosu.
	 * 
	 * @param draw
	 *            interface to the drawing system.
	 * @param scene
	 *            the 3D scene.
	 * @param draft
	 *            true for a light draft only.
	 */
	@Override
	public void draw(Draw draw, int scene, boolean draft) {
		draw.solid(color.value());
		draw.circle(origin.value(), 0.3);

		draw.color(0x202020);
		draw.stroke(0.1, Draw.Unit.METER);
		draw.circle(origin.value(), 0.3);
		
		draw.stroke(0.03, Draw.Unit.METER);
		draw.circle(origin.value(), 0.15);

		draw.circle(origin.value(), 0.2);
	}

	/**
	 * Draw the bosu draft on the mouse.
	 * 
	 * @param draw
	 *            interface to the drawing system.
	 */
	@Override
	public void draft(Draw draw) {
		double radius = 0.45;
		draw.solid(0x40ffffff);
		draw.circle(origin.value(), radius);
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0xe0e0e0);
		draw.circle(origin.value(), radius);
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xa00000);
		draw.circle(origin.value(), radius);
	}

	/**
	 * Build the 3D scene.
	 * 
	 * @param scene
	 *            the 3D scene.
	 * @param period
	 *            no use here.
	 */
	@Override
	public void build(Model3D scene, int period) {
		scene.item(new Model3D.SVGObject(origin.value(), color.value(), model3d));
	}

	/**
	 * List all the selectable elements of the bosu.
	 * 
	 * @return The list of all the elements.
	 * @see evlelix.core.draw.Element
	 */
	@Override
	public List<Element> elements() {
		List<Element> elements = new ArrayList<Element>();
		elements.add(new Element.Vertex(0, this, origin.value(),
				Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(), 0.25));
		return elements;
	}

	/**
	 * No inner bosus.
	 * 
	 * @return false.
	 */
	@Override
	public boolean inner(Vertex point) {
		return false;
	}

	/**
	 * serialize the bosu to an atom.
	 * 
	 * @param atom
	 *            the atom to store to.
	 */
	@Override
	public void save(Atom atom) {
		atom.set("name", SVGOBJECT3D);
		origin.save(atom);
		color.save(atom);
	}

	/**
	 * Create a copy of the bosu.,
	 * 
	 * @return A copy of this bosu.
	 * @see evlelix.core.draw.Sketch#copy()
	 */
	@Override
	public Sketch copy() {
		return new Bosu(this);
	}
}
