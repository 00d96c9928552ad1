/*
 * Base for single-scene handball sketches placed on a Plan. It keeps the origin, angle and layer
 * as plan-bound properties, and saves them with the subclass name. The layer ties each sketch to
 * one scene, and insertScene and deleteScene renumber it to keep that scene. tool returns a mover
 * whose click hands selection to a selector tool, which grabs, drags, sets the angle and resizes.
 * Either tool removes the sketch when it is dropped outside the field.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public abstract class HandballExtension extends Sketch3D implements SingleSceneSketch, OriginedSketch {

    /**
     * Subtracted from the clicked direction, so clicking straight along +PI/2 from the origin
     * stores angle 0.
     */
    private static final double BASEROTATION = Math.PI / 2;
    
    protected static final double       LINETHICKNESS   = 0.05;
    protected static final int          LINECOLOR       = 0x181818;

    protected Plan                      plan;
    protected VertexProperty            origin;
    protected LayerProperty             layer;
    protected DoubleProperty.Angle      angle;
    protected Tool                      mover, selector;
    
    public HandballExtension(Plan plan, Vertex origin) {
        super(plan.set().model());
        this.plan   = plan;
        this.origin = new VertexProperty(plan, this, origin);
        this.angle  = new DoubleProperty.Angle(plan, this, 0.0);
        // New sketches start on the layer of scene 1. Each constructor ends with update, so bounds
        // exist before the sketch is used.
        this.layer  = new LayerProperty(plan, this, plan.layerByScene(1));
        update(); }

    public HandballExtension(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan   = plan;
        this.origin = new VertexProperty(plan, this, atom);
        this.angle  = new DoubleProperty.Angle(plan, this, atom, 0.0);
        this.layer  = new LayerProperty(plan, this, atom, 58);
        update(); }

    public HandballExtension(HandballExtension extension) {
        super(extension.model);
        this.plan   = extension.plan;
        this.origin = new VertexProperty(extension.origin, this);
        this.angle  = new DoubleProperty.Angle(extension.angle, this);
        // Origin and angle go through their copy constructors, but the layer is rebuilt from the
        // copied layer value.
        this.layer  = new LayerProperty(plan, this, extension.layer.value());
        update(); }

    
    @Override public void insertScene(int index) {
        int scene = plan.sceneByLayer(layer.value());
        // Only sketches on scenes after the index move up. For example, a sketch on scene 3 goes
        // to scene 4 when inserting at 2, but stays when inserting at 3.
        if(scene > index) {
            layer.modify(plan.layerByScene(scene + 1, 1)); }}

    @Override public void deleteScene(int index) {
        int scene = plan.sceneByLayer(layer.value());
        // Deleting index 1 moves a sketch on scene 3 to scene 2. A sketch on the deleted scene
        // itself is not moved.
        if(scene > index) {
            layer.modify(plan.layerByScene(scene - 1, 1)); }}

    @Override public int activeScene() {
        return plan.sceneByLayer(layer.value()); }
    
    @Override public void rotate(double delta, double alpha, boolean end) {
        origin.rotate(delta, alpha, end);
        // Only the origin receives the rotation delta. The angle property gets just the end flag.
        angle.rotate(end);
        update(); }
    
    /** Angle snapped to multiples of PI/8. */
    public double angle() {
        double sq = 8;
        // For example, a value of 0.45 gives 8*0.45/PI ≈ 1.15, which rounds to 1 and returns PI/8
        // ≈ 0.393.
        return Math.PI * Math.round(sq * angle.value() / Math.PI) / sq; }

    @Override public Vertex origin(int scene) {
        return origin.value(); }

    @Override public void move(Vertex delta, boolean end) {
        origin.modify(new Vertex(origin.value(), delta));
        // Recomputes bounds so they follow the new origin.
        update(); }

    @Override public Tool tool(Element picked) {
        // Both tools are built once on the first call and reused afterwards. selector is filled in
        // as a side effect of that call.
        if(mover == null) {
            selector = new Tool() {
                private Vertex last;

                @Override public boolean grab(Vertex position, boolean global) {
                    Vertex w = plan.set().view().meter(position);
                    // Grab and click accept only points within 0.7 × player_size metres of the
                    // origin, the same radius used by update, draft and elements.
                    if(origin.value().distance(w) > plan.parameter("player_size") * 0.7) {
                        return false; }
                    last = new Vertex(position);
                    return true; }

                @Override public void drag(Vertex position) {
                    last = new Vertex(last, position);
                    // Screen x and negated y are converted to metres separately and passed to
                    // move.
                    HandballExtension.this.move(new Vertex(set.view().meter(position.x), set.view().meter(-position.y)));
                    invalidate(); }

                @Override public void drop(Vertex position) {
                    // Dropping outside the field bounds removes the sketch, clears the set's tool
                    // and resets the new one.
                    if(!plan.field().bounds().inner(origin.value())) {
                        model.drop(HandballExtension.this);
                        set.tool(null);
                        set.tool().reset(); }
                    last = null; }

                @Override public boolean click(Vertex position, boolean start, boolean touch) {
                    Vertex w = plan.set().view().meter(position);
                    if(origin.value().distance(w) > plan.parameter("player_size") * 0.7) {
                        return false; }
                    if(start) {
                        // The angle is only set when its current value is not NaN. It becomes the
                        // direction from origin to click, minus BASEROTATION.
                        if(!Double.isNaN(angle.value())) {
                            angle.modify(Vertex.angle(origin.value(), w) - BASEROTATION); }
                        HandballExtension.this.update();
                        invalidate(); }
                    return true; }

                @Override public void zoom(Vertex position, double delta) {
                    // The wheel steps player_size up when delta exceeds 1 and down otherwise. The
                    // set and plan are refreshed only when step returns true.
                    if(plan.step("player_size", delta > 1)) {
                        plan.set().update();
                        plan.invalidate(); }}

                @Override public void draft(Draw draw) {
                    HandballExtension.this.draft(draw); }};

            mover = new Tool() {
                @Override public void drag(Vertex position) {
                    HandballExtension.this.move(new Vertex(set.view().meter(position.x), set.view().meter(-position.y)));
                    invalidate(); }

                @Override public void drop(Vertex position) {
                    if(!plan.field().bounds().inner(origin.value())) {
                        model.drop(HandballExtension.this); }
                    set.tool(null); }

                @Override public boolean click(Vertex position, boolean start, boolean touch) {
                    ((Selector) set.selector()).select(element.part(), HandballExtension.this.selector);
                    return true; }}; }
        return mover; }

    @Override public void update() {
        // For example, player_size 1 at origin (2,3) gives bounds from (1.3,2.3) to (2.7,3.7).
        double radius = 0.7 * plan.parameter("player_size");
        double  x = origin.value().x,
                y = origin.value().y;
        bounds = new Bounds();
        bounds.add(new Vertex(x + radius, y + radius));
        bounds.add(new Vertex(x - radius, y - radius)); }

    protected Vertex transform(double w, double h) {
        // Places a point at distance w from the origin, at PI/2 + h + the snapped angle. The local
        // polar helper applies no such snapping.
        double theta = Math.PI / 2 + h + angle();
        return new Vertex(origin.value().x + w * Math.cos(theta), origin.value().y + w * Math.sin(theta)); }

    Vertex polar(Vertex origin, double r, double theta) {
        return new Vertex(origin.x + r * Math.cos(theta), origin.y + r * Math.sin(theta)); }
    
    
    @Override public void draft(Draw draw) {
        double radius = 0.7 * plan.parameter("player_size");
        // Three circles of the pick radius: a translucent fill, a 3-pixel light ring, and a
        // 1-pixel red ring on top.
        draw.solid(0x40FFFFFF);
        draw.circle(origin.value(), radius);
        draw.stroke(3, Draw.Unit.PIXEL);
        draw.color(0xE0E0E0);
        draw.circle(origin.value(), radius);
        draw.stroke(1, Draw.Unit.PIXEL);
        draw.color(0xA00000);
        draw.circle(origin.value(), radius); }

    @Override public void build(Model3D full, int scene) {
    }

    @Override public List<Element> elements() {
        List<Element> elements = new ArrayList<Element>();
        // Picking elements are a gizmo vertex at the origin and a circle with the same 0.7 ×
        // player_size radius.
        elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
        elements.add(new Element.Circle(0, this, origin.value(), plan.parameter("player_size") * 0.7));
        return elements; }

    @Override public boolean inner(Vertex position) {
        // Reports no point as inside, whatever the position.
        return false; }

    @Override public void save(Atom atom) {
        // The name lets the subclass be told apart when the atom is read back through the Atom
        // constructor.
        atom.set("name", name());
        origin.save(atom);
        angle.save(atom);
        layer.save(atom); }
}
