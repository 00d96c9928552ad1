/*
 * A row of standing figures set along a segment between two editable endpoints. update derives the
 * figure count, the first centre and the step between centres from the endpoints, and every
 * constructor, move and rotate calls it. draw and draft stroke one circle per figure. build adds
 * one 3D silhouette per figure at the same centres. tool returns a mover for the whole sketch, and
 * a click hands over to an endpoint selector, which snaps the segment length to the figure count
 * and deletes the doll when both endpoints leave the field.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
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

public class Doll extends Sketch3D {
    
    /**
     * Half-widths of the figure profile, paired by index with the heights in y3d from feet to
     * head.
     */
    protected static final double x3d[] = new double[] {0.16, 0.27, 0.27, 0.10, 0.10, 0.14, 0.14, 0.06};
    protected static final double y3d[] = new double[] {0.00, 0.90, 1.45, 1.55, 1.60, 1.65, 1.80, 1.85};
    /**
     * Spacing, in meters, between figure centres and the diameter of each drawn circle.
     */
    protected static final double WIDTH = 0.55;
    protected static final int LINECOLOR = 0x181818;
    protected static final double THICKNESS = 0.05;
    /**
     * Heights in y3d are scaled by this factor, so the top point sits at 1.85*1.15 = 2.1275.
     */
    protected static final double MULTIPLIER = 1.15;
    
    protected static final String NAME_FROM = "from";
    protected static final String NAME_TO = "to";
    
    private Plan plan;
    private VertexProperty from;
    private VertexProperty to;
    /**
     * Step between consecutive centres, one WIDTH along the direction from "from" to "to".
     */
    private Vertex st;
    /**
     * Centre of the first figure, half a WIDTH from "from" along the segment.
     */
    private Vertex bg;
    /**
     * Number of figures, kept within 1..10 by update.
     */
    private int count;
    private Tool mover;
    private Tool selector;
    /**
     * Snap targets rebuilt by update: index 1 is "from", 2 is "to" and 3 is the line between them;
     * the selector reads these indices as bit masks.
     */
    private List<Element> elements;
    
    public Doll(Plan plan, Vertex from, Vertex to) {
        super(plan.set().model());
        this.plan = plan;
        this.from = new VertexProperty(plan, NAME_FROM, this, from);
        this.to = new VertexProperty(plan, NAME_TO, this, to);
        this.elements = new ArrayList<Element>();
        this.layer = 57;
        update();
    }
    
    /**
     * Both endpoints are read from the same atom under the names "from" and "to", matching what
     * save writes.
     */
    public Doll(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        this.from = new VertexProperty(plan, NAME_FROM, this, atom);
        this.to = new VertexProperty(plan, NAME_TO, this, atom);
        this.elements = new ArrayList<Element>();
        this.layer = 57;
        update();
    }
    
    /**
     * The endpoint properties are copied and bound to the new doll, so editing the copy leaves the
     * source unchanged.
     */
    public Doll(Doll doll) {
        super(doll.model);
        this.plan = doll.plan;
        this.from = new VertexProperty(doll.from, this);
        this.to = new VertexProperty(doll.to, this);
        this.elements = new ArrayList<Element>();
        this.layer = 57;
        update();
    }
    
    public String name() {
        return "doll";
    }
    
    public void rotate(double sine, double cosine, boolean layer) {
        from.rotate(sine, cosine, layer);
        to.rotate(sine, cosine, layer);
        update();
    }
    
    public void update() {
        Vertex normal = new Vertex(to.value(), from.value().negative()).unit();
        // Example: endpoints 2.0 apart give floor(2.0/0.55) = 3 figures; anything shorter than
        // 0.55 still yields 1.
        count = (int) Math.floor(from.value().distance(to.value()) / WIDTH);
        if (count > 10) {
            count = 10;
        }
        if (count < 1) {
            count = 1;
        }
        // The bounds cover only the two endpoints, not the circles drawn around them.
        bounds = new Bounds(from.value());
        bounds.add(to.value());
        bg = new Vertex(from.value(), new Vertex(normal, WIDTH / 2));
        st = new Vertex(normal, WIDTH);
        elements.clear();
        elements.add(new Element.Vertex(1, this, from.value(), Element.Vertex.Type.NONE));
        elements.add(new Element.Vertex(2, this, to.value(), Element.Vertex.Type.NONE));
        elements.add(new Element.Line(3, this, new Line(from.value(), to.value())));
    }
    
    public void move(Vertex move, boolean pass) {
        from.modify(new Vertex(from.value(), move));
        to.modify(new Vertex(to.value(), move));
        update();
    }

    @Override
    public Tool tool(Element target) {
        // Both tools are created on the first call and reused afterwards; only the mover is
        // returned, and the selector is reached through the mover's click.
        if (mover == null) {
            selector = new Tool() {
                private int index = -1;
				
				@Override
				public boolean grab(Vertex vertex, boolean main) {
					Snap snap = model.snap(vertex, draw, null, Doll.this);
					if (snap.part() == Doll.this) {
						index = snap.element().index();
					} else {
						index = -1;
					}
					return true;
				}
				
				@Override
				public void drag(Vertex vertex) {
					if (index < 0) {
						return;
					}
					Vertex move = new Vertex(set.view().meter(vertex.x), set.view().meter(-vertex.y));
					// Bit 1 moves "from" and bit 2 moves "to", so grabbing the line (index 3)
					// moves both endpoints together.
					if ((index & 1) > 0) {
						from.modify(new Vertex(from.value(), move));
					}
					if ((index & 2) > 0) {
						to.modify(new Vertex(to.value(), move));
					}
					update();
					invalidate();
				}
				
				@Override
				public void drop(Vertex vertex) {
					if (plan.field().bounds().inner(from.value()) || plan.field().bounds().inner(to.value())) {
						// Snaps "to" so that it lies (count + 0.5) widths from "from" along the
						// same direction; with 3 figures that is 1.925 meters.
						to.modify(new Vertex(from.value(), new Vertex(new Vertex(to.value(), from.value().negative()).unit(), (count + 0.5) * WIDTH)));
						update();
						invalidate();
					} else {
						// If neither endpoint is inside the field, the doll is removed and the
						// active tool is cleared.
						model.drop(Doll.this);
						set.tool(null);
						set.tool().reset();
					}
					index = -1;
				}

				@Override
				public boolean click(Vertex vertex, boolean main, boolean alt) {
					return false;
				}

				@Override
				public void draft(Draw draw) {
					Doll.this.draft(draw);
				}
			};
            mover = new Tool() {
                public void drag(Vertex vertex) {
                    move(new Vertex(set.view().meter(vertex.x), set.view().meter(-vertex.y)));
                    invalidate();
                }
                public void drop(Vertex vertex) {
                    // The doll is removed only when both endpoints lie outside the field bounds.
                    if (!plan.field().bounds().inner(from.value()) && !plan.field().bounds().inner(to.value())) {
                        model.drop(Doll.this);
                    }
                    set.tool(null);
                }
                public boolean click(Vertex vertex, boolean main, boolean alt) {
                    ((Selector) set.selector()).select(element.part(), selector);
                    return true;
                }
            };
        }
        return mover;
    }
    
    private void wall(Draw draw) {
        Vertex center = new Vertex(bg);
        for (int i = 0; i < count; i++) {
            draw.circle(center, WIDTH / 2);
            center = new Vertex(center, st);
        }
    }
    
    @Override
    public void draw(Draw draw, int level, boolean pass) {
        draw.color(LINECOLOR);
        // Line thickness is given in meters, so the circles scale with the view.
        draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.ROUND, 2);
        wall(draw);
    }

    @Override
    public void draft(Draw draw) {
        draw.stroke(3, Draw.Unit.PIXEL);
        draw.color(14737632);
        wall(draw);
        draw.stroke(1, Draw.Unit.PIXEL);
        draw.color(10485760);
        draw.font(plan.texts().font());
        String text = Integer.toString(count);
        Vertex to = new Vertex(this.to.value());
        to.x -= draw.width(text) / 2;
        // Shifts the label by half its width and half of ascent minus descent, so the text is
        // centred on the point.
        to.y -= (draw.ascent() - draw.descent()) / 2;
        draw.text(text, to);
        wall(draw);
    }  
    
    private void doll(Model3D model, Vertex coord, double angle) {
        Vertex point[] = new Vertex[x3d.length * 2];
        for (int i = 0; i < x3d.length; i++) {
            point[i] = new Vertex(coord.x + Math.cos(angle) * x3d[i], coord.y + Math.sin(angle) * x3d[i], y3d[i] * MULTIPLIER);
            // Each profile point is mirrored across the centre and filled in from the array's end,
            // so the 16 points trace one side from feet to head and the other side back down,
            // forming a closed outline.
            point[point.length - i - 1] = new Vertex(coord.x - Math.cos(angle) * x3d[i], coord.y - Math.sin(angle) * x3d[i], y3d[i] * MULTIPLIER);
        }
        model.item(new Model3D.Path(point, LINECOLOR, THICKNESS, 14737632, true));
    }
    
    @Override
    public void build(Model3D model, int index) {
        // The profile's width is laid along the direction from "from" to "to", and the figures are
        // placed at the same centres that wall draws.
        double angle = Vertex.angle(from.value(), to.value());
        Vertex coord = new Vertex(bg);
        for (int i = 0; i < count; i++) {
            doll(model, coord, angle);
            coord = new Vertex(coord, st);
        }
    }

    @Override
    public List<Element> elements() {
        return elements;
    }
    
    @Override
    public boolean inner(Vertex vertex) {
        // Always false: no point is reported as inside this sketch.
        return false;
    }
    
    public void save(Atom parent) {
        from.save(parent);
        to.save(parent);
    }
    
    public Sketch copy() {
        return new Doll(this);
    }
}
