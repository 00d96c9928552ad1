/*
 * A ring is a circle marker on the floor, defined by a centre, a diameter in millimeters, a colour
 * and an optional size label. All four are properties that the atom constructor and `save`
 * round-trip. `update` caches the unit system and recomputes the bounds. As in `Ribbon`, the mover
 * drags the ring and its click switches to a selector. The selector only accepts presses within
 * `TOUCHRADIUS` of the centre, and a ring dropped with its centre outside the field is removed.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.IntegerProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Ring extends Sketch3D {
    /**
     * Pick radius in meters. It is used for grab and click tests, the draft disc and the circle
     * hit element, whatever the ring's real size.
     */
    private static final double TOUCHRADIUS = 0.5;
    /**
     * Stroke width of the ring in meters, in both 2D and 3D.
     */
    private static final double LINETHICKNESS = 0.05;

    private static final String PN_TITLE = "title";
    private static final String PN_DIAMETER = "diameter";

    private Plan plan;

    private VertexProperty origin;
    private ColorProperty color;
    private IntegerProperty diameter;
    private BoolProperty title;
    /**
     * Cached by `update` and read by `draw`, so a unit change shows in the label only after the
     * next `update`.
     */
    private boolean metric;
    private Tool mover, selector;

    public Ring(Plan plan, Vertex point) {
        super(plan.set().model());
        this.plan = plan;
        origin = new VertexProperty(plan, this, point);
        color = new ColorProperty(plan, this, ColorButton.lastGadget());
        title = new BoolProperty(plan, PN_TITLE, this, false);
        // A new ring is 600 mm across, which gives a 0.3 m drawn radius.
        diameter = new IntegerProperty(plan, PN_DIAMETER, this, 600);
        layer = 56;
        update();
    }

    public Ring(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        origin = new VertexProperty(plan, this, atom);
        color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
        diameter = new IntegerProperty(plan, PN_DIAMETER, this,
                atom.integer(PN_DIAMETER, 600));
        title = new BoolProperty(plan, PN_TITLE, this, atom, false);
        layer = 56;
        update();
    }

    public Ring(Ring ring) {
        super(ring.model);
        plan = ring.plan;
        origin = new VertexProperty(ring.origin, this);
        color = new ColorProperty(ring.color, this);
        diameter = new IntegerProperty(ring.diameter, this);
        title = new BoolProperty(ring.title, this);
        layer = 56;
        update();
    }

    @Override
    public String name() {
        return "ring";
    }

    @Override
    public void rotate(double angle, double height, boolean top) {
        origin.rotate(angle, height, top);
        update();
    }

    @Override
    public void color(int c) {
        color.modify(c);
        invalidate();
    }

    @Override
    public int color() {
        return color.value();
    }

    public int diameter() {
        return diameter.value();
    }

    public void diameter(int diameter) {
        // Only the property changes here; the bounds follow on the next `update`.
        this.diameter.modify(diameter);
    }

    public void title(boolean title) {
        this.title.modify(title);
    }

    public boolean title() {
        return title.value();
    }

    @Override
    public void move(Vertex move, boolean top) {
        origin.modify(new Vertex(origin.value(), move));
        update();
    }

    @Override
    public Tool tool(Element e) {
        // Both tools are built on the first call and cached; `e` is not read.
        if (mover == null) {
            selector = new Tool() {
                private Vertex last;

                @Override
                public boolean grab(Vertex start, boolean top) {
                    Vertex point = plan.set().view().meter(start);
                    // Presses farther than `TOUCHRADIUS` meters from the centre are refused, so a
                    // drag must start on the handle.
                    if (origin.value().distance(point) > TOUCHRADIUS) return false;
                    last = new Vertex(start);
                    return true;
                }

                @Override
                public void drag(Vertex drag) {
                    last = new Vertex(last, drag);
                    // Each pixel delta, converted to meters with y flipped, moves the centre.
                    Ring.this.move(new Vertex(set.view().meter(drag.x),
                            set.view().meter(-drag.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex drop) {
                    // The ring is removed and the tool reset only when the centre ends outside the
                    // field.
                    if (!plan.field().bounds().inner(origin.value())) {
                        model.drop(Ring.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    last = null;
                }

                @Override
                public boolean click(Vertex click, boolean top, boolean alt) {
                    // A click counts only within `TOUCHRADIUS` of the centre.
                    Vertex point = plan.set().view().meter(click);
                    if (origin.value().distance(point) > TOUCHRADIUS) return false;
                    return true;
                }

                @Override
                public void draft(Draw draw) {
                    Ring.this.draft(draw);
                }
            };
            mover = new Tool() {
                @Override
                public void drag(Vertex drag) {
                    Ring.this.move(new Vertex(set.view().meter(drag.x), set.view().meter(-drag.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex drop) {
                    // Same removal rule as the selector, but the tool is cleared after every drop.
                    if (!plan.field().bounds().inner(origin.value()))
                        model.drop(Ring.this);
                    set.tool(null);
                }

                @Override
                public boolean click(Vertex click, boolean top, boolean alt) {
                    ((Selector)set.selector()).select(element.part(), selector);
                    return true;
                }
            };
        }
        return mover;
    }

    @Override
    public void update() {
        metric = plan.texts().metric();
        // The bounds radius is the diameter divided by 1800. For 600 that gives 0.333 m, a little
        // beyond the 0.3 m radius that `draw` uses.
        double radius = diameter.value() / 1800.0;
        // The bounds are the two corners at the centre plus and minus the radius.
        bounds = new Bounds(new Vertex(origin.value(), new Vertex(radius, radius)));
        bounds.add(new Vertex(origin.value(), new Vertex(-radius, -radius)));
    }

    @Override
    public void draw(Draw draw, int mask, boolean selected) {
        draw.color(color.value(selected));
        draw.stroke(LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
        // diameter is stored in millimeters
        double radius = diameter.value() / 2000.0;
        draw.circle(origin.value(), radius);
        if (title.value()) {
            draw.color(4210752);
            draw.font(plan.texts().font());
            // Metric labels use integer division: 600 becomes "60 cm". Otherwise 600 / 25.4 = 23.6
            // rounds to 24, giving 24".
            String head = metric ?
                    Integer.toString(diameter.value() / 10) + " cm" :
                    Long.toString(Math.round(diameter.value() / 25.4)) + "\"";
            // The text is centred on the ring's x and placed `radius` plus the font descent past
            // the centre in y.
            draw.text(head, origin.value().x - 0.5 * draw.width(head),
                    origin.value().y + radius + draw.descent());

        }
    }

    @Override
    public void draft(Draw draw) {
        // The touch disc is filled, then outlined with a 3-pixel light contour and a 1-pixel dark
        // line, in the same colours as the ribbon's draft.
        draw.solid(1090519039);
        draw.circle(origin.value(), TOUCHRADIUS);
        draw.stroke(3, Draw.Unit.PIXEL); // contour
        draw.color(14737632);
        draw.circle(origin.value(), TOUCHRADIUS);
        draw.stroke(1, Draw.Unit.PIXEL); // line
        draw.color(10485760);
        draw.circle(origin.value(), TOUCHRADIUS);
    }

    @Override
    public void build(Model3D model, int mask) {
        int hue = color.value(model.blanco());
        // The same millimeter-to-meter radius as `draw`, so the 3D ring matches the 2D one.
        double radius = diameter.value() / 2000.0;
        model.floor(new Model3D.Circle(origin.value(), radius, hue, -1, Ring.LINETHICKNESS));
    }

    @Override
    public List<Element> elements() {
        // Rebuilt on every call. Both elements use index 0, and the circle uses the pick radius,
        // not the ring's diameter.
        List<Element> elements = new ArrayList<>();
        elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
        elements.add(new Element.Circle(0, this, origin.value(), TOUCHRADIUS));
        return elements;
    }

    @Override
    public boolean inner(Vertex point) {
        return false;
    }

    @Override
    public void save(Atom atom) {
        // Besides the four properties, the part name is written under `"name"`.
        atom.set("name", "ring");
        origin.save(atom);
        color.save(atom);
        title.save(atom);
        diameter.save(atom);
    }

    @Override
    public Sketch copy() {
        return new Ring(this);
    }
}
