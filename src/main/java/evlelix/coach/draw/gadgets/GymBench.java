/*
 * Models a flat gym bench gadget on a plan. Its origin, colour and angle are held in property
 * objects. update() derives from them the 2D outline and marking lines used by draw() and the pick
 * polygon, while build() emits a 3D seat and legs into a Model3D. Every change path (constructors,
 * move, rotate, shift-click) ends in update(), so frame, lines and bounds follow the properties.
 * tool() hands out a mover that drags the bench and, on click, switches selection to a second tool
 * that can also re-aim it.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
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

public class GymBench extends Sketch3D {

    /**
     * Radius in meters around the origin within which the selector tool accepts clicks, also the
     * radius of the circle draft() paints.
     */
    private static final double TOUCHRADIUS = 1.1;
    /**
     * Full footprint in meters; update() offsets the corners by half of each from the origin,
     * giving a 2 m by 0.3 m outline.
     */
    private static final double WIDTH = 0.3;
    private static final double LENGTH = 2;
    
    protected static final int LINECOLOR = 0x181818;
    protected static final double THICKNESS = 0.02;
    
    private Plan plan;
    private VertexProperty origin;
    private ColorProperty color;
    private DoubleProperty.Angle angle;
    
    /**
     * Four outline corners and four pairs of marking line endpoints, allocated on the first
     * update() and overwritten in place on every later call.
     */
    private Vertex frame[];
    private Vertex lines[];
    
    /**
     * Both tools are created together on the first tool() call and then reused; mover is the one
     * returned, and selector is reached only through mover's click.
     */
    private Tool mover;
    private Tool selector;

    public GymBench(Plan plan, Vertex origin) {
        super(plan.set().model());
        this.plan = plan;
        this.origin = new VertexProperty(plan, this, origin);
        this.color = new ColorProperty(plan, this, ColorButton.lastGadget());
        this.angle = new DoubleProperty.Angle(plan, this, 0);
        this.layer = 57;
        // frame, lines and bounds stay null until this runs, so it must come before the bench is
        // drawn or picked.
        update();
    }
    
    public GymBench(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        // Reads origin, colour and angle from the saved atom, passing the same initial values as
        // the other constructor alongside it; save() writes these properties back.
        this.origin = new VertexProperty(plan, this, atom);
        this.color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
        this.angle = new DoubleProperty.Angle(plan, this, atom, 0);
        this.layer = 57;
        update();
    }

    public GymBench(GymBench bench) {
        super(bench.model);
        this.plan = bench.plan;
        // Each property is rebuilt from the source bench's property with this new bench as owner,
        // and the geometry is recomputed here rather than shared.
        this.origin = new VertexProperty(bench.origin, this);
        this.color = new ColorProperty(bench.color, this);
        this.angle = new DoubleProperty.Angle(bench.angle, this);
        this.layer = 57;
        update();
    }
    
    @Override
    public void rotate(double delta, double angle, boolean step) {
        // Origin and stored heading are rotated through their own properties, then update()
        // rebuilds the outline from the new values.
        origin.rotate(delta, angle, step);
        this.angle.rotate(step);
        update();
    }
    
    public double angle() {
        // Drawing and 3D use this snapped heading, not the raw stored value, so a freely set angle
        // still lands on a 22.5° step.
        return step_angle(angle.value());
    }

    // snaps to multiples of 22.5 degrees
    static double step_angle(double radians) {
        // Worked: 0.5 rad gives 8·0.5/π ≈ 1.27, which rounds to 1, so the result is π/8 ≈ 0.393
        // rad; a NaN input rounds to 0 under Math.round and yields 0.
        return Math.round(8 * radians / Math.PI ) * Math.PI / 8;
    }

    @Override
    public String name() {
        return "gymbench";
    }

    @Override
    public void move(Vertex delta, boolean step) {
        // The delta is added to the origin; the step flag is not consulted here.
        origin.modify(new Vertex(origin.value(), delta));
        update();
    }

    @Override
    public Tool tool(Element picked) {
        if (mover == null) {
            this.selector = new Tool() {
                private Vertex last;
                public boolean grab(Vertex position, boolean option) {
                    this.last = new Vertex(position);
                    return true;
                }
                public void drag(Vertex position) {
                    this.last = new Vertex(last, position);
                    // Each pixel component is converted to meters separately, with y negated to
                    // flip between the pixel and plan y directions.
                    GymBench.this.move(new Vertex(set.view().meter(position.x), set.view().meter(-position.y)));
                    invalidate();
                }
                public void drop(Vertex position) {
                    // Dropping with the origin outside the field's bounds deletes the bench from
                    // the model and leaves this tool.
                    if (!GymBench.this.plan.field().bounds().inner(GymBench.this.origin.value())) {
                        model.drop(GymBench.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    last = null;
                }
                public boolean click(Vertex position, boolean shift, boolean option) {
                    Vertex click = GymBench.this.plan.set().view().meter(position);
                    // Clicks farther than TOUCHRADIUS meters from the origin return false, so this
                    // tool does not handle them.
                    if (GymBench.this.origin.value().distance(click) > TOUCHRADIUS) return false;
                    // Shift-click points the bench from its origin toward the click point, unless
                    // the stored angle is NaN.
                    if (shift && !Double.isNaN(GymBench.this.angle.value())) GymBench.this.angle.modify(Vertex.angle(GymBench.this.origin.value(), click));
                    GymBench.this.update();
                    invalidate();
                    return true;
                }
                public void draft(Draw draw) {
                    GymBench.this.draft(draw);
                }
            };
            this.mover = new Tool() {
                public void drag(Vertex position) {
                    GymBench.this.move(new Vertex(set.view().meter(position.x), set.view().meter(-position.y)));
                    invalidate();
                }
                public void drop(Vertex b) {
                    // Same rule as the selector's drop: a bench released outside the field is
                    // removed, and in either case the mover tool is cleared.
                    if (!GymBench.this.plan.field().bounds().inner(GymBench.this.origin.value())) model.drop(GymBench.this);
                    this.set.tool(null);
                }
                public boolean click(Vertex position, boolean shift, boolean option) {
                    ((Selector)set.selector()).select(element.part(), GymBench.this.selector);
                    return true;
                }
            };
        }
        return mover;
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
        if (frame == null) {
            frame = new Vertex[4];
            lines = new Vertex[8];
        }

        double angle = this.angle();
        
        // head runs half the length along the heading, and left runs half the width perpendicular
        // to it; at angle 0 they are (1, 0) and (0, 0.15).
        Vertex head = new Vertex(LENGTH/2 * Math.cos(angle), LENGTH/2 * Math.sin(angle));
        Vertex left = new Vertex(-WIDTH/2 * Math.sin(angle), WIDTH/2 * Math.cos(angle));

        // Corners go head-left, head-right, tail-right, tail-left, so the polygon runs in order
        // around the rectangle; at angle 0 they sit at (1, 0.15), (1, -0.15), (-1, -0.15), (-1,
        // 0.15) from the origin.
        frame[0] = new Vertex(new Vertex(origin.value(), head), left);
        frame[1] = new Vertex(new Vertex(origin.value(), head), left.negative());
        frame[2] = new Vertex(new Vertex(origin.value(), head.negative()), left.negative());
        frame[3] = new Vertex(new Vertex(origin.value(), head.negative()), left);
        
        // Pairs 0–1 and 2–3 are two lengthwise strips either side of the axis, e.g. (0.9, 0.03) to
        // (-0.9, 0.03) at angle 0.
        Vertex h8 = new Vertex(head, 0.9);
        Vertex l8 = new Vertex(left, 0.2);
        lines[0] = new Vertex(new Vertex(origin.value(), h8), l8);
        lines[1] = new Vertex(new Vertex(origin.value(), h8.negative()), l8);
        lines[2] = new Vertex(new Vertex(origin.value(), h8), l8.negative());
        lines[3] = new Vertex(new Vertex(origin.value(), h8.negative()), l8.negative());
        
        // Pairs 4–5 and 6–7 are crosswise bars near each end, e.g. (0.8, 0.12) to (0.8, -0.12) at
        // angle 0.
        Vertex h9 = new Vertex(head, 0.8);
        Vertex l9 = new Vertex(left, 0.8);
        lines[4] = new Vertex(new Vertex(origin.value(), h9), l9);
        lines[5] = new Vertex(new Vertex(origin.value(), h9), l9.negative());
        lines[6] = new Vertex(new Vertex(origin.value(), h9.negative()), l9);
        lines[7] = new Vertex(new Vertex(origin.value(), h9.negative()), l9.negative());
        
        // Bounds cover only the outline corners; the marking lines lie inside them.
        this.bounds = new Bounds(frame);
    }

    @Override
    public void draw(Draw draw, int y, boolean selected) {
        draw.solid(color.value(selected));
        draw.polygon(frame);
        
        draw.color(LINECOLOR);
        // The outline stroke width is 0.02 in meters, while draft() uses pixel widths.
        draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
        draw.polygon(frame);
        
        // Endpoints are consumed as consecutive pairs (0,1), (2,3), (4,5), (6,7).
        for (int i = 0; i < lines.length -1; i += 2) draw.line(lines[i], lines[i+1]);
    }
    
    @Override
    public void draft(Draw draw) {
        // The touch area is painted as a fill, then the same circle is stroked twice, 3 pixels
        // wide and then 1 pixel on top, giving a two-tone ring.
        draw.solid(0x40FFFFFF);
        draw.circle(origin.value(), TOUCHRADIUS);
        draw.stroke(3, Draw.Unit.PIXEL);
        draw.color(0xE0E0E0);
        draw.circle(origin.value(), TOUCHRADIUS);
        draw.stroke(1, Draw.Unit.PIXEL);
        draw.color(0xA00000);
        draw.circle(origin.value(), TOUCHRADIUS);
    }

    /**
     * Adds one closed face in the given colour; end() adds the same face and then outlines every
     * edge.
     */
    private void poly(Model3D model3d, int color, Vertex... points) {
        model3d.item(new Model3D.Path(points, -1, 0.0, color, true));
    }
    
    private void end(Model3D model3d, int color, Vertex... points) {
        model3d.item(new Model3D.Path(points, -1, 0.0, color, true));
        for (int i = 0; i < points.length; i++) {
            // j wraps the last point back to the first, so the outline closes.
            int j = i + 1 < points.length ? i + 1 : 0;
            model3d.item(new Model3D.Line(points[i], points[j], LINECOLOR, THICKNESS));
        }
    }
    
    @Override
    public void build(Model3D model3d, int dim) {
        double delta;
        double alpha = this.angle();
        // The seat is built as nx slices along its length.
        int nx = 20;
        
        int col = this.color.value(model3d.blanco());
        
        // onex is one slice step of 0.1 m along the heading, and head is the sideways half-width
        // offset; delta = -10 puts left at the seat's start, at angle 0 origin + (-1, 0).
        Vertex onex = new Vertex(2.0/nx * Math.cos(alpha), 2.0/nx * Math.sin(alpha));
        Vertex head = new Vertex(-WIDTH/2 * Math.sin(alpha), WIDTH/2 * Math.cos(alpha));
        delta = -nx/2.0;
        
        Vertex left = new Vertex(origin.value(), new Vertex(onex, delta));
        Vertex leftf = new Vertex(left, head);
        Vertex leftb = new Vertex(left, head.negative());
        Vertex leftft = new Vertex(leftf);
        Vertex leftbt = new Vertex(leftb);
        Vertex leftc = new Vertex(left);

        // The top face sits at 0.45 m and the underside 0.08 m lower at 0.37 m; the centre rail
        // runs at 0.15 m.
        leftb.z = 0.45;
        leftf.z = 0.45;
        leftft.z = leftbt.z = leftf.z - 0.08;
        leftc.z = .15;
        
        // End cap for the starting end of the seat; the matching call after the loop closes the
        // other end.
        end(model3d, col, leftb, leftf, leftft, leftbt);

        for (int i = 0; i < nx; i++) {
            // Each slice advances one step, copies the heights from the previous edge, and adds
            // both side faces, the top face, four long edge lines and a double-thick centre rail
            // line.
            Vertex right = new Vertex(left, onex);
            Vertex rightf = new Vertex(right, head);
            Vertex rightb = new Vertex(right, head.negative());
            Vertex rightft = new Vertex(rightf);
            Vertex rightbt = new Vertex(rightb);
            Vertex rightc = new Vertex(right);
            
            rightf.z = rightb.z = leftf.z;
            rightft.z = rightbt.z = leftft.z;
            rightc.z = leftc.z;
            
            poly(model3d, col, leftf, rightf, rightft, leftft);
            poly(model3d, col, leftb, rightb, rightbt, leftbt);
            poly(model3d, col, leftf, leftb, rightb, rightf);
            
            model3d.item(new Model3D.Line(leftft, rightft, LINECOLOR, THICKNESS));
            model3d.item(new Model3D.Line(leftf, rightf, LINECOLOR, THICKNESS));
            model3d.item(new Model3D.Line(leftbt, rightbt, LINECOLOR, THICKNESS));
            model3d.item(new Model3D.Line(leftb, rightb, LINECOLOR, THICKNESS));
            model3d.item(new Model3D.Line(leftc, rightc, LINECOLOR, THICKNESS * 2));
            
            // The right edge becomes the next slice's left edge; after 20 steps it reaches origin
            // + (1, 0) at angle 0.
            left = right; leftf = rightf; leftb = rightb; leftft = rightft; leftbt = rightbt;
        }
        
        end(model3d, col, leftb, leftf, leftft, leftbt);

        // legs
        
        int seat = nx * 8 / 20;
        Vertex leg = new Vertex(onex, seat);
        Vertex left1 = new Vertex(this.origin.value(), leg);
        Vertex left1t = new Vertex(left1); 
        Vertex left1f = new Vertex(left1, head); 
        Vertex left1b = new Vertex(left1, head.negative());
        Vertex left2 = new Vertex(this.origin.value(), leg.negative()); 
        Vertex left2f = new Vertex(left2, head); 
        Vertex left2b = new Vertex(left2, head.negative()); 
        Vertex left2t = new Vertex(left2); 

        // The side points are built before left1.z and left2.z are assigned, so those assignments
        // leave them in place. Each leg is three double-thick lines from a hub at 0.08 m, one to
        // each side point and one up to 0.3 m.
        left1t.z = left2t.z = 0.3;
        left1.z = left2.z = 0.08;
        t(model3d, left1, left1f); t(model3d, left1, left1b); t(model3d, left1, left1t);
        t(model3d, left2, left2f); t(model3d, left2, left2b); t(model3d, left2, left2t);
    }
    
    void t(Model3D model3d, Vertex v, Vertex w) {
        model3d.item(new Model3D.Line(v, w, LINECOLOR, THICKNESS * 2));
    }

    @Override
    public List<Element> elements() {
        ArrayList<Element> r = new ArrayList<>();
        // Picking uses a single polygon over the outline, with id 99.
        r.add(new Element.Polygon(99, this, new evlelix.core.geometry.Polygon(frame))); 
        return r;
    }

    @Override
    public boolean inner(Vertex position) {
        return false;
    }

    @Override
    public void save(Atom atom) {
        // The name matches name(), and the three property saves supply what the Atom constructor
        // reads back.
        atom.set("name", "gymbench");
        this.origin.save(atom);
        this.color.save(atom);
        this.angle.save(atom);
    }

    @Override
    public Sketch copy() {
        return new GymBench(this);
    }
}
