/*
 * Draws and edits an arrow-shaped tactical marker whose outline is a seven-corner polygon computed
 * from a start point, a tip point and three size ratios. Each constructor builds the properties
 * and ends in constraints(), which sets their ranges and calls update() so corners, bounds and
 * pick elements exist before any drawing. Moves, rotations and handle drags change the properties
 * and then call update() again. tool() supplies a mover for whole-body drags and a selector whose
 * drags reshape the arrow by the picked element's index.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.LayerProperty;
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

public class Attack extends Sketch3D implements SingleSceneSketch {

    protected static final double WIDTH = 0.35;
    protected static final double STEP = 0.7;
    protected static final int LINECOLOR = 0x181818;
    /**
     * Stroke width in meters for the filled pass and for the 3D floor path.
     */
    protected static final double THICKNESS = 0.05; // meter

    /**
     * Default half-width of the head as a fraction of the arrow length; for a 10 m arrow the head
     * reaches 5 m to each side of the axis.
     */
    protected static final double HEADWIDTHRATE = 0.5;
    /**
     * Default head length as a fraction of the arrow length; with 0.4 the head starts 6 m from the
     * tail of a 10 m arrow.
     */
    protected static final double HEADHEIGHTRATE = 0.4;
    protected static final double TAILWIDTHRATE = 0.3;
    
    protected static final String NAME_HEADWIDTHRATE = "headWidthRate";
    protected static final String NAME_HEADHEIGHTRATE = "headHeightRate";
    protected static final String NAME_TAILWIDTHRATE = "tailWidthRate";
    protected static final String NAME_FROM = "from";
    protected static final String NAME_TO = "to";
    
    private Plan plan;
    /**
     * Midpoints of the two side edges between tail and neck, drawn as handles for the tail width.
     */
    private Vertex dpl, dpr;
    private VertexProperty from, to;
    private LayerProperty layer;
    private DoubleProperty headWidthRate, headHeightRate, tailWidthRate;
    private ColorProperty color;
    private Tool mover, selector;
    /**
     * Filled by update() in outline order: 0 tip, 1 and 6 the head corners, 2 and 5 the neck, 3
     * and 4 the tail corners.
     */
    private Vertex[] corners;
    /**
     * Pick elements rebuilt on every update(); their first constructor argument is the index that
     * the selector's drag switch acts on.
     */
    private List<Element> elements;
    
    /**
     * Builds a new arrow from explicit endpoints and color with the default ratios, placed on the
     * layer of scene 0.
     */
    public Attack(Plan plan, Vertex from, Vertex to, int color) {
        super(plan.set().model());
        this.plan = plan;
        this.from = new VertexProperty(plan, NAME_FROM, this, from);
        this.to = new VertexProperty(plan, NAME_TO, this, to);
        this.color = new ColorProperty(plan, this, color);
        this.corners = new Vertex[7];
        headWidthRate = new DoubleProperty(plan, NAME_HEADWIDTHRATE, true, this, HEADWIDTHRATE);
        headHeightRate = new DoubleProperty(plan, NAME_HEADHEIGHTRATE, true, this, HEADHEIGHTRATE);
        tailWidthRate = new DoubleProperty(plan, NAME_TAILWIDTHRATE, true, this, TAILWIDTHRATE);
        elements = new ArrayList<>();
        layer = new LayerProperty(plan, this, plan.layerByScene(0));
        constraints();
    }
    
    /**
     * Restores an arrow from a saved atom; the trailing values passed to the ratio, color and
     * layer properties go along with the atom.
     */
    public Attack(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        from = new VertexProperty(plan, NAME_FROM, this, atom);
        to = new VertexProperty(plan, NAME_TO, this, atom);
        corners = new Vertex[7];
        headWidthRate = new DoubleProperty(plan, NAME_HEADWIDTHRATE, true, this, atom, 1.0);
        headHeightRate = new DoubleProperty(plan, NAME_HEADHEIGHTRATE, true, this, atom, 0.5);
        tailWidthRate = new DoubleProperty(plan, NAME_TAILWIDTHRATE, true, this, atom, 1.0);
        color = new ColorProperty(plan, this, atom, ColorButton.lastFrame());
        elements = new ArrayList<>();
        layer = new LayerProperty(plan, this, atom, 8);
        constraints();
    }
    
    /**
     * Copies the properties of another arrow and keeps its layer, then recomputes the geometry for
     * the copy.
     */
    public Attack(Attack attack) { // for clone
        super(attack.model);
        this.plan = attack.plan;
        from = new VertexProperty(attack.from, this);
        to = new VertexProperty(attack.to, this);
        this.corners = new Vertex[7];
        headWidthRate = new DoubleProperty(attack.headWidthRate, this);
        headHeightRate = new DoubleProperty(attack.headHeightRate, this);
        tailWidthRate = new DoubleProperty(attack.tailWidthRate, this);
        color = new ColorProperty(attack.color, this);
        elements = new ArrayList<>();
        layer = new LayerProperty(plan, this, attack.layer.value());
        constraints();
    }
    
    /**
     * Keeps the arrow on the same scene when an earlier scene is inserted: on scene 3 with an
     * insert at 1, it moves to the layer of scene 4, while an arrow on scene 1 itself stays put.
     */
    @Override
    public void insertScene(int scene) {
        int sc = plan.sceneByLayer(layer.value());
        if (sc > scene) layer.modify(plan.layerByScene(sc + 1, 0));
    }
    
    /**
     * Mirrors insertScene: only arrows on a scene after the deleted one shift down by one.
     */
    @Override
    public void deleteScene(int scene) {
        int sc = plan.sceneByLayer(layer.value());
        if (sc > scene) layer.modify(plan.layerByScene(sc - 1, 0));
    }
    
    @Override
    public int activeScene() {
        return plan.sceneByLayer(layer.value());
    }
    
    /**
     * Sets the allowed ranges for the three ratios and then computes the geometry; all three
     * constructors rely on this final update().
     */
    private void constraints() {
        headWidthRate.constraint(new DoubleProperty.MinMax(0.1, 20.0));
        headHeightRate.constraint(new DoubleProperty.MinMax(0.1, 0.9));
        tailWidthRate.constraint(new DoubleProperty.MinMax(0.1, 20.0));
        update();
    }
    
    /**
     * Rotates both endpoints about (x, y); the ratios are relative to length, so the shape keeps
     * its proportions.
     */
    @Override
    public void rotate(double x, double y, boolean clockwise) {
        from.rotate(x, y, clockwise);
        to.rotate(x, y, clockwise);
        update();
    }
    
    @Override
    public String name() {
        return "attack";
    }
    
    @Override
    public void color(int color) {
        this.color.modify(color);
    }
    
    @Override
    public int color() {
        return color.value();
    }
    
    /**
     * Keeps the tail no wider than the head by lowering the tail ratio to the head ratio.
     */
    private void checkCorrelations() {
        if (tailWidthRate.value() > headWidthRate.value()) {
            tailWidthRate.modify(headWidthRate.value());
        }
    }

    /**
     * Every offset is scaled by the distance q between the endpoints. With from (0,0), to (10,0)
     * and the defaults, p1 lies 6 m along the axis, the neck corners sit 3 m from the axis and the
     * head corners 5 m.
     */
    @Override
    public void update() {
        double q = from.value().distance(to.value());
        // Unit vector from the tail toward the tip; normal is perpendicular to it and carries all
        // the width offsets.
        Vertex direction = new Vertex(to.value(), from.value().negative()).unit();
        Vertex normal = direction.normal();
        Vertex p1 = new Vertex(from.value(), new Vertex(direction, q*(1.0 - headHeightRate.value())));
        corners[0] = to.value();
        corners[4] = new Vertex(from.value(), new Vertex(normal, q*tailWidthRate.value()));
        corners[3] = new Vertex(from.value(), new Vertex(normal, -q*tailWidthRate.value()));
        corners[5] = new Vertex(p1, new Vertex(normal, q*tailWidthRate.value()));
        corners[2] = new Vertex(p1, new Vertex(normal, -q*tailWidthRate.value()));
        corners[6] = new Vertex(p1, new Vertex(normal, q*headWidthRate.value()));
        corners[1] = new Vertex(p1, new Vertex(normal, -q*headWidthRate.value()));
        dpl = Vertex.middle(corners[2], corners[3]);
        dpr = Vertex.middle(corners[4], corners[5]);
        // Bounds covers all seven corners, so they must be set first.
        bounds = new Bounds(corners);
        elements.clear();
        // Index 2 is the tip, 5 the head corners, 3 the tail edge, 4 the two side edges and 1 the
        // whole polygon.
        elements.add(new Element.Vertex(2, this, to.value(), Element.Vertex.Type.NONE));
        elements.add(new Element.Vertex(5, this, corners[1], Element.Vertex.Type.NONE));
        elements.add(new Element.Vertex(5, this, corners[6], Element.Vertex.Type.NONE));
        elements.add(new Element.Line(3, this, new Line(corners[4], corners[3])));
        elements.add(new Element.Line(4, this, new Line(corners[2], corners[3])));
        elements.add(new Element.Line(4, this, new Line(corners[4], corners[5])));
        elements.add(new Element.Polygon(1, this, new evlelix.core.geometry.Polygon(corners)));
    }

    /**
     * Translates both endpoints by the same offset so the shape and ratios are unchanged.
     */
    @Override
    public void move(Vertex offset, boolean byAnchor) {
        from.modify(new Vertex(from.value(), offset));
        to.modify(new Vertex(to.value(), offset));
        update();
    }
    
    /**
     * Perpendicular distance of the point from the axis divided by the arrow length; a point 3 m
     * off a 10 m axis gives 0.3.
     */
    private double widthRate(Vertex point) {
        return Math.abs(new Line(from.value(), to.value()).distance(point, false) / from.value().distance(to.value()));
    }
    
    /**
     * The law-of-cosines test qa² + qc² > qb² holds when the angle at the tail is acute, that is,
     * when the point lies ahead of the tail edge.
     */
    private double heightRate(Vertex point) {
        double qa = from.value().distance(point);
        double qb = to.value().distance(point);
        double qc = from.value().distance(to.value());
        if (qa*qa + qc*qc > qb*qb) {
            // The tail edge runs through the start point across the axis, so this distance is how
            // far along the axis the point lies; 7 m on a 10 m arrow gives a head ratio of 0.3.
            return 1.0 - new Line(corners[3], corners[4]).distance(point, false) / from.value().distance(to.value());
        } else {
            return 1.0;
        }
    }
    
    /**
     * Creates both tools once on the first call and then always returns the mover; the selector is
     * handed over only through the mover's click.
     */
    @Override
    public Tool tool(Element picked) {
        if (mover == null) {
            selector = new Tool() {
                private int index = -1;
                private Vertex position;
                @Override
                public boolean grab(Vertex point, boolean poke) {
                    // Records the picked element's index only when the snap lands on this arrow;
                    // otherwise position stays null and drag does nothing.
                    Snap sn = model.snap(point, draw, null, Attack.this);
                    if (sn.part() == Attack.this) {
                        index = sn.element().index();
                        position = set.view().meter(point);
                    }
                    return true;
                }
                @Override
                public void drag(Vertex drift) {
                    if (position != null) {
                        boolean changed = false;
                        // Converts the pixel drift to meters and negates y, since screen y grows
                        // downward.
                        Vertex delta = new Vertex(set.view().meter(drift.x), set.view().meter(-drift.y));
                        position = new Vertex(position, delta);
                        // Index 1 moves the whole arrow, 2 the tip, 3 the tail; 4 sets the tail
                        // width and 5 sets the head width and length from the accumulated pointer
                        // position.
                        switch (index) {
                        case 1:
                            to.modify(new Vertex(to.value(), delta));
                            from.modify(new Vertex(from.value(), delta));
                            changed = true;
                            break;
                        case 2:
                            to.modify(new Vertex(to.value(), delta));
                            changed = true;
                            break;
                        case 3:
                            from.modify(new Vertex(from.value(), delta));
                            changed = true;
                            break;
                        case 4:
                            tailWidthRate.modify(widthRate(position));
                            changed = true;
                            break;
                        case 5:
                            headWidthRate.modify(widthRate(position));
                            headHeightRate.modify(heightRate(position));
                            changed = true;
                            break;
                        }
                        if (changed) {
                            // Runs after every change so a tail widened past the head is pulled
                            // back before the geometry is rebuilt.
                            checkCorrelations();
                            update();
                            invalidate();
                        }
                    }
                }
                @Override
                public void drop(Vertex point) {
                    if (position != null) {
                        // An arrow dragged so that both endpoints lie outside the field is removed
                        // from the model.
                        if (!plan.field().bounds().inner(from.value()) && !plan.field().bounds().inner(to.value())) {
                            model.drop(Attack.this);
                            set.tool(null);
                            set.tool().reset();
                        }
                    }
                    // Clears the grab state so the next drag needs a fresh grab.
                    index = -1;
                    position = null;
                }
                @Override
                public boolean click(Vertex point, boolean repeat, boolean release) {
                    return false;
                }
                @Override
                public void draft(Draw draw) {
                    Attack.this.draft(draw);
                }
            };
            mover = new Tool() {
                @Override
                public void drag(Vertex drift) {
                    Attack.this.move(new Vertex(set.view().meter(drift.x), set.view().meter(-drift.y)));
                    invalidate();
                }
                @Override
                public void drop(Vertex point) {
                    if (!plan.field().bounds().inner(from.value()) && !plan.field().bounds().inner(to.value())) {
                        model.drop(Attack.this);
                    }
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
    
    /**
     * In pass 1 it strokes at THICKNESS and fills with the color ORed with 0x30000000; every pass
     * then outlines the corners, in the arrow color in pass 1, otherwise in a focus-dependent
     * overlay color.
     */
    @Override
    public void draw(Draw draw, int pass, boolean focused) {
        int color = this.color.value(focused);
        if (pass == 1) {
            draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
            draw.solid(color | 0x30000000);
            draw.polygon(corners);
        }
        draw.color(pass == 1 ? color : (focused ? 0x38000000 : 0xA0FFFFFF));
        draw.polygon(corners);
    }

    /**
     * Draws the outline and handle spots twice, first wide and light, then thin and dark red on
     * top.
     */
    @Override
    public void draft(Draw draw) {
        draw.stroke(3.0, Draw.Unit.PIXEL);
        draw.color(0xE0E0E0);
        draw.polygon(corners);
        draw.spot(corners[0]);
        draw.spot(corners[1]);
        draw.spot(corners[6]);
        draw.spot(from.value());
        draw.spot(dpl);
        draw.spot(dpr);
        draw.stroke(1.0, Draw.Unit.PIXEL);
        draw.color(0xA00000);
        draw.polygon(corners);
        draw.spot(corners[0]);
        draw.spot(corners[1]);
        draw.spot(corners[6]);
        draw.spot(from.value());
        draw.spot(dpl);
        draw.spot(dpr);
    }

    /**
     * Only pass 1 adds the arrow to the 3D model, as a floor path along the same corners used in
     * 2D.
     */
    @Override
    public void build(Model3D model, int pass) {
        if (pass == 1) {
            int c = color.value(model.blanco());
            model.floor(new Model3D.Path(corners, c , THICKNESS, c | 0x30000000 , true));
        }
    }
    
    @Override
    public List<Element> elements() {
        return elements;
    }
    
    /**
     * Returns false, so picking goes only through the elements list.
     */
    @Override
    public boolean inner(Vertex point) {
        return false;
    }

    /**
     * Writes every property that the atom constructor reads back.
     */
    @Override
    public void save(Atom atom) {
        from.save(atom);
        to.save(atom);
        headWidthRate.save(atom);
        headHeightRate.save(atom);
        tailWidthRate.save(atom);
        color.save(atom);
        layer.save(atom);
    }
    
    @Override
    public Sketch copy() {
        return new Attack(this);
    }
    
}
