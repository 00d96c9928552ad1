package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.ReferedObject;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.StringProperty;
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

/**
 * A titled buoy gadget placed on the field.
 */
public class Buoy extends TitleSketch implements ReferedObject,
		OriginedSketch {
	private static final double TOUCHRADIUS = 0.6;
	public static final String BUOYSIZE = "buoy_size";
	public static final String REFOBJ = "referenceobject";

	private Plan plan;
	/**
	 * The buoy center position.
	 */
	private VertexProperty origin;
	/**
	 * The buoy color.
	 */
	private ColorProperty color;

	/**
	 * Buoy title.
	 */
	private StringProperty.Title title;

	/**
	 * The buoy type.
	 */
	private IntegerProperty type;

	/**
	 * Tool retained during transformation.
	 */
	private Tool mover;

	private Tool selector;

	private static final String NAME_TYPE = "type";
	
	/**
	 * Reference object id times 100 plus its parameter, or -1 if none.
	 */
	private int refObjectScene;

	/**
	 * Create a new buoy. at a given position.
	 * 
	 * @param plan
	 *            the plan to use.
	 * @param origin
	 *            the position of the buoy center.
	 */
	public Buoy(Plan plan, Vertex origin, int type, int color, String title) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		this.color = new ColorProperty(plan, this, color);
		this.title = new StringProperty.Title(plan, this, title);
		this.type = new IntegerProperty(plan, NAME_TYPE, this, type);
		refObjectScene = -1;
		layer = 57;
		update();
	}

	/**
	 * create a buoy from an atom.
	 * 
	 * @param atom
	 *            the atom to unserialize from.
	 */
	public Buoy(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		color = new ColorProperty(plan, this, atom,
				ColorButton.lastGadget());
		title = new StringProperty.Title(plan, this, atom, "");
		type = new IntegerProperty(plan, NAME_TYPE, this, atom, 0);
		refObjectScene = atom.integer(REFOBJ, -1);
		layer = 57;
		update();
	}

	/**
	 * Duplicate a buoy.
	 * 
	 * @param buoy
	 *            the buoy to copy.
	 */
	public Buoy(Buoy buoy) {
		super(buoy.model);
		this.plan = buoy.plan;
		origin = new VertexProperty(buoy.origin, this);
		color = new ColorProperty(buoy.color, this);
		title = new StringProperty.Title(buoy.title, this);
		type = new IntegerProperty(buoy.type, this);
		refObjectScene = buoy.refObjectScene;
		layer = 57;
		update();
	}

	@Override
	public int getReferenceObjectId() {
		return refObjectScene < 0 ? -1 : refObjectScene / 100;
	}

	@Override
	public int getReferenceObjectParameter() {
		return refObjectScene < 0 ? 0 : refObjectScene % 100;
	}
	
	@Override
	public void setReferenceId(int id) {
		refObjectScene = id * 100 + 
				(refObjectScene < 0 ? 0 : refObjectScene % 100);
	}
	
	@Override
	public void setReferenceParameter(int parameter) {
		if (refObjectScene >= 0)
			refObjectScene = (refObjectScene / 100) * 100 + parameter % 100;
	}

	/**
	 * set buoy color.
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
	 * Rotate the origin.
	 * 
	 * @param cos
	 *            cosinus of the angle.
	 * @param sin
	 *            sinus of the angle.
	 * @param relative
	 *            passed on to the origin rotation.
	 */
	@Override
	public void rotate(double cos, double sin, boolean relative) {
		origin.rotate(cos, sin, relative);
		update();
	}

	/**
	 * get buoy color.
	 * 
	 * @return the buoy color.
	 */
	@Override
	public int color() {
		return color.value();
	}

	public void type(int type) {
		this.type.modify(type);
		invalidate();
	}

	public int type() {
		return type.value();
	}

	/**
	 * Name of the object.
	 * 
	 * @return the name of the object.
	 */
	@Override
	public String name() {
		return "buoy";
	}

	/**
	 * Get the origin point.
	 * 
	 * @return the position of the center of the buoy.
	 */
	@Override
	public Vertex origin(int period) {
		return origin.value();
	}

	/**
	 * Move the buoy by an offset.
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
	 * Move the buoy to a new origin.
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
					if (origin.value().distance(mouse) > TOUCHRADIUS
							* plan.parameter(BUOYSIZE))
						return false;
					last = new Vertex(p);
					return true;
				}

				@Override
				public void drag(Vertex p) {
					last = new Vertex(last, p);
					Buoy.this.move(new Vertex(set.view().meter(p.x),
							set.view().meter(-p.y)));
					invalidate();
				}

				@Override
				public void drop(Vertex p) {
					if (!plan.field().bounds().inner(origin.value())) {
						model.drop(Buoy.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}

				@Override
				public boolean click(Vertex p, boolean left, boolean right) {
					Vertex mouse = plan.set().view().meter(p);
					if (origin.value().distance(mouse) > TOUCHRADIUS
							* plan.parameter(BUOYSIZE))
						return false;
					return true;
				}

				@Override
				public void zoom(Vertex center, double delta) {
					if (plan.step(BUOYSIZE, delta > 1)) {
						plan.set().update();
						plan.invalidate();
					}
				}

				@Override
				public void draft(Draw draw) {
					Buoy.this.draft(draw);
				}
			};
			this.mover = new Tool() {
				@Override
				public void drag(Vertex p) {
					Buoy.this.move(new Vertex(set.view().meter(p.x),
							set.view().meter(-p.y)));
					invalidate();
				}

				@Override
				public void drop(Vertex p) {
					if (!plan.field().bounds().inner(origin.value()))
						model.drop(Buoy.this);
					set.tool(null);
				}

				@Override
				public boolean click(Vertex p, boolean left, boolean right) {
					((Selector) set.selector()).select(element.part(), Buoy.this.selector);
					return true;
				}
			};
		}
		return mover;
	}

	/**
	 * Change the gadget title.
	 * 
	 * @param title
	 *            text of the new title.
	 */
	@Override
	public void title(String title) {
		this.title.modify(title);
		invalidate();
	}

	public String title() {
		return title.value();
	}

	/**
	 * Update the buoy bounds.
	 * 
	 * @see evlelix.core.draw.Sketch#update()
	 */
	@Override
	public void update() {
		double size = 0.3 * plan.parameter(BUOYSIZE);
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + size,
				origin.value().y + size));
		bounds.add(new Vertex(origin.value().x - size,
				origin.value().y - size));
	}

	/**
	 * Draw the buoy
	 * 
	 * @param draw
	 *            interface to the drawing system.
	 * @param tilted
	 *            true if we are in tilted mode.
	 * @param draft
	 *            true if is a draft used by mouse mouse selection.
	 */
	protected void draw(Draw draw, boolean tilted, boolean draft) {
		double radius = plan.parameter(Buoy.BUOYSIZE);
		BuoyType.type(type())
				.draw(draw, origin.value(),
						radius * plan.field().font(), color.value(),
						title.value());
	}

	/**
	 * Draw the buoy.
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
		draw(draw, true, draft);
	}

	/**
	 * Draw the buoy draft on the mouse.
	 * 
	 * @param draw
	 *            interface to the drawing system.
	 */
	@Override
	public void draft(Draw draw) {
		double radius = 2.8 * plan.parameter(BUOYSIZE) * .25;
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
		double size = 0.35 + 0.4 * plan.parameter(BUOYSIZE);
				double texture = plan.parameter("player_yeti") < 0.5
				? 1 : 1.5;
		String name = BuoyType.type(type()).model;
		scene.item(new Model3D.SVGObject(origin.value(), color.value(), plan
				.library().object(name), type() == 1 ? 1.65 : 0.25, title.value(),
				size, texture));
	}

	/**
	 * List all the selectable elements of the buoy.
	 * 
	 * @return The list of all the elements.
	 * @see evlelix.core.draw.Element
	 */
	@Override
	public List<Element> elements() {
		List<Element> elements = new ArrayList<Element>();
		elements.add(new Element.Vertex(0, this, origin.value(),
				Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(),
				plan.parameter(Buoy.BUOYSIZE) * .25));
		return elements;
	}

	/**
	 * No inner buoys.
	 * 
	 * @return false.
	 */
	@Override
	public boolean inner(Vertex point) {
		return false;
	}

	/**
	 * serialize the buoy to an atom.
	 * 
	 * @param atom
	 *            the atom to store to.
	 */
	@Override
	public void save(Atom atom) {
		atom.set("name", "buoy");
		origin.save(atom);
		color.save(atom);
		title.save(atom);
		type.save(atom);
		if (refObjectScene >= 0)
			atom.set(REFOBJ, refObjectScene);
	}

	/**
	 * Create a copy of the buoy.,
	 * 
	 * @return A copy of this buoy.
	 * @see evlelix.core.draw.Sketch#copy()
	 */
	@Override
	public Sketch copy() {
		return new Buoy(this);
	}

}
