/*
 * Draws a foot marker on a plan as a filled outline built from a polar contour table, with an
 * optional short title and an editing halo, and also adds a floor path and label to a 3D model.
 * Position, color, title, heading, side and layer are kept in property objects that save to and
 * load from an Atom. update() turns the chosen table, the snapped heading and the plan's foot-size
 * parameter into cached contour coordinates and bounds, and must run after any change to origin,
 * heading or side, because draw() reads that cache. Two tools built on first use handle dragging,
 * deleting by dropping outside the field, selecting, turning by shift-click and resizing by zoom.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.LayerProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Foot extends TitleSketch
        implements SingleSceneSketch, OriginedSketch {

    /**
     * Contour as 36 pairs of distance then angle in radians, read by update() and build(). The
     * largest distance, 29.727, times RADIUSZOOM gives 0.1486, just inside FOOTRADIUS 0.15, so
     * every point stays within the square bounds set in update().
     */
    private static final double[] RIGHT = {
            29.461, 1.640, 28.998, 1.733, 27.691, 1.841, 25.469, 1.956, 22.845, 2.069, 20.210, 2.184, 16.551, 2.383, 12.832, 2.594, 6.646, 3.196,
            5.871, 3.661, 6.779, 3.944, 11.051, 4.249, 20.125, 4.351, 23.258, 4.401, 26.040, 4.462, 27.948, 4.552, 29.084, 4.661, 29.727, 4.767, 29.623, 4.885, 28.966, 5.000, 27.348, 5.096, 24.730, 5.206, 21.938, 5.314, 17.010, 5.526, 15.458, 5.680, 14.460, 5.917, 15.441, 0.100,
            17.169, 0.371, 18.526, 0.561, 20.320, 0.760, 22.999, 0.980, 26.014, 1.161, 27.631, 1.275, 28.702, 1.372, 29.351, 1.468, 29.656, 1.547};
    /**
     * Same distances in the same order as RIGHT but with different angles; chosen when the side
     * property is false.
     */
    private static final double[] LEFT = {
            29.461, 1.501, 28.998, 1.409, 27.691, 1.301, 25.469, 1.186, 22.845, 1.073, 20.210, 0.958, 16.551, 0.759, 12.832, 0.548, 6.646, 6.228,
            5.871, 5.764, 6.779, 5.481, 11.051, 5.176, 20.125, 5.074, 23.258, 5.024, 26.040, 4.963, 27.948, 4.872, 29.084, 4.764, 29.727, 4.657, 29.623, 4.540, 28.966, 4.424, 27.348, 4.329, 24.730, 4.218, 21.938, 4.111, 17.010, 3.899, 15.458, 3.745, 14.460, 3.508, 15.441, 3.041,
            17.169, 2.770, 18.526, 2.580, 20.320, 2.382, 22.999, 2.161, 26.014, 1.980, 27.631, 1.866, 28.702, 1.770, 29.351, 1.673, 29.656, 1.595};
    private static final double BASEROTATION = 0.5 * Math.PI;
    /**
     * Hit distance for grab and click, in multiples of the foot-size parameter: at size 1 a press
     * counts only within 0.27 meters of the origin.
     */
    private static final double TOUCHRADIUS = 0.27d;
    /**
     * Plan parameter key for foot size, which scales the outline, line width, font and hit radius.
     */
    public static final String FOOTSIZE = "foot_size";
    private static final double FOOTRADIUS = 0.15d;
    private static final double LINETHICKNESS = 0.01;
    /**
     * Converts table distances to meters before the size factor is applied.
     */
    private static final double RADIUSZOOM = 0.005;
    private static final int LINECOLOR = 0x181818;
    private static final String PN_RIGHT = "right";
    private Plan plan;
    private VertexProperty origin;
    private ColorProperty color;
    private LayerProperty layer;
    private StringProperty.Title title;
    private DoubleProperty.Angle angle;
    /**
     * Cached contour x coordinates, one per table pair; refilled by update() and read by draw().
     */
    private double[] cntx;
    private double[] cnty;
    private BoolProperty right;
    private Tool mover;
    private Tool selector;

    /**
     * Builds a new foot with heading 0 on the layer of scene 1; the contour arrays must be
     * allocated before update() fills them.
     */
    public Foot(Plan plan, Vertex origin, int color, boolean right, String title) {
        super(plan.set().model());
        this.plan = plan;
        this.origin = new VertexProperty(plan, this, origin);
        this.color = new ColorProperty(plan, this, color);
        this.title = new StringProperty.Title(plan, this, title);
        this.angle = new DoubleProperty.Angle(plan, this, 0.0);
        this.right = new BoolProperty(plan, PN_RIGHT, this, right);
        cntx = new double[RIGHT.length / 2];
        cnty = new double[RIGHT.length / 2];
        this.layer = new LayerProperty(plan, this, plan.layerByScene(1));
        update();
    }

    /**
     * Restores a foot from a saved Atom, with defaults for missing values: the last gadget color,
     * an empty title, heading 0, left side.
     */
    public Foot(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        this.origin = new VertexProperty(plan, this, atom);
        this.color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
        this.title = new StringProperty.Title(plan, this, atom, "");
        this.angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
        this.right = new BoolProperty(plan, PN_RIGHT, this, atom, false);
        cntx = new double[RIGHT.length / 2];
        cnty = new double[RIGHT.length / 2];
        this.layer = new LayerProperty(plan, this, atom, 58);
        update();
    }

    /**
     * Copies another foot with fresh property objects bound to this instance, then rebuilds its
     * contour cache.
     */
    public Foot(Foot that) {
        super(that.model);
        plan = that.plan;
        origin = new VertexProperty(that.origin, this);
        color = new ColorProperty(that.color, this);
        title = new StringProperty.Title(that.title, this);
        angle = new DoubleProperty.Angle(that.angle, this);
        right = new BoolProperty(that.right, this);
        cntx = new double[RIGHT.length / 2];
        cnty = new double[RIGHT.length / 2];
        this.layer = new LayerProperty(plan, this, that.layer.value());
        update();
    }

    @Override
    public void insertScene(int scene) {
        // Shifts the foot one scene later only when its scene number is strictly greater: a foot
        // in scene 3 moves to scene 4 for scene 2, and stays put for scene 3.
        int sc = plan.sceneByLayer(layer.value());
        if (sc > scene) {
            layer.modify(plan.layerByScene(sc + 1, 1));
        }
    }

    @Override
    public void deleteScene(int scene) {
        // Mirrors insertScene: a foot in scene 3 moves back to scene 2 for scene 2, and stays put
        // for scenes 3 and above.
        int sc = plan.sceneByLayer(layer.value());
        if (sc > scene) {
            layer.modify(plan.layerByScene(sc - 1, 1));
        }
    }

    @Override
    public int activeScene() {
        return plan.sceneByLayer(layer.value());
    }

    @Override
    public void rotate(double pivotDistance, double pivotAzimuth, boolean reverse) {
        // Origin and heading both turn, so update() must follow to rebuild the contour at the new
        // place and angle.
        origin.rotate(pivotDistance, pivotAzimuth, reverse);
        angle.rotate(reverse);
        update();
    }

    @Override
    public void color(int color) {
        // Color and title only affect painting, so invalidate() suffices without rebuilding the
        // contour.
        this.color.modify(color);
        invalidate();
    }

    @Override
    public int color() {
        return color.value();
    }

    @Override
    public void title(String value) {
        title.modify(value);
        invalidate();
    }

    public String title() {
        return title.value();
    }

    /**
     * Switching side swaps the contour table, so the cache is rebuilt before repainting.
     */
    public void right(boolean value) {
        right.modify(value);
        update();
        invalidate();
    }

    public boolean right() {
        return right.value();
    }

    public void turn() {
        right.modify(!right.value());
        update();
        invalidate();
    }

    // angle snapped to multiples of PI / 8
    public double angle() {
        // Example: a stored 0.5 rad gives 8 × 0.5 / PI = 1.27, rounded to 1, so PI / 8 = 0.3927. A
        // NaN value rounds to 0, giving heading 0.
        return Math.PI * (Math.round((8d * angle.value()) / Math.PI ) / 8d);
    }

    @Override
    public String name() {
        return "foot";
    }

    @Override
    public Vertex origin(int step) {
        return this.origin.value();
    }

    @Override
    public void move(Vertex offset, boolean step) {
        // Adds the offset to the origin and rebuilds the cache; the step flag is not used.
        origin.modify(new Vertex(origin.value(), offset));
        update();
    }

    @Override
    public Tool tool(Element target) {
        // Both tools are created together on the first call and reused afterwards, so the null
        // check on mover also covers selector; the target argument is not read.
        if (mover == null) {
            selector = new Tool() {
                private Vertex last;
                @Override
                public boolean grab(Vertex position, boolean toggle) {
                    Vertex proposed = plan.set().view().meter(position);
                    // Compares meters with meters: the clicked point is converted from view
                    // coordinates before the distance test against size × TOUCHRADIUS.
                    if (Foot.this.origin.value().distance(proposed) > plan.parameter(FOOTSIZE) * TOUCHRADIUS) {
                        return false;
                    }
                    this.last = new Vertex(position);
                    return true;
                }

                @Override
                public void drag(Vertex offset) {
                    last = new Vertex(last, offset);
                    // Converts the pixel offset to meters per axis, negating y on the way.
                    Foot.this.move(new Vertex(set.view().meter(offset.x), set.view().meter(-offset.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex offset) {
                    // Dropping the foot with its origin outside the field bounds removes it from
                    // the model and resets the active tool.
                    if (!plan.field().bounds().inner(Foot.this.origin.value())) {
                        model.drop(Foot.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    last = null;
                }

                @Override
                public boolean click(Vertex position, boolean shift, boolean alt) {
                    Vertex proposed = plan.set().view().meter(position);
                    if (Foot.this.origin.value().distance(proposed) > plan.parameter(FOOTSIZE) * TOUCHRADIUS) {
                        return false;
                    }
                    if (shift) {
                        // Sets the heading so the foot points from the origin toward the clicked
                        // point; BASEROTATION is subtracted because drawing adds it back.
                        if (!Double.isNaN(Foot.this.angle.value())) {
                            Foot.this.angle.modify(Vertex.angle(Foot.this.origin.value(), proposed) - BASEROTATION);
                        }
                        Foot.this.update();
                        invalidate();
                    }
                    return true;
                }

                @Override
                public void zoom(Vertex position, double zoom) {
                    // Grows the plan-wide foot size when zooming in and shrinks it otherwise; the
                    // set and plan refresh only if the step changed the value.
                    if (plan.step(FOOTSIZE, zoom > 1)) {
                        plan.set().update();
                        plan.invalidate();
                    }
                }

                @Override
                public void draft(Draw draw) {
                    Foot.this.draft(draw);
                }
            };
            mover = new Tool() {
                @Override
                public void drag(Vertex offset) {
                    Foot.this.move(new Vertex(set.view().meter(offset.x), set.view().meter(-offset.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex offset) {
                    // Removes the foot when dropped outside the field, then clears the tool
                    // whether or not it was removed.
                    if (!plan.field().bounds().inner(Foot.this.origin.value())) {
                        model.drop(Foot.this);
                    }
                    set.tool(null);
                }

                @Override
                public boolean click(Vertex position, boolean shift, boolean alt) {
                    ((Selector) set.selector()).select(element.part(), Foot.this.selector);
                    return true;
                }
            };
        }
        return mover;
    }

    @Override
    public void update() {
        double size = plan.parameter(FOOTSIZE);
        // Half-width of the square bounds around the origin: at size 1 they run from origin minus
        // 0.15 to origin plus 0.15 on each axis.
        double radius = FOOTRADIUS * size;
        double actualAngle = angle();
        double[] points = (right.value())? RIGHT : LEFT;
        double px = origin.value().x;
        double py = origin.value().y;
        double dst;
        double ang;
        for (int i = 0; i < cntx.length; i++) {
            // Table pair i holds distance at index 2i and angle at 2i+1; the snapped heading is
            // added to the angle before converting to plan coordinates.
            dst = points[i + i] * RADIUSZOOM * size;
            ang = points[i + i + 1] + actualAngle;
            cntx[i] = px + dst * Math.cos(ang);
            cnty[i] = py + dst * Math.sin(ang);
        }
        bounds = new Bounds();
        bounds.add(new Vertex(px + radius, py + radius));
        bounds.add(new Vertex(px - radius, py - radius));
    }

    protected Vertex transform(double distance, double angle) {
        // Turns a distance and angle measured from the foot's heading into a plan point, including
        // the base quarter turn and the snapped heading.
        double ang = BASEROTATION + angle + angle();
        return new Vertex(origin.value().x + distance * Math.cos(ang), origin.value().y + distance * Math.sin(ang));
    }

    @Override
    public void draw(Draw draw, int layer, boolean active) {
        double size = plan.parameter(FOOTSIZE);
        // The cached plan coordinates are mapped to drawing coordinates once and shared by the
        // fill and the outline.
        double[] cx = draw.transform(cntx, View.Axis.X);
        double[] cy = draw.transform(cnty, View.Axis.Y);

        // Only layer 1 gets the color fill; other layers draw just the outline, darker when active
        // and pale otherwise.
        if (layer == 1) {
            draw.solid(color.value());
            draw.polygon(cx, cy, true);
        }
        draw.color(layer == 1? LINECOLOR : active? 0x38000000 : 0xa0ffffff);
        draw.stroke(LINETHICKNESS * size, Draw.Unit.METER, Canvas.Style.BUTT, 1d);
        draw.polygon(cx, cy, true);
        // Titles of one to three characters are drawn; empty or longer titles are skipped.
        if (title.value().length() > 0 && title.value().length() < 4) {
            // light text unless drawn on a bright fill
            boolean inverted = layer != 1
                    || 0.072d * (color.value() & 0xff) + 0.715d * ((color.value() >> 8) & 0xff) + 0.212d * ((color.value() >> 16) & 0xff) < 120d;
            double zoom;
            switch (title.value().length()) {
                // Shorter titles get larger text: at size 1 one character is 2 × 0.15 × 0.4 = 0.12
                // meters high.
                case 1: zoom = 0.4d; break;
                case 2: zoom = 0.27d; break;
                default: zoom = 0.2d; break;
            }
            // Places the text center half a foot radius from the origin along the heading, then
            // shifts by half its width and height to center it there.
            double offset = size * FOOTRADIUS * 0.5;
            double ang = angle() + BASEROTATION;
            draw.font(2 * size * FOOTRADIUS * zoom);
            Vertex pos = new Vertex(
                    origin.value().x + offset * Math.cos(ang) - 0.5d * draw.width(title.value()),
                    origin.value().y + offset * Math.sin(ang) - 0.5d * (draw.ascent() - draw.descent()));
            draw.color(inverted? 0xf8f8f8 : 0x404040);
            draw.text(title.value(), pos);
        }
    }

    @Override
    public void draft(Draw draw) {
        // Three circles share one center and radius 1.8 times the foot radius: a pale fill, a
        // 3-pixel light ring, then a 1-pixel dark red ring drawn last so it lies on top.
        double radius = 1.8 * plan.parameter(FOOTSIZE) * FOOTRADIUS;
        draw.solid(0x40ffffff);
        draw.circle(origin.value(), radius);
        draw.stroke(3.0, Draw.Unit.PIXEL);
        draw.color(0xe0e0e0);
        draw.circle(origin.value(), radius);
        draw.stroke(1.0, Draw.Unit.PIXEL);
        draw.color(0xa00000);
        draw.circle(origin.value(), radius);
    }

    @Override
    public void build(Model3D model, int layer) {
        // Only layer 1 contributes to the 3D model: one outlined floor path in the foot color and
        // a title label at the origin.
        if (layer == 1) {
            double size = LINETHICKNESS * plan.parameter(FOOTSIZE);
            double actualAngle = angle();
            double[] points = (right.value())? RIGHT : LEFT;
            Vertex[] contel = new Vertex[cntx.length];
            double dst;
            double ang;
            for (int i = 0; i < contel.length; i++) {
                dst = points[i + i] * RADIUSZOOM;
                ang = points[i + i + 1] + actualAngle;
                contel[i] = new Vertex(origin.value().x + dst * Math.cos(ang), origin.value().y + dst * Math.sin(ang));
            }
            model.floor(new Model3D.Path(contel, LINECOLOR, size, color.value(), true));
            model.item(new Model3D.Text(origin.value(), LINECOLOR, title.value(), 0.5));
        }
    }

    @Override
    public List<Element> elements() {
        List<Element> elements = new ArrayList<>();
        // Both elements use part 0 and sit at the origin: a gizmo point and a circle of the foot
        // radius.
        elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
        elements.add(new Element.Circle(0, this, origin.value(),  plan.parameter(FOOTSIZE) * FOOTRADIUS));
        return elements;
    }

    @Override
    public boolean inner(Vertex point) {
        return false;
    }

    @Override
    public void save(Atom atom) {
        // The "foot" name tags the record; each property then writes its own values, which the
        // Atom constructor reads back.
        atom.set("name", "foot");
        origin.save(atom);
        color.save(atom);
        title.save(atom);
        angle.save(atom);
        right.save(atom);
        layer.save(atom);
    }

    @Override
    public Sketch copy() {
        // Returns an independent foot through the copy constructor, with separate property
        // objects.
        return new Foot(this);
    }
}
