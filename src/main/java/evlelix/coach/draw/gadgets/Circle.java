/*
 * Circular zone on the plan, stored as centre, radius and layer properties. From these, update
 * rebuilds a bounding square and two snap elements: a ring at index 0 and a disc at index 1. The
 * mover tool moves the circle when dragged, and a click on it hands over to a selector. In the
 * selector, dragging the ring resizes the circle and dragging elsewhere moves it. A drop with the
 * centre outside the field removes the circle. draw, draft and build render it for the plan, the
 * edit overlay and the 3D model.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.SingleSceneSketch;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.LayerProperty;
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

import java.util.List;

/**
 * Een zonegebied.
 */

public class Circle extends Region implements SingleSceneSketch {

    
    public static final double GRID = 0.5;
    public static final String DIAMETER = "Ø ";
    
    private VertexProperty center;
    private DoubleProperty.Radius radius;
    private LayerProperty layer;
    
    
    /**
     * The radius is the distance from point to edge, e.g. centre (0,0) and edge (3,4) give 5. The
     * circle starts on layerByScene(0).
     */
    public Circle(Plan plan, Vertex point, Vertex edge) {
        super(plan);
    
        
        layer = new LayerProperty(plan, this, plan.layerByScene(0));
        center = new VertexProperty(plan, this, point);
        radius = new DoubleProperty.Radius(plan, this, point.distance(edge));
        
        update();
    }
    
    
    public Circle(Plan plan, Vertex point, double r) {
        super(plan);
    
        
        this.layer = new LayerProperty(plan, this, plan.layerByScene(0));
        this.center = new VertexProperty(plan, this, point);
        this.radius = new DoubleProperty.Radius(plan, this, r);
        
        update();
    }
    
    
    
    public Circle(Plan plan, Atom atom) {
        super(plan, atom);
        
        layer = new LayerProperty(plan, this, atom, 8);
        center = new VertexProperty(plan, this, atom);
        radius = new DoubleProperty.Radius(plan, this, atom, 1.0);

    }
    
    
    // Copy constructor.
    public Circle(Circle src) {
        super(src);

        
        center = new VertexProperty(src.center, this);
        radius = new DoubleProperty.Radius(src.radius, this);
        
        layer = new LayerProperty(plan, this, src.layer.value());
    }
    
    
    public String name()      { return "circle"; }
    public boolean bouys()     { return false; }
    
    
    public Vertex[] vertices() {
        
        return null;
    }
    
    
    /**
     * Rebuilds the bounds as the square around the circle, e.g. centre (2,3) with radius 1 gives
     * (1,2) to (3,4), and replaces the elements. rotate, move and the selector's drag call it
     * after changing the centre or radius.
     */
    public void update() {
        
        // Bounds.
        bounds = new Bounds(new Vertex(center.value().x + radius.value(), center.value().y + radius.value()));
        bounds.add(new Vertex(center.value().x - radius.value(), center.value().y - radius.value()));
        
        // Elements.
        elements.clear();
        
        // The selector treats index 0, the ring, as the resize handle and moves the circle for any
        // other index.
        elements.add(new Element.Ring(0, this, center.value(), radius.value()));
        elements.add(new Element.Circle(1, this, center.value(), radius.value()));
        
    }
    
    
    public void insertScene(int sceneIndex) {
        
        int sceneOfElement = plan.sceneByLayer(layer.value());
        
        // Only circles on later scenes shift. With the circle on scene 3, inserting at 1 moves it
        // to layer 0 of scene 4, while inserting at 3 leaves it in place.
        if(sceneOfElement > sceneIndex) {
            layer.modify(plan.layerByScene(sceneOfElement+1, 0));
        }
    }
    
    
    public void deleteScene(int sceneIndex) {
        
        int sceneOfElement = plan.sceneByLayer(layer.value());
        
        // Deleting scene 1 moves a circle on scene 3 to scene 2. A circle on the deleted scene
        // itself keeps its layer.
        if(sceneOfElement > sceneIndex) {
            layer.modify(plan.layerByScene(sceneOfElement-1, 0));
        }
    }
    
    
    public int activeScene() { return plan.sceneByLayer(layer.value()); }
    
    
    public void rotate(double angle, double angleLength, boolean fixed) {
        
        center.rotate(angle, angleLength, fixed);
        update();
    }
    
    
    public void move(Vertex vector, boolean prepare) {
        
        center.modify(new Vertex(center.value(), vector));
        update();
    }

    
    
