/*
 * A plan gadget that puts a text label at a point, draws it in 2D and builds it into the 3D model.
 * The origin, color, title, centered flag and layer are properties that save writes to an Atom and
 * the Atom constructor reads back. update shrinks bounds and hit elements to the origin and clears
 * the measured offset. The next draw then measures the label, centers it and adds its box to
 * bounds and elements. Two lazily built tools handle selecting, dragging and moving, and both
 * remove the text when it is dropped outside the field.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Text extends Sketch3D {

    /**
     * Parameter key read in build: a plan value above 0.5 switches the 3D label to the framed
     * form.
     */
    public static final String TEXT_BOX = "text_boxed";
    private static final double SHADOWRADIUS = 0.2;
    /**
     * Placeholder drawn in 2D when the title is empty, so an untitled text still has a visible,
     * measurable box.
     */
    private static String empty = "***";

    private static final String PN_CENTERED = "centered";

    private Plan plan;
    protected Tool mover, selector;
    private VertexProperty origin;
    private ColorProperty color;
    private StringProperty.Title title;
    private BoolProperty centered;
    /**
     * Hit-test elements: the index-0 vertex at the origin from update, plus the text box polygon
     * added by the first draw after each update.
     */
    private List<Element> elements;
    /**
     * Half the measured label width, used to center the text on the origin; -1 means it has not
     * been measured since the last update.
     */
    private double offset;

    public Text(Plan plan, Vertex point) {
        super(plan.set().model());
        this.plan = plan;
        this.origin = new VertexProperty(plan, this, point);
        this.color = new ColorProperty(plan, this, ColorButton.firstFrame());
        this.title = new StringProperty.Title(plan, this, "");
        this.centered = new BoolProperty(plan, PN_CENTERED, this, true);
        this.elements = new ArrayList<>();
        this.layer = plan.layerByScene(5);
        // update runs last, so bounds and elements start at the origin before any tool or draw
        // uses them.
        this.update();
    }

    public Text(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        this.origin = new VertexProperty(plan, this, atom);
        this.color = new ColorProperty(plan, this, atom,
                ColorButton.lastGadget());
        this.title = new StringProperty.Title(plan, this, atom, "");
        this.centered = new BoolProperty(plan, PN_CENTERED, this, atom, true);
        this.elements = new ArrayList<>();
        // The layer is read back under the same key that save writes.
        this.layer = atom.integer("layer", 258, 8,
                306);
    }

    public Text(Text source) {
        super(source.model);
        this.plan = source.plan;
        this.origin = new VertexProperty(source.origin, this);
        this.color = new ColorProperty(source.color, this);
        this.title = new StringProperty.Title(source.title, this);
        // The centered property object is shared with the source, not copied, so changing it on
        // one text changes both; origin, color and title get their own copies.
        this.centered = source.centered;
        this.elements = new ArrayList<>();
        this.layer = source.layer;
    }

    public String name() {
        return "text";
    }

    public void rotate(double alfa, double beta, boolean adjust) {
        origin.rotate(alfa, beta, adjust);
        // Rotating moves the origin, so update must run to reset bounds and force the label box to
        // be measured again.
        update();
    }

    public int color() {
        return color.value();
    }

    public void color(int rgb) {
        color.modify(rgb);
        // The plan is invalidated so the new color is repainted.
        plan.invalidate();
    }

    public void update() {
        // Bounds shrink to the origin point; draw adds the label box back because it sees the
        // offset of -1 set below.
        bounds = new Bounds(origin.value());
        elements.clear();
        elements.add(new Element.Vertex(0, this, origin.value(),
                Element.Vertex.Type.NONE));
        offset = -1;
    }

    public void move(Vertex displacement, boolean global) {
        // The origin is replaced by a vertex built from the old origin and the displacement, then
        // update derives bounds again.
        origin.modify(new Vertex(origin.value(), displacement));
        update();
    }

    /**
     * Built once and reused; the same instance is passed to Selector.select by the mover's click.
     */
    public Tool selector() {
        if (selector == null) {
            selector = new Tool() {

                private int index = -1;

                public boolean grab(Vertex vertex, boolean controled) {
                    // The vertex is converted to meters before the bounds test; the null check
                    // covers a text whose bounds were never set.
                    if (Text.this.bounds != null && Text.this.bounds
                            .inner(plan.set().view().meter(vertex))) {
                        Snap snap = model.snap(vertex, draw, null, Text.this);
                        // Only a snap onto this text records an index and so enables drag; a grab
                        // inside bounds still returns true but leaves index -1, and drag then does
                        // nothing.
                        if (snap.part() == Text.this) {
                            index = snap.element().index();
                        }
                        return true;
                    }
                    return false;
                }

                public void drag(Vertex vertex) {
                    if (index >= 0) {
                        // The drag vertex is added to the origin as an offset in meters, with y
                        // subtracted because screen and plan y run in opposite directions.
                        double x = origin.value().x
                                  + plan.set().view().meter(vertex.x);
                        double y = origin.value().y
                                  - plan.set().view().meter(vertex.y);
                        origin.modify(new Vertex(x, y));
                        Text.this.update();
                        invalidate();
                    }
                }

                public void drop(Vertex vertex) {
                    // A drop outside the field removes the text and installs a fresh default tool;
                    // index is reset in every case, so the next drag needs a new grab.
                    if (!plan.field().bounds().inner(origin.value())) {
                        model.drop(Text.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    index = -1;
                }

                public boolean click(Vertex vertex, boolean onetime,
                        boolean controled) {
                    // A click farther than the view precision from the origin is handed to the
                    // default tool, which is installed, reset, then given the same grab and click;
                    // true is returned either way.
                    if (plan.set().view().meter(vertex)
                            .distance(origin.value()) > plan.set().view().precision()) {
                        set.tool(null);
                        set.tool().reset();
                        set.tool().grab(vertex, controled);
                        set.tool().click(vertex, onetime, controled);
                    }
                    return true;
                }

                public void draft(Draw draw) {
                    Text.this.draft(draw);
                }
            };
        }
        return selector;
    }

    public Tool tool(Element element) {
        if (mover == null) {
            // selector() runs first so that Text.this.selector exists when the mover's click
            // passes it on.
            selector();
            // The mover is built once, so its click keeps the element from the first call to tool.
            mover = new Tool() {

                public void drag(Vertex vertex) {
                    // Each drag vertex moves the text by its meter value, with y negated; move
                    // also runs update.
                    Text.this.move(new Vertex(set.view().meter(vertex.x),
                            set.view().meter(-vertex.y)));
                    invalidate();
                }

                public void drop(Vertex vertex) {
                    if (!plan.field().bounds().inner(origin.value())) {
                        model.drop(Text.this);
                    }
                    // Unlike the selector's drop, this drop clears the tool every time, not only
                    // on removal.
                    set.tool(null);
                }

                public boolean click(Vertex vertex, boolean pressed,
                        boolean control) {
                    ((Selector) set.selector()).select(element.part(),
                            Text.this.selector);
                    return true;
                }
            };
        }
        return mover;
    }

    public void title(String text) {
        title.modify(text);
        // A new title changes the width, so update resets the offset and the next draw measures it
        // again.
        update();
        plan.invalidate();
    }

    public String title() {
        return title.value();
    }

    public void draw(Draw draw, int scene, boolean selected) {
        draw.color(color.value(selected));
        draw.font(plan.labels().font());
        String label = title.value().length() == 0 ? empty : title.value();
        double x = origin.value().x;
        double y = origin.value().y;
        // Measuring happens once per update, because offset becomes non-negative; the box polygon
        // and bounds are therefore extended only once.
        if (offset < 0) {
            double width = draw.width(label);
            offset = width / 2;
            double descent = draw.descent();
            double ascent = draw.ascent();
            // The box runs from ascent above to descent below the baseline at y, and from x-offset
            // to x-offset+width; for example, width 40 at x 100 spans 80 to 120.
            Vertex[] vertexes = {new Vertex(x - offset, y + ascent),
                    new Vertex(x - offset + width, y + ascent),
                    new Vertex(x - offset + width, y - descent),
                    new Vertex(x - offset, y - descent),};
            elements.add(new Element.Polygon(0, this,
                    new evlelix.core.geometry.Polygon(vertexes)));
            bounds.add(vertexes);
        }
        draw.text(label, new Vertex(x - offset, y));
    }

    public void draft(Draw draw) {
        draw.color(0xE0E0E0);
        draw.font(plan.labels().font());
        // Uses the offset from the last draw, so the draft text lines up with the measured box.
        draw.text(title.value().length() == 0 ? empty : title.value(),
                new Vertex(origin.value().x - offset, origin.value().y));
        // A thick light outline is drawn first, then a thin dark red box over it, then a cross
        // marks the origin.
        if (bounds.defined()) {
            draw.stroke(3, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
            draw.box(bounds.min, bounds.wide());
            draw.color(0xA00000);
            draw.stroke(1, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
            draw.box(bounds.min, bounds.wide());
            draw.cross(origin.value());
        }
    }

    public List<Element> elements() {
        return elements;
    }

    /**
     * Always false; picking relies on the bounds test and snap elements in the selector's grab.
     */
    public boolean inner(Vertex point) {
        return false;
    }

    public void save(Atom into) {
        origin.save(into);
        color.save(into);
        title.save(into);
        centered.save(into);
        into.set("layer", layer);
    }

    public Sketch copy() {
        return new Text(this);
    }

    public void build(Model3D model, int filter) {
        // An empty title adds nothing to the 3D model, unlike the 2D placeholder.
        if (title.value().length() > 0) {
            int rgb = color.value(model.blanco());
            Vertex center = new Vertex(origin.value().x, origin.value().y, 2);
            if (plan.parameter(TEXT_BOX) > 0.5) {
                // weighted luminance of the text color picks a light or dark frame
                double intensity = (rgb & 0xff) * 0.072
                        + (rgb >> 8 & 0xff) * 0.715
                        + (rgb >> 16 & 0xff) * 0.212;
                // For example, black text gives an intensity of 0, below 120, so the frame is
                // light (0xF8F8F8); white gives about 254.7, so the frame is dark (0x404040).
                int frame = intensity < 120 ?
                        0xF8F8F8 :
                        0x404040;
                model.top(new Model3D.Text(center, 0x404040, frame, rgb,
                        title.value()));
            } else {
                model.top(new Model3D.Text(center, rgb, title.value(), 1.0));
            }
            // A floor circle of radius 0.2 marks the origin, and three circles of radius 0.08
            // follow at heights 0.45, 0.9 and 1.35, evenly spaced below the label at height 2.
            model
                    .floor(new Model3D.Circle(origin.value(), SHADOWRADIUS,
                            0x40000000, 0x20000000, 0.05));
            model
                    .item(new Model3D.Circle(
                            new Vertex(origin.value().x, origin.value().y,
                                    0.45),
                            SHADOWRADIUS * 0.4, 0x40000000, 0x20000000, 0.02));
            model
                    .item(new Model3D.Circle(
                            new Vertex(origin.value().x, origin.value().y,
                                    0.9),
                            SHADOWRADIUS * 0.4, 0x40000000, 0x20000000, 0.02));
            model
                    .item(new Model3D.Circle(
                            new Vertex(origin.value().x, origin.value().y,
                                    1.35),
                            SHADOWRADIUS * 0.4, 0x40000000, 0x20000000, 0.02));
        }
    }
}
