/*
 * Holds one phase's run, pass or shot arrow as an editable polyline of points, plus its type,
 * color, height, layer and an optional reference id, each kept in a property tied to the plan.
 * Every change to the points or the type goes through update(), which builds a fresh
 * ArrowRenderer; that renderer then supplies the path, elements, length, bounds and all drawing.
 * The arrow's phase is not stored as a number but read back from its layer, and the height decides
 * whether that layer sits in the flat or the raised block. tool() hands out a mover for the whole
 * arrow, and clicking with it selects a point editor that inserts, moves and removes points.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.ReferedObject;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.PolylineProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.Arrays;
import java.util.List;

// Run, pass and shot arrow of one phase: an editable polyline drawn by ArrowRenderer.
public class Arrow extends Sketch3D implements SingleSceneSketch, ReferedObject {
	/**
	 * Keys under which the properties and the reference id are stored in an Atom; MEASURE and
	 * BOXED are plan parameters read as on when above 0.5.
	 */
	protected static final String NAME_POINTS = "point";
	protected static final String NAME_TYPE = "type";
	protected static final String REFOBJ = "referenceobject";
	protected static final String MEASURE = "arrow_measure";
	protected static final String BOXED = "arrow_boxed";

	// layer blocks of the flat arrows (below the players) and of the raised ones (above them)
	protected static final int FLAT = 2;
	protected static final int RAISED = 3;

	// line style of the renderer: curved through the points
	protected static final int STYLE = 0;

	/**
	 * Geometry and appearance live in these properties; renderer is derived from them and rebuilt
	 * by update(), so it must not be edited on its own.
	 */
	private Plan plan;
	private PolylineProperty points;
	private IntegerProperty type;
	private ColorProperty color;
	private ArrowHeightProperty height;
	private LayerProperty layer;
	/**
	 * Id of the referenced object, or -1 for none; save() writes it only when it is not negative.
	 */
	private int reference;
	private ArrowRenderer renderer;
	/**
	 * Both tools are created together on the first call to tool() and then reused.
	 */
	private Tool mover, selector;

	/**
	 * The color defaults to whatever ColorButton.lastFrame() answers at construction time.
	 */
	public Arrow(Plan plan, Vertex from, Vertex to, int type) {
		this(plan, from, to, type, ColorButton.lastFrame());
	}

	public Arrow(Plan plan, Vertex from, Vertex to, int type, int color) {
		this(plan, Arrays.asList(from, to), type, color);
	}

	public Arrow(Plan plan, List<Vertex> points, int type, int color) {
		super(plan.set().model());
		this.plan = plan;
		this.points = new PolylineProperty(plan, NAME_POINTS, this, points);
		this.type = new IntegerProperty(plan, NAME_TYPE, this, type);
		this.color = new ColorProperty(plan, this, color);
		height = new ArrowHeightProperty(plan, this);
		// A new arrow starts in the flat block of the layer plan.layerByScene(FLAT) gives it.
		layer = new LayerProperty(plan, this, plan.layerByScene(FLAT));
		// update() must run last, once every property it reads has been set.
		reference = -1;
		update();
	}

	/**
	 * Restores an arrow from an Atom; a missing reference id reads as -1, and the layer falls back
	 * to the flat block of phase 0.
	 */
	public Arrow(Plan plan, Atom atom) {
		super(plan.set().model());
		this.plan = plan;
		points = new PolylineProperty(plan, NAME_POINTS, this, atom);
		type = new IntegerProperty(plan, NAME_TYPE, this, atom, KnobAbstraction.ARROW << 16);
		color = new ColorProperty(plan, this, atom, ColorButton.lastFrame());
		height = new ArrowHeightProperty(plan, this, atom);
		layer = new LayerProperty(plan, this, atom, plan.layerByScene(0, FLAT));
		reference = atom.integer(REFOBJ, -1);
		update();
	}

	/**
	 * Each property is rebuilt from the source arrow's property with this arrow as its owner, so
	 * the copy can be edited separately.
	 */
	public Arrow(Arrow arrow) { // for clone
		super(arrow.model);
		plan = arrow.plan;
		points = new PolylineProperty(arrow.points, this);
		type = new IntegerProperty(arrow.type, this);
		color = new ColorProperty(arrow.color, this);
		height = new ArrowHeightProperty(arrow.height, this);
		layer = new LayerProperty(arrow.layer, this);
		reference = arrow.reference;
		update();
	}

	@Override
	public String name() {
		return "arrow";
	}

	@Override
	public void insertScene(int scene) {
		// Only arrows in later phases shift, keeping their block: an arrow in phase 3 moves to
		// phase 4 when a phase is inserted at 1, while one in phase 1 stays put.
		int sc = scene();
		if (sc > scene) layer.modify(plan.layerByScene(sc + 1, block()));
	}

	@Override
	public void deleteScene(int scene) {
		// Mirrors insertScene: an arrow in phase 3 moves to phase 2 after phase 1 is deleted; an
		// arrow in the deleted phase itself is left alone here.
		int sc = scene();
		if (sc > scene) layer.modify(plan.layerByScene(sc - 1, block()));
	}

	@Override
	public int activeScene() {
		return scene();
	}

	public int scene() {
		return plan.sceneByLayer(layer.value());
	}

	private int block() {
		// Flat heights go in the block drawn below the players, all other heights in the block
		// above them.
		return height.flat() ? FLAT : RAISED;
	}

	// keeps the arrow in its phase, in the block its height asks for
	public void updateLayer() {
		layer.set(plan.layerByScene(scene(), block()));
	}

	@Override
	public int getReferenceObjectId() {
		return reference;
	}

	// the parameter of an arrow is its phase
	@Override
	public int getReferenceObjectParameter() {
		return scene();
	}

	@Override
	public void setReferenceId(int reference) {
		this.reference = reference;
	}

	// the phase is kept by the layer
	@Override
	public void setReferenceParameter(int parameter) {
	}

	public Vertex begin() {
		return points.first();
	}

	public Vertex end() {
		return points.last();
	}

	public Path path() {
		return renderer.path();
	}

	public double length() {
		return renderer.line.length();
	}

	public int type() {
		return type.value();
	}

	public void type(int type) {
		// Same as typeBulk, plus the repaint request.
		typeBulk(type);
		invalidate();
	}

	public void typeBulk(int type) {
		// Rebuilds the renderer but does not invalidate, leaving the repaint to the caller.
		this.type.modify(type);
		update();
	}

	public ArrowHeight height() {
		return height.value;
	}

	public void height(ArrowHeight height) {
		this.height.modify(height);
		// A new height can switch between flat and raised, so the layer is moved into the matching
		// block of the same phase.
		updateLayer();
		invalidate();
	}

	// the panel edits the height of the thin lines only, not of the wavy and zigzag ones
	public boolean enabled3D() {
		return renderer.line.thin();
	}

	@Override
	public int color() {
		return color.value();
	}

	@Override
	public void color(int color) {
		this.color.modify(color);
		invalidate();
	}

	@Override
	public void update() {
		// A new renderer replaces the old one, so path(), length() and elements() only reflect the
		// points and type as of the last update() call.
		renderer = new ArrowRenderer(type.value());
		renderer.build(this, points, STYLE, plan.texts().size(), plan.texts());
		// The bounds come from the vertex elements of the rendered line; line elements add
		// nothing.
		bounds = new Bounds();
		for (Element element : renderer.line.elements()) {
			if (element instanceof Element.Vertex) bounds.add(((Element.Vertex)element).vertex());
		}
	}

	@Override
	public void move(Vertex offset, boolean adjust) {
		// The adjust flag is not used; the points move by the offset and the renderer is rebuilt.
		points.move(offset);
		update();
	}

	@Override
	public void rotate(double x, double y, boolean clockwise) {
		points.rotate(x, y, clockwise);
		update();
	}

	private boolean outside() {
		// True only when both the first and the last point lie outside the field bounds; one end
		// inside keeps the arrow.
		return !plan.field().bounds().inner(begin()) && !plan.field().bounds().inner(end());
	}

	@Override
	public Tool tool(Element picked) {
		if (mover == null) {
			selector = new Tool() {
				private int index = -1;
				private boolean line;
				private Vertex position;

				@Override
				public boolean grab(Vertex point, boolean shift) {
					// Snaps the press onto this arrow; a press elsewhere clears position, which
					// makes drag and drop do nothing until the next grab.
					Snap snap = model.snap(point, draw, null, Arrow.this);
					if (snap.part() == Arrow.this) {
						index = snap.element().index();
						line = snap.element() instanceof Element.Line;
						position = set.view().meter(point);
					}
					else {
						index = -1;
						position = null;
					}
					return true;
				}

				@Override
				public void drag(Vertex point) {
					if (position == null) return;
					// The mouse delta is converted to meters with y negated and added to position,
					// so position follows the pointer from where it was grabbed.
					Vertex delta = new Vertex(set.view().meter(point.x), set.view().meter(-point.y));
					position = new Vertex(position, delta);
					if (index < 0) {
						// grabbed on the curve: moves the whole arrow
						points.move(delta);
					}
					else if (line) {
						// dragging a straight part inserts a new point after its start
						points.insert(index + 1, position);
						// The new point becomes the grabbed one and line is cleared, so further
						// drags move that point instead of inserting more.
						index++;
						line = false;
					}
					else if ((index > 0 && position.distance(points.get(index - 1)) < PolylineProperty.POLYGON_MIN_DISTANCE)
							|| (index < points.size() - 1 && position.distance(points.get(index + 1)) < PolylineProperty.POLYGON_MIN_DISTANCE)) {
						// dragging a point onto a neighbour removes it
						if (points.remove(index)) position = null;
					}
					else points.set(index, position);
					update();
					invalidate();
				}

				@Override
				public void drop(Vertex point) {
					// If a drag took place and both ends ended up outside the field, the arrow is
					// removed from the model and the tool is dropped and reset.
					if (position != null && outside()) {
						model.drop(Arrow.this);
						set.tool(null);
						set.tool().reset();
					}
					index = -1;
					position = null;
				}

				@Override
				public boolean click(Vertex point, boolean repeat, boolean release) {
					// Clicks are not consumed by the point editor.
					return false;
				}

				@Override
				public void draft(Draw draw) {
					Arrow.this.draft(draw);
				}
			};
			mover = new Tool() {
				@Override
				public void drag(Vertex point) {
					// Moves every point by the mouse delta in meters, y negated as in the point
					// editor.
					Arrow.this.move(new Vertex(set.view().meter(point.x), set.view().meter(-point.y)));
					invalidate();
				}

				@Override
				public void drop(Vertex point) {
					if (outside()) model.drop(Arrow.this);
					set.tool(null);
				}

				@Override
				public boolean click(Vertex point, boolean repeat, boolean release) {
					((Selector)set.selector()).select(element.part(), selector);
					return true;
				}
			};
		}
		return mover;
	}

	// middle of the polyline, where the length is written
	private Vertex middle() {
		// Half of the summed segment lengths of the control points is located with the renderer's
		// milestone: points (0,0), (3,0), (3,4) give 7, so the label sits 3.5 along.
		List<Vertex> list = Arrays.asList(points.value());
		double length = 0;
		for (int i = 1; i < list.size(); i++) length += list.get(i - 1).distance(list.get(i));
		return new Vertex(renderer.line.milestone(list, length / 2));
	}

	@Override
	public void draw(Draw draw, int pass, boolean white) {
		// Pass 1 draws the arrow itself; every other pass draws only its ghost frame in the white
		// or color variant.
		if (pass == 1) {
			renderer.render(draw, color.value(white), false);
			if (plan.parameter(MEASURE) > 0.5) {
				Vertex middle = middle();
				draw.font(plan.texts().font());
				draw.color(0x404040);
				// The length text is centered horizontally on the middle point and pushed down by
				// the font descent.
				draw.text(renderer.length, new Vertex(middle.x - draw.width(renderer.length) / 2, middle.y + draw.descent()));
			}
		}
		else renderer.render(draw, white ? WHITE_GHOST_FRAME : COLOR_GHOST_FRAME, false);
	}

	@Override
	public void draft(Draw draw) {
		// The draft shows the arrow in dark red with a spot on every control point, so the points
		// can be grabbed.
		renderer.render(draw, 0xA00000, true);
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xA00000);
		for (Vertex vertex : points.value()) draw.spot(vertex);
	}

	@Override
	public void build(Model3D model, int pass) {
		if (pass == 1) {
			// The 3D shape takes the height; only pass 1 builds anything.
			renderer.model(model, new ArrowShape(height.value, renderer), STYLE, color.value(model.blanco()));
			if (plan.parameter(MEASURE) > 0.5) {
				Vertex middle = middle();
				// The label is raised slightly above the ground; BOXED puts it on top in a framed
				// box, otherwise it is laid on the floor.
				middle.z = 0.1;
				if (plan.parameter(BOXED) > 0.5) model.top(new Model3D.Text(middle, 0x404040, 0xF8F8F8, 0x404040, renderer.length));
				else model.floor(new Model3D.Text(middle, 0x202020, renderer.length));
			}
		}
	}

	@Override
	public List<Element> elements() {
		return renderer.line.elements();
	}

	@Override
	public boolean inner(Vertex point) {
		// An arrow has no inside; picking works only through its elements.
		return false;
	}

	@Override
	public void save(Atom atom) {
		points.save(atom);
		type.save(atom);
		color.save(atom);
		height.save(atom);
		layer.save(atom);
		// Omitted when there is no reference, so loading falls back to -1.
		if (reference >= 0) atom.set(REFOBJ, reference);
	}

	@Override
	public Sketch copy() {
		return new Arrow(this);
	}
}