    private Tool selector, mover;

    
    public Tool tool(Element element) {
    
        // Both tools are built on the first call and reused; tool always returns the mover.
        if(mover == null) {
        
            selector = new Tool() {
            
                private Vertex point; 
                private int index;
    
                public boolean grab(Vertex vector, boolean move) {
            
                    // Enkel op het stuk zelf.

                    Snap snap = model.snap(vector, draw, null, Circle.this);

                    // Grabs only when the snap lands on this circle. It records the touch point in
                    // metres and the index of the element that was hit.
                    if(snap.part() == Circle.this) {
                        point = plan.set().view().meter(vector);
                        index = snap.element().index();
                        return true;
                    } 

                    point = null;
                    return false;
                }
        
        
                public void drag(Vertex vector) {
            
                    double x = plan.set().view().meter(vector.x);
                    // Screen deltas are converted to metres with the y axis flipped, matching the
                    // -vector.y passed to move.
                    double y = -plan.set().view().meter(vector.y);

                    if(point != null) {
                        if(index==0) {
                            point.x += x;
                            point.y += y;

                            // The radius follows the moved touch point's distance from the centre.
                            // With alt held it snaps to multiples of GRID when texts are metric,
                            // and of 0.4572 otherwise; for example, 1.3 becomes round(2.6)*0.5 =
                            // 1.5.
                            double newRadius = center.value().distance(point);
                            if(plan.alt()) {
                                double stap = plan.texts().metric() ? GRID : 0.4572;
                                newRadius = Math.round(newRadius/stap)*stap ;
                            }

                            radius.modify(newRadius);
                        } else {
                            move(new Vertex(set.view().meter(vector.x), set.view().meter(-vector.y)));
                            invalidate();
                        }
                        update();
                        invalidate();
                    }
                }
        
            
                public void drop(Vertex vector) {
                    
                    // A circle dropped with its centre outside the field's bounds is removed and
                    // the tool reset. The touch point is cleared either way.
                    if(!plan.field().bounds().inner(center.value())) {
                        model.drop(Circle.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    point = null;
                }
        
        
                public boolean click(Vertex vector, boolean longClick, boolean doubleClick) {
            
                    // A click inside the circle is always consumed. Only a short click fits the
                    // view to the circle's bounds and resets the tool.
                    if(center.value().distance(plan.set().view().meter(vector)) < radius.value()) {
                        if(!longClick) {
                            set.view().fit(plan.width(), plan.height(), bounds);
                            set.tool(null);
                            set.tool().reset();
                        }
                        return true;
                    }
                    return false;
                }
        
                public void draft(Draw draw) { Circle.this.draft(draw); }
            };
        
        
            // ** MOVE TOOL ***************************************************
        
            mover = new Tool() {
                public void drag(Vertex vector) {
            
                    move(new Vertex(set.view().meter(vector.x), set.view().meter(-vector.y)));
                    invalidate();
                }
        
        
                public void drop(Vertex vector) {
                    // Unlike the selector, the mover clears the plan's tool on every drop, whether
                    // or not the circle was removed.
                    if(!plan.field().bounds().inner(center.value()))
                        model.drop(Circle.this);
                    set.tool(null);
                }
        
        
                public boolean click(Vertex vector, boolean longClick, boolean doubleClick) {
                    ((Selector)set.selector()).select(element.part(), selector);
                    return true;
                }
            };
        }
        return mover;
    }
    
    
    
    public void draw(Draw draw, int part, boolean invalid) {
        
        if(part == 1) {
            draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1);
            // Part 1 first fills the disc with 0x30000000 ORed into its colour. Both parts then
            // draw the outline: part 1 in the circle's colour, and part 0 in 0x38000000 when
            // invalid or 0xA0FFFFFF otherwise.
            draw.solid(0x30000000|color.value(invalid));
            draw.circle(center.value(), radius.value());
        }
        
        draw.color(part == 1 ? color.value(invalid) : invalid ? 0x38000000 : 0xA0FFFFFF);
        draw.circle(center.value(), radius.value());
        
        // The label shows the diameter 2r after the Ø prefix, centred at the top point (cx, cy+r).
        if(part == 1 && title.value()) {
            drawLength(draw, DIAMETER, 2*radius.value(), new Vertex(center.value().x, center.value().y+radius.value()), 0, Align.CENTER, invalid);
        }

    }
    
    
    public void draft(Draw draw) {
    
        // Draws the circle twice, a 3-pixel light stroke under a 1-pixel dark red one, then marks
        // the centre with a cross.
        draw.color(0xE0E0E0); draw.stroke(3, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
        draw.circle(center.value(), radius.value());
        
        draw.color(0xA00000); draw.stroke(1, Draw.Unit.PIXEL, Canvas.Style.SQUARE); 
        draw.circle(center.value(), radius.value());
        draw.cross(center.value());
        
        // The diameter is shown here only while title is off, the opposite of draw's condition for
        // part 1.
        if(!title.value())
            drawLength(draw, DIAMETER, 2*radius.value(), new Vertex(center.value().x, center.value().y+radius.value()), 0, Align.CENTER, 0xA00000);
    }

    
    public List<Element> elements() {
    
        return elements;
    }
    
    
    public boolean inner(Vertex vector) {
        
        return false;
    }
    
    
    //*************************************************************************
    // PERSISTANCE
    //*************************************************************************
    
    
    public void save(Atom atom) {
    
        super.save(atom);
        
        center.save(atom);
        radius.save(atom);
        layer.save(atom);
    }
    
    
    public Sketch copy() { return new Circle(this); }
        

    public void build(Model3D model, int part) {
        
        // Only part 1 goes into the 3D model, as a floor circle. It uses blanco() as the colour's
        // invalid flag and the same 0x30000000 fill as the plan drawing.
        if(part == 1) {
            int color = this.color.value(model.blanco());
            model.floor(new Model3D.Circle(center.value(), radius.value(), color, 0x30000000|color, THICKNESS));
        }
    }
}
