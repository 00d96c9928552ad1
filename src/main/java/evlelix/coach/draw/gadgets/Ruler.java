/*
 * measures the distance between two points, kept as from and to vertex properties plus a color,
 * and draws it as a line with end ticks and a length label in 2D and as floor lines and text in
 * 3D. Every change to an end goes through update, which rebuilds the bounds and the three pickable
 * elements that the drag tools read by index. A ruler can be tied by id to two origined sketches,
 * and move(one, two, scene) then puts its ends back on their origins. tool builds, once, a mover
 * for direct dragging and a selector that a click switches to.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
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

public class Ruler extends Sketch3D {
	protected final static String NAME_FROM = "from";
	protected final static String NAME_TO = "to";
	/**
	 * keys under which the two referenced sketch ids are saved; when they are absent, loading
	 * gives -1.
	 */
	protected final static String REFOBJ1 = "reference1";
	protected final static String REFOBJ2 = "reference2";

	private Plan plan;
	private VertexProperty from;
	private VertexProperty to;
	private ColorProperty color;
	private List<Element> elements;
	private Tool mover;
	private Tool selector;
	/**
	 * ids of the sketches whose origins the ends follow, or -1 for a free ruler; move(one, two,
	 * scene) acts only when both are set.
	 */
	private int refObject1;
	private int refObject2;

	public Ruler(Plan plan, OriginedSketch begin, OriginedSketch end) {
		// the ends start at both sketches' origins in the plan's current scene, and their ids are
		// kept so later moves can follow them.
		this(plan, begin.origin(plan.scene()), end.origin(plan.scene()));
		refObject1 = begin.id();
		refObject2 = end.id();
	}

	public Ruler(Plan plan, Vertex begin, Vertex end) {
		super(plan.set().model());
		this.plan = plan;
		this.color = new ColorProperty(plan, this, ColorButton.lastGadget());
		this.from = new VertexProperty(plan, NAME_FROM, this, begin);
		this.to = new VertexProperty(plan, NAME_TO, this, end);
		this.elements = new ArrayList<Element>();
		layer = 57;;
		// -1 in both marks a free ruler with no referenced sketches.
		refObject1 = refObject2 = -1;
		update();
	}

	public Ruler(Ruler other) {
		super(other.model);
		plan = other.plan;
		// the properties are rebuilt with this ruler as owner, and the element list is new and
		// refilled by update with this copy as part.
		from = new VertexProperty(other.from, this);
		to = new VertexProperty(other.to, this);
		color = new ColorProperty(other.color, this);
		this.elements = new ArrayList<Element>();
		layer = 57;;
		refObject1 = other.refObject1;
		refObject2 = other.refObject2;
		update();
	}

	public Ruler(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		this.color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		this.from = new VertexProperty(plan, NAME_FROM, this, atom);
		this.to = new VertexProperty(plan, NAME_TO, this, atom);
		this.elements = new ArrayList<Element>();
		// the ids are present only when save found both set, so a ruler saved free loads with -1
		// in both.
		this.refObject1 = atom.integer(REFOBJ1, -1);
		this.refObject2 = atom.integer(REFOBJ2, -1);
		layer = 57;;
		update();
	}

	@Override
	public void update() {
		bounds = new Bounds(from.value());
		bounds.add(to.value());
		// elements are rebuilt in a fixed order: index 0 is the from end, 1 the to end, 2 the line
		// between them; both drag tools pick the ends to move by these indices.
		elements.clear();
		elements.add(new Element.Vertex(0, this, from.value(), Element.Vertex.Type.NONE));
		elements.add(new Element.Vertex(1, this, to.value(), Element.Vertex.Type.NONE));
		elements.add(new Element.Line(2, this, new Line(from.value(), to.value())));
	}

	@Override
	public void rotate(double angle, double size, boolean clone) {
		// both ends get the same arguments, and update must follow so the bounds and elements
		// match the new ends.
		from.rotate(angle,  size,  clone);
		to.rotate(angle,  size,  clone);
		update();
	}

	@Override
	public String name() {
		return "ruler";
	}

	@Override
	public void color(int color) {
		this.color.modify(color);
		// only a repaint follows; the geometry is untouched, so update is not needed.
		invalidate();
	}

	@Override
	public int color() {
		return color.value();
	}

	@Override
	public Tool tool(Element element) {
		// both tools are built on the first call only, and later calls return the cached mover, so
		// the element it reads is always the one passed on that first call.
		if (mover == null) {
			selector = new Tool() {
				private int index = -1;

				@Override
				public boolean grab(Vertex position, boolean correct) {
					// the snap is taken with this ruler passed in, and the grab is accepted only
					// when the snapped part is this ruler, remembering which element, end or line,
					// was hit.
					Snap snap = model.snap(position, draw, null, Ruler.this);
					if (snap.part() == Ruler.this) {
						index = snap.element().index();
						return true;
					}
					return false;
				}

				@Override
				public void drag(Vertex position) {
					if (index >= 0) {
						// the drag position is turned into meters with y negated before it is
						// combined with the stored ends.
						Vertex center = new Vertex(set.view().meter(position.x), set.view().meter(-position.y));
						// index 0 moves the start, 1 the end, 2 (the line) both
						if (this.index != 1)
							from.modify(new Vertex(from.value(), center));
						if (this.index > 0)
							to.modify(new Vertex(to.value(), center));
						Ruler.this.update();
						invalidate();
					}
				}

				@Override
				public void drop(Vertex position) {
					// -1 ignores further drags until the next accepted grab.
					index = -1;
				}

				@Override
				public boolean click(Vertex position, boolean dbl, boolean rect) {
					return false;
				}

				@Override
				public void zoom(Vertex position, double scale) {
					// $arrow_size is stepped with true whatever the scale; texts, set and plan are
					// refreshed only when step returns true.
					if (plan.step("$arrow_size", true)) {
						plan.texts().update();
						plan.set().update();
						plan.invalidate();
					}
				}

				@Override
				public void draft(Draw draw) {
					Ruler.this.draft(draw);
				}
			};
			mover = new Tool() {
				private int index = -1;

				@Override
				public boolean grab(Vertex position, boolean correct) {
					// every grab is accepted; the part to move comes from the element given to
					// tool, not from a snap.
					index = -1;
					return true;
				}

				@Override
				public void drag(Vertex position) {
					// the element index picks the ends to move with the selector's rule: 0 the
					// start, 1 the end, 2 both.
					if (element.index() >= 0) {
						index = element.index();
						Vertex center = new Vertex(set.view().meter(position.x), set.view().meter(-position.y));
						if (this.index != 1) 
							from.modify(new Vertex(from.value(), center));
						if (this.index > 0)
							to.modify(new Vertex(to.value(), center));
						Ruler.this.update();
						invalidate();
					}
				}

				@Override
				public void drop(Vertex position) {
					// clearing the set's tool ends this direct drag.
					set.tool(null);
					index = -1;
				}

				// a click hands the part over to the selector tool through the set's Selector, so
				// later gestures go through the snap-based grab.
				@Override
				public boolean click(Vertex position, boolean dbl, boolean rect) {
					((Selector)set.selector()).select(element.part(), selector);
					return true;
				}
			};
		}
		return mover;
	}

	public boolean move(OriginedSketch one, OriginedSketch two, int scene) {
		// acts only on a ruler tied to two sketches; the pair may come in either order and from
		// always follows refObject1. E.g. with refObject1 = 4 and refObject2 = 7, a call with
		// one.id() 7 and two.id() 4 takes the second branch and sets from to two's origin; no
		// match returns false.
		if (refObject1 >= 0 && refObject2 >= 0) {
			if (one.id() == refObject1 && two.id() == refObject2) {
				this.from.modify(new Vertex(one.origin(scene)));
				this.to.modify(new Vertex(two.origin(scene)));
				update();
				return true;
			} 
			if (two.id() == refObject1 && one.id() == refObject2) {
				this.from.modify(new Vertex(two.origin(scene)));
				this.to.modify(new Vertex(one.origin(scene)));
				update();
				return true;
			}
		}
		return false;
	}
	@Override
	public void move(Vertex center, boolean snap) {
		// both ends are combined with the same center, then update rebuilds bounds and elements.
		from.modify(new Vertex(from.value(), center));
		to.modify(new Vertex(to.value(), center));
		update();
	}

	public void rotate(Vertex center, double angle) {
		
	}
	
	@Override
	public List<Element> elements() {
		return elements;
	}

	@Override
	public boolean inner(Vertex q) {
		// no point counts as inside a ruler.
		return false;
	}

	@Override
	public void save(Atom atom) {
		from.save(atom);
		to.save(atom);
		color.save(atom);
		// the ids are written only as a pair, matching the -1 fallback on load.
		if (refObject1 >= 0 && refObject2 >= 0) {
			atom.set(REFOBJ1, refObject1);
			atom.set(REFOBJ2, refObject2);
		}
	}

	@Override
	public Sketch copy() {
		return new Ruler(this);
	}

	/**
	 * draws the label first, then the ticks and line; a selected draw uses a light color for both
	 * and adds a thin red pass over the same segments.
	 */
	private void draw(Draw draw, boolean selected, boolean active) {
		draw.color(selected ? 0xE0E0E0 : color.value(active));
		String distance = plan.texts().convert(from.value().distance(to.value()));
		Vertex center = Vertex.middle(from.value(), to.value());
		draw.font(plan.texts().font());
		// keep the label upright and pick its offset by quadrant
		double angle = Vertex.angle(from.value(), to.value());
		// angles in (π/2, 3π/2) are turned by π and negatives wrapped by 2π. E.g. 2.0 rad becomes
		// 2.0 − π ≈ −1.14, then ≈ 5.14, which falls in the last branch: dx = descent, dy = 0, so
		// the text starts just right of the midpoint.
		if (angle > Math.PI / 2 && angle < 3 * Math.PI / 2)  angle -= Math.PI;
		if (angle < 0) angle += 2 * Math.PI;
		double width = draw.width(distance),
				descent = draw.descent(),
				ascent = draw.ascent();
		double dx, dy;
		if (angle < Math.PI / 2) {
			dx = -width - descent;
			dy = 0;
		} else if (angle < Math.PI) {
			dx = -width - descent;
			dy = -ascent;
		} else if (angle < 3 * Math.PI / 2) {
			dx = descent;
			dy = -ascent;
		} else {
			dx = descent;
			dy = 0;
		}
		draw.color(selected ? 0xE0E0E0 : 0x404040);
		draw.text(distance, new Vertex(center.x + dx, center.y + dy));
		// ticks are sized from a fifth of the text size, e.g. 0.2 for size 1.0; v1 and v2 come
		// from basis and its negative with that offset, and each tick runs between its end
		// combined with v1 and with v2.
		double offset = plan.texts().size() / 5.0;
		Vertex basis = new Vertex(from.value(), to.value().negative()).normal();
		Vertex v1 = new Vertex(basis, offset);
		Vertex v2 = new Vertex(basis.negative(), offset);
		// one pass normally; a selected draw makes a second, 1-pixel red pass over the wide light
		// one.
		for (int i = 0; i < (selected ? 2 : 1); i++) {
			if (i == 0) {
				draw.color(selected ? 0xE0E0E0 : color.value(active));
				draw.stroke(plan.texts().size() * 0.05, Draw.Unit.METER, Canvas.Style.SQUARE, selected ? 3 : 2);
			} else {
				draw.color(0xA00000);
				draw.stroke(1, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
			}
			draw.line(new Vertex(from.value(), v1), new Vertex (from.value(), v2));
			draw.line(new Vertex(to.value(), v1), new Vertex (to.value(), v2));
			draw.line(from.value(), to.value());
		}
	}

	/**
	 * pass is ignored, so every pass draws the same ruler.
	 */
	@Override
	public void draw(Draw draw, int pass, boolean active) {
		draw(draw, false, active);
	}

	@Override
	public void draft(Draw draw) {
		draw(draw, true, false);
	}

	@Override
	public void build(Model3D model, int pass) {
		// the line and both ticks go on the floor at width 0.04 with the same tick geometry as the
		// 2D draw; the label sits at the midpoint raised to z = 0.1 in a fixed dark color.
		int color = this.color.value(model.blanco());
		double offset = plan.texts().size() / 5.0;
		Vertex basis = new Vertex(from.value(), to.value().negative()).normal();
		Vertex v1 = new Vertex(basis, offset);
		Vertex v2 = new Vertex(basis.negative(), offset);
		model.floor(new Model3D.Line(from.value(), to.value(), color,  0.04));
		model.floor(new Model3D.Line(new Vertex(from.value(), v1), new Vertex (from.value(), v2), color,  0.04));
		model.floor(new Model3D.Line(new Vertex(to.value(), v1), new Vertex (to.value(), v2), color,  0.04));
		Vertex vm = Vertex.middle(from.value(), to.value());
		vm.z = 0.1;
		model.floor(new Model3D.Text(vm, 0x202020, plan.texts().convert(from.value().distance(to.value())))); 
	}
}
