/*
 * places a marker at one origin on the field, shown as one of the OBJECT figures and tied to a
 * single scene through its layer. Its size comes from the plan's shared sign_size parameter, which
 * scales the bounds, hit circle, 2D sprite and draft, while refreshSVG loads the sprites from the
 * plan library under the figure name and its _light and _dark variants. As with the ruler, tool
 * builds once a mover for dragging and a selector that a click switches to; both remove the sign
 * when it is dropped outside the field.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.ObjectModel;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.StringProperty;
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

public class Sign extends Sketch3D implements SingleSceneSketch, OriginedSketch {
	/**
	 * full type names carry this prefix; type() adds it and type(String) strips it.
	 */
	protected final static String PREFIX = "drawer_bp_";

	/**
	 * allowed figure names; the first is the default that fault() returns.
	 */
	protected final static String[] OBJECT = {
			"exclamation", "yes", "no"
	};
	private static final double SHADOWRADIUS = 0.2;
	private static final double SIGNRADIUS = 0.8; 
	/**
	 * grab radius in meters, fixed, unlike the click radius, which scales with sign_size.
	 */
	private static final double TOUCHRADIUS = 0.8;
	public static final String SIGNSIZE = "sign_size";
	private static final String LIGHT_POSTFIX = "_light";
	private static final String DARK_POSTFIX = "_dark";


	private Plan plan;
	private VertexProperty origin;
	private StringProperty.Figure sign;
	private Sprite svg;
	private Sprite light, dark;
	private Tool mover;
	private Tool selector;
	private LayerProperty layer;

	public static boolean valid(String name) {
		for (String object: OBJECT) {
			if (object.equals(name))
				return true;
		}
		return false;
	}

	public static String fault() {
		return OBJECT[0];
	}
	
	public Sign(Plan plan, Vertex origin, String sign) {
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		this.sign = new StringProperty.Figure(plan, this, sign);
		// a new sign starts on the layer of scene 1.
		layer = new LayerProperty(plan, this, plan.layerByScene(1));
		refreshSVG();
		update();
	}

	public Sign(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		origin = new VertexProperty(plan, this, atom);
		// a saved sign without a layer loads on layer 58.
		layer = new LayerProperty(plan, this, atom, 58);
		sign = new StringProperty.Figure(plan, this, atom);
		refreshSVG();
		update();
	}

	public Sign(Sign other) {
		super(other.model);
		origin = new VertexProperty(other.origin, this);
		plan = other.plan;
		svg = other.svg;
		light = other.light;
		dark = other.dark;
		sign = new StringProperty.Figure(other.sign, this);
		layer = new LayerProperty(plan, this, other.layer.value());
		// the copied sprites are replaced at once by a fresh library lookup for the copied figure.
		refreshSVG();
		update();
	}

	@Override
	public void insertScene(int scene) {
		int current = plan.sceneByLayer(layer.value());
		// only signs in later scenes shift; e.g. a sign in scene 3 with an insert at 2 moves to
		// scene 4's layer, while a sign in scene 2 stays.
		if (current> scene)
			layer.modify(plan.layerByScene(current + 1, 1));
	}

	@Override
	public void deleteScene(int scene) {
		int current = plan.sceneByLayer(layer.value());
		// signs in later scenes step back one scene; a sign in the deleted scene itself keeps its
		// layer.
		if (current> scene)
			layer.modify(plan.layerByScene(current - 1, 1));
	}

	@Override
	public int activeScene() {
		return plan.sceneByLayer(layer.value());
	}

	@Override
	public Vertex origin(int scene) {
		return origin.value();
	}

	@Override
	public void rotate(double angle, double size, boolean clone) {
		origin.rotate(angle,  size,  clone);
		update();
	}

	@Override
	public String name() {
		return "sign";
	}

	public void type(String fullName) {
		// names without the prefix, or whose rest is not in OBJECT, are ignored; e.g.
		// drawer_bp_yes sets yes. Only the property changes here, and the sprites keep the old
		// figure until refreshSVG runs.
		if (fullName.startsWith(PREFIX)) {
			String refined = fullName.substring(PREFIX.length());
			if (valid(refined))
				sign.modify(refined);
		}
	}

	public String type() {
		return PREFIX + sign.value();
	}

	@Override
	public void move(Vertex center, boolean snap) {
		origin.modify(new Vertex(origin.value(), center));
		update();
	}

	@Override
	public Tool tool(Element element) {
		if (mover == null) {
			selector = new Tool() {
				private Vertex last;

				@Override
				public boolean grab(Vertex position, boolean correct) {
					// the grab works in meters and is accepted only within TOUCHRADIUS of the
					// origin, whatever the sign size.
					Vertex center = plan.set().view().meter(position);
					if (origin.value().distance(center) > TOUCHRADIUS)
						return false;
					last = new Vertex(position);
					return true;
				}

				@Override
				public void drag(Vertex position) {
					// only an element with index 0, the gizmo or the circle, lets the sign follow
					// the drag.
					if (this.element != null && this.element.index() == 0) {
						last =  new Vertex(last, position);
						Sign.this.move(new Vertex(set.view().meter(position.x), set.view().meter(-position.y)));
						invalidate();
					}
				}

				@Override
				public void drop(Vertex position) {
					// a sign dropped outside the field is removed
					if (!plan.field().bounds().inner(origin.value())) {
						model.drop(Sign.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}

				@Override
				public boolean click(Vertex position, boolean dbl, boolean rect) {
					Vertex center = plan.set().view().meter(position);
					// a click hits within SIGNRADIUS × sign_size, e.g. 0.8 × 1.5 = 1.2 m.
					if (origin.value().distance(center) > SIGNRADIUS * plan.parameter(SIGNSIZE))
						return false;
					return true;
				}

				@Override
				public void draft(Draw draw) {
					Sign.this.draft(draw);
				}

				@Override
				public void zoom(Vertex position, double factor) {
					// a factor above 1 passes true to step, otherwise false; because sign_size
					// lives on the plan, every sign of the plan changes together.
					if (plan.step(SIGNSIZE, factor > 1.)) {
						plan.set().update();
						plan.invalidate();
					}
				}
			};
			mover = new Tool() {
				@Override
				public void drag(Vertex position) {
					if (element != null) {
						Sign.this.move(new Vertex(set.view().meter(position.x), set.view().meter(-position.y)));
						invalidate();
					}
				}

				@Override
				public void drop(Vertex position) {
					// unlike the selector, the mover always clears the tool on drop, whether or
					// not the sign was removed.
					if (!plan.field().bounds().inner(origin.value()))
						model.drop(Sign.this);
					set.tool(null);
				}

				@Override
				public boolean click(Vertex position, boolean dbl, boolean rect) {
					((Selector)set.selector()).select(element.part(), selector);
					return true;
				}
			};
		}
		return mover;
	}

	@Override
	public void update() {
		// the bounds are a square of side 2r around the origin; e.g. sign_size 1.5 gives r = 1.2
		// and corners at origin ± 1.2.
		double radius = SIGNRADIUS * plan.parameter(SIGNSIZE);
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + radius, origin.value().y + radius));
		bounds.add(new Vertex(origin.value().x - radius, origin.value().y - radius));
	}

	public void refreshSVG() {
		svg = plan.library().object(sign.value()).sprite();
		light = plan.library().object(sign.value() + LIGHT_POSTFIX).sprite();
		dark = plan.library().object(sign.value() + DARK_POSTFIX).sprite();
	}

	@Override
	public void draw(Draw draw, int pass, boolean active) {
		// pass 1 draws the main sprite; any other pass draws the dark variant for an active sign
		// and the light one otherwise, each skipped when null, at scale 0.01 × sign_size.
		double scale = 0.01 * plan.parameter(SIGNSIZE);
		if (pass == 1) {
			if (svg != null) 
				draw.sprite(svg, origin.value(), scale);
		} else {
			Sprite sprite = active ? dark : light;
			if (sprite != null)
				draw.sprite(sprite, origin.value(), scale);
		}
	}

	@Override
	public void draft(Draw draw) {
		double radius = SIGNRADIUS * plan.parameter(SIGNSIZE);
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(), radius);
		draw.stroke(3.0, Draw.Unit.PIXEL);
		draw.color(0xE0E0E0);
		draw.circle(origin.value(), radius);
		draw.stroke(1.0, Draw.Unit.PIXEL);
		draw.color(0xA00000);
		draw.circle(origin.value(), radius);
	}

	@Override
	public void build(Model3D model, int pass) {
		// builds on pass 1 only, and only when the library has the figure: a floor shadow, three
		// small discs at heights 0.45, 0.9 and 1.35, and the figure at 2.4 plus its elevation.
		if (pass == 1) {
			ObjectModel sign = plan.library().object(this.sign.value());
			if (sign != null) {
				model.floor(new Model3D.Circle(origin.value(), SHADOWRADIUS, 0x40000000, 0x20000000, 0.05));
				model.item(new Model3D.Circle(new Vertex(origin.value().x, origin.value().y, 0.45), 0.08000000000000002, 0x40000000, 0x20000000, 0.02));
				model.item(new Model3D.Circle(new Vertex(origin.value().x, origin.value().y, 0.9), 0.08000000000000002, 0x40000000, 0x20000000, 0.02));
				model.item(new Model3D.Circle(new Vertex(origin.value().x, origin.value().y, 1.35), 0.08000000000000002, 0x40000000, 0x20000000, 0.02));
				model.item(new Model3D.SVGObject(new Vertex(origin.value().x, origin.value().y, 2.4 + sign.elevation()), 0xffffff, sign));
			}
		}
	}

	@Override
	public List<Element> elements() {
		// a new list on each call; both elements use index 0, which the selector's drag check
		// requires.
		ArrayList<Element> elements = new ArrayList<>();
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(), SIGNRADIUS * plan.parameter(SIGNSIZE)));
		return elements;
	}

	@Override
	public boolean inner(Vertex q) {
		return false;
	}

	@Override
	public void save(Atom atom) {
		atom.set("name", "sign");
		origin.save(atom);
		sign.save(atom);
		layer.save(atom);
	}

	@Override
	public Sketch copy() {
		return new Sign(this);
	}
}
