/*
 * Models a gym mat gadget: a rectangle around an origin at a snapped angle, with an inset inner
 * rectangle joined to it at the corners. It is drawn in 2D and extruded into a 0.1 m slab for 3D.
 * Origin, colour and angle live in property objects, and every change path ends in update(), which
 * derives frame, inner and bounds from them. tool() returns a mover that drags the mat and, on
 * click, switches to a selector tool that can also re-aim it by shift-click.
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

public class GymMat extends Sketch3D {

    /**
     * Touch radius in meters for the selector's clicks and for the draft circle.
     */
    private static final double TOUCHRADIUS = 1.4;
    /**
     * update() places the corners at half-width WIDTH and half-length LENGTH from the origin, so
     * the mat is 2 m by 1 m.
     */
    private static final double WIDTH = 0.5;
    private static final double LENGTH = 1.0;
    
    protected static final int LINECOLOR = 0x181818;
    protected static final double THICKNESS = 0.02;
    
    private Plan plan;
    private VertexProperty origin;
    private ColorProperty color;
    private DoubleProperty.Angle angle;
    
    private Vertex frame[]; // 4 corners
    private Vertex inner[]; // 4 corners
    
    private Tool mover;
    private Tool selector;

    public GymMat(Plan plan, Vertex origin) {
        super(plan.set().model());
        this.plan = plan;
        this.origin = new VertexProperty(plan, this, origin);
        this.color = new ColorProperty(plan, this, ColorButton.lastGadget());
        this.angle = new DoubleProperty.Angle(plan, this, 0);
        this.layer = 57;
        // frame, inner and bounds stay null until this update() runs.
        update();
    }
    
    public GymMat(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        this.origin = new VertexProperty(plan, this, atom);
        this.color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
        this.angle = new DoubleProperty.Angle(plan, this, atom, 0);
        this.layer = 57;
        update();
    }

    public GymMat(GymMat mat) {
        super(mat.model);
        this.plan = mat.plan;
        this.origin = new VertexProperty(mat.origin, this);
        this.color = new ColorProperty(mat.color, this);
        this.angle = new DoubleProperty.Angle(mat.angle, this);
        this.layer = 57;
        update();
    }
    
    @Override
    public void rotate(double delta, double angle, boolean step) {
        origin.rotate(delta, angle, step);
        this.angle.rotate(step);
        update();
    }
    
    public double angle() {
        return step_angle(angle.value());
    }

    // snaps to multiples of 22.5 degrees
    static double step_angle(double radians) {
        // Same snapping as the bench: the raw angle is rounded to the nearest multiple of π/8.
        return Math.round(8 * radians / Math.PI ) * Math.PI / 8;
    }

    @Override
    public String name() {
        return "gymmat";
    }

    @Override
    public void move(Vertex delta, boolean step) {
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
                    GymMat.this.move(new Vertex(set.view().meter(position.x), set.view().meter(-position.y)));
                    invalidate();
                }
                public void drop(Vertex position) {
                    if (!GymMat.this.plan.field().bounds().inner(GymMat.this.origin.value())) {
                        model.drop(GymMat.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    last = null;
                }
                public boolean click(Vertex position, boolean shift, boolean option) {
                    Vertex click = GymMat.this.plan.set().view().meter(position);
                    // Clicks beyond TOUCHRADIUS are declined; shift-click re-aims the mat toward
                    // the click.
                    if (GymMat.this.origin.value().distance(click) > TOUCHRADIUS) return false;
                    if (shift && !Double.isNaN(GymMat.this.angle.value())) GymMat.this.angle.modify(Vertex.angle(GymMat.this.origin.value(), click));
                    GymMat.this.update();
                    invalidate();
                    return true;
                }
                public void draft(Draw draw) {
                    GymMat.this.draft(draw);
                }
            };
            this.mover = new Tool() {
                public void drag(Vertex position) {
                    GymMat.this.move(new Vertex(set.view().meter(position.x), set.view().meter(-position.y)));
                    invalidate();
                }
                public void drop(Vertex b) {
                    // A mat dropped with its origin outside the field bounds is removed from the
                    // model.
                    if (!GymMat.this.plan.field().bounds().inner(GymMat.this.origin.value())) model.drop(GymMat.this);
                    this.set.tool(null);
                }
                public boolean click(Vertex position, boolean shift, boolean option) {
                    ((Selector)set.selector()).select(element.part(), GymMat.this.selector);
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
            inner = new Vertex[4];
        }

        // Bounds are rebuilt from scratch on every call, while frame and inner are allocated once
        // and overwritten.
        this.bounds = new Bounds();

        // Corners are placed in polar form: o1 is the distance from the origin to a corner, and a1
        // is the angle the short side subtends there. For 0.5 and 1.0, o1 ≈ 1.118 and a1 ≈ 0.927
        // rad.
        double o1 = Math.sqrt(WIDTH * WIDTH + LENGTH * LENGTH);
        double a1 = 2 * java.lang.Math.asin(WIDTH / o1);
        // Starting at angle − a1/2 and alternately adding a1 and π − a1 visits the four corners in
        // order; at angle 0 they are (1, −0.5), (1, 0.5), (−1, 0.5), (−1, −0.5) from the origin.
        double alpha = this.angle() - a1/2;
        
        // The inner rectangle uses the same scheme with 0.4 and 0.9, giving corners such as (0.9,
        // −0.4), inset 0.1 m from the frame on every side.
        double width = .4;
        double length = .9;
        double o0 = Math.sqrt(width * width + length * length);
        double a0 = 2 * java.lang.Math.asin(width / o0);
        double beta = this.angle() - a0/2;
        
        for (int i = 0; i < 4; i++) {
            this.frame[i] = new Vertex(origin.value().x + o1 * Math.cos(alpha), origin.value().y + o1 * Math.sin(alpha));
            this.inner[i] = new Vertex(origin.value().x + o0 * Math.cos(beta), origin.value().y + o0 * Math.sin(beta));
            // Only the frame corners enter the bounds; the inner rectangle lies inside them.
            this.bounds.add(frame[i]);
            alpha += i % 2 == 0 ? a1 : (Math.PI - a1);
            beta += i % 2 == 0 ? a0 : (Math.PI - a0);
        }
    }

    @Override
    public void draw(Draw draw, int y, boolean selected) {
        draw.solid(color.value(selected));
        draw.polygon(frame);
        
        draw.color(LINECOLOR);
        draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
        draw.polygon(frame);
        
        // Each corner is joined to its inner corner, then the inner outline is drawn, all with the
        // line colour and stroke still set from the outer outline.
        for (int i = 0; i < 4; i++) draw.line(frame[i], inner[i]);

        draw.polygon(inner);
    }
    
    @Override
    public void draft(Draw draw) {
        draw.solid(0x40FFFFFF);
        draw.circle(origin.value(), TOUCHRADIUS);
        draw.stroke(3, Draw.Unit.PIXEL);
        draw.color(0xE0E0E0);
        draw.circle(origin.value(), TOUCHRADIUS);
        draw.stroke(1, Draw.Unit.PIXEL);
        draw.color(0xA00000);
        draw.circle(origin.value(), TOUCHRADIUS);
    }

    @Override
    public void build(Model3D model3d, int dim) {
        int col = color.value(model3d.blanco());
        // The footprint outline goes on the floor first, followed by the side faces, the vertical
        // edges and the top face.
        model3d.floor(new Model3D.Path(frame, LINECOLOR, THICKNESS, -1, true));
        
        Vertex top[] = new Vertex[4];
        for (int i = 0; i < 4; i++) {
            top[i] = new Vertex(frame[i]);
            // The top face is the frame corners raised to 0.1 m.
            top[i].z = 0.1;
        }

        Vertex quad[] = new Vertex[4];
        for (int i = 0; i < 4; i++) {
            // Each side face runs from corner i to the next corner, with j wrapping from 3 back to
            // 0.
            int j = i + 1 <= 3 ? i + 1 : 0;
            quad[0] = frame[i];
            quad[1] = top[i];
            quad[2] = top[j];
            quad[3] = frame[j];
            model3d.floor(new Model3D.Path(quad, -1, THICKNESS, col, true));
        }
        
        for (int i = 0; i < 4; i++) model3d.floor(new Model3D.Line(frame[i], top[i], LINECOLOR, THICKNESS));
        model3d.floor(new Model3D.Path(top, LINECOLOR, THICKNESS, col, true));
    }

    @Override
    public List<Element> elements() {
        ArrayList<Element> r = new ArrayList<>();
        r.add(new Element.Polygon(99, this, new evlelix.core.geometry.Polygon(frame))); 
        // Besides the outline polygon, each corner is exposed as its own vertex element, numbered
        // 0 to 3.
        for (int i = 0; i < 4; i++) r.add(new Element.Vertex(i, this, frame[i], Element.Vertex.Type.NONE)); 
        return r;
    }

    @Override
    public boolean inner(Vertex position) {
        return false;
    }

    @Override
    public void save(Atom atom) {
        // The name matches name(), and the properties written are the ones the Atom constructor
        // reads.
        atom.set("name", "gymmat");
        this.origin.save(atom);
        this.color.save(atom);
        this.angle.save(atom);
    }

    @Override
    public Sketch copy() {
        return new GymMat(this);
    }
}
