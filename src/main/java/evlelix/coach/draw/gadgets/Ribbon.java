/*
 * A ribbon is a straight floor strip between two end points, held in the `from` and `to` vertex
 * properties and filled with a colour property. `update` rebuilds the bounds and three hit-test
 * elements from those two points, and every geometry change calls it. `tool` hands out a mover
 * that drags the whole ribbon; clicking with the mover gives the selection to a second tool that
 * drags one end or both, chosen by the element that was hit. Either tool removes the ribbon from
 * the model when it is dropped with both ends outside the field bounds. `draw` paints the coloured
 * strip, and `draft` adds an outline and a length label.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Ribbon extends Sketch3D {
    /**
     * Stroke width in meters, used for the 2D strip, the 3D floor line and `RibbonCreator`'s
     * preview.
     */
    protected static final double THICKNESS = 0.250;
    protected static final String NAME_FROM = "from";
    protected static final String NAME_TO = "to";

    private Plan plan;
    private VertexProperty from;
    private VertexProperty to;
    private ColorProperty color;
    private Tool mover, selector;
    private List<Element> elements;

    public Ribbon(Plan plan, Vertex first, Vertex last) {
        super(plan.set().model());
        this.plan = plan;
        from = new VertexProperty(plan, NAME_FROM, this, first);
        to = new VertexProperty(plan, NAME_TO, this, last);
        color = new ColorProperty(plan, this, ColorButton.lastGadget());
        elements = new ArrayList<>();
        layer = 57;
        // Calling `update` in each constructor means the bounds and elements exist before the
        // ribbon is first drawn or hit-tested.
        update();
    }

    public Ribbon(Plan plan, Atom atom) {
        super(plan.set().model());
        this.plan = plan;
        // Both ends are read from the same atom and are told apart only by `NAME_FROM` and
        // `NAME_TO`.
        from = new VertexProperty(plan, NAME_FROM, this, atom);
        to = new VertexProperty(plan, NAME_TO, this, atom);
        color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
        elements = new ArrayList<>();
        layer = 57;
        update();
    }

    /**
     * The copy gets new properties bound to itself and its own element list, so editing the copy
     * leaves `rib` unchanged.
     */
    public Ribbon(Ribbon rib) {
        super(rib.model);
        plan = rib.plan;
        from = new VertexProperty(rib.from, this);
        to = new VertexProperty(rib.to, this);
        color = new ColorProperty(rib.color, this);
        elements = new ArrayList<>();
        layer = 57;
        update();
    }

    @Override
    public String name() {
        return "ribbon";
    }

    @Override
    public void rotate(double angle, double height, boolean top) {
        from.rotate(angle, height, top);
        to.rotate(angle, height, top);
        update();
    }

    @Override
    public void update() {
        // The bounds span only the two end points; the strip's thickness is not added.
        bounds = new Bounds(from.value());
        bounds.add(to.value());
        // The list is reused and refilled. Indices 1, 2 and 3 are bit masks for the selector's
        // `drag`: 1 moves `from`, 2 moves `to`, and 3 (both bits) moves the whole line.
        elements.clear();
        elements.add(new Element.Vertex(1, this, from.value(), Element.Vertex.Type.NONE));
        elements.add(new Element.Vertex(2, this, to.value(), Element.Vertex.Type.NONE));
        elements.add(new Element.Line(3, this, new Line(from.value(), to.value())));
    }

    @Override
    public void move(Vertex move, boolean top) {
        // Both ends shift by the same offset, so length and direction stay the same.
        from.modify(new Vertex(from.value(), move));
        to.modify(new Vertex(to.value(), move));
        update();
    }

    @Override
    public void color(int c) {
        // A colour change leaves the geometry alone, so only a repaint is needed and `update` is
        // skipped.
        color.modify(c);
        invalidate();
    }

    @Override
    public int color() {
        return color.value();
    }
    @Override
    public Tool tool(Element e) {
        // Both tools are built once, on the first call, and cached; `e` is not read. `selector` is
        // created here as well because the mover's `click` hands control to it.
        if (mover == null) {
            selector = new Tool() {
                private int index = -1;

                @Override
                public boolean grab(Vertex start, boolean top) {
                    // Grab records the index of this ribbon's element under the pointer. If the
                    // snap lands on another part, `index` becomes -1 and later drags do nothing.
                    // Grab always accepts.
                    Snap snap = model.snap(start, draw, null, Ribbon.this);
                    if (snap.part() == Ribbon.this) index = snap.element().index();
                    else index = -1;
                    return true;
                }

                @Override
                public void drag(Vertex drag) {
                    if (index >= 0) {
                        // Drag deltas arrive in pixels and are turned into meters, with the y sign
                        // flipped. For example, with `index` 3 both bit tests pass and both ends
                        // move by `move`.
                        Vertex move = new Vertex(set.view().meter(drag.x), set.view().meter(-drag.y));
                        // bit 1 moves the start point, bit 2 the end point, the line moves both
                        if ((index & 0x01) > 0)
                            from.modify(new Vertex(from.value(), move));
                        if ((index & 0x02) > 0)
                            to.modify(new Vertex(to.value(), move));
                        update();
                        invalidate();
                    }
                }

                @Override
                public void drop(Vertex drop) {
                    // The ribbon is kept if either end is still inside the field; only when both
                    // are outside is it removed and the tool cleared.
                    if (plan.field().bounds().inner(from.value()) || plan.field().bounds().inner(to.value())) {
                        update();
                        invalidate();
                    } else {
                        model.drop(Ribbon.this);
                        set.tool(null);
                        set.tool().reset();
                    }
                    // Clearing `index` stops a later drag that follows no grab from moving an end.
                    index = -1;
                }

                @Override
                public boolean click(Vertex click, boolean top, boolean alt) {
                    return false;
                }

                @Override
                public void draft(Draw draw) {
                    Ribbon.this.draft(draw);
                }
            };
            mover = new Tool() {
                @Override
                public void drag(Vertex drag) {
                    // The mover shifts the whole ribbon by each pixel delta, converted to meters.
                    Ribbon.this.move(new Vertex(set.view().meter(drag.x), set.view().meter(-drag.y)));
                    invalidate();
                }

                @Override
                public void drop(Vertex drop) {
                    // The ribbon is removed only when both ends are outside the field. The tool is
                    // cleared either way.
                    if (!plan.field().bounds().inner(from.value()) && !plan.field().bounds().inner(to.value()))
                        model.drop(Ribbon.this);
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

    /**
     * `top` picks the draft look. It layers a 3-pixel light contour and a 1-pixel dark line over
     * the meter-wide strip, then puts the length text beside the midpoint.
     */
    private void draw(Draw draw, boolean top, boolean selected) {
        draw.stroke(THICKNESS, Draw.Unit.METER);
        draw.color(color.value());
        draw.line(from.value(), to.value());
        if (top) {
            draw.stroke(3, Draw.Unit.PIXEL); // contour
            draw.color(14737632);
            draw.line(from.value(), to.value());
            draw.stroke(1, Draw.Unit.PIXEL); // line
            draw.color(10485760);
            draw.line(from.value(), to.value());
            draw.font(plan.texts().font());
            Vertex mid = Vertex.middle(from.value(), to.value());
            String label = plan.texts().convert(from.value().distance(to.value()));
            double angle = Vertex.angle(from.value(), to.value());
            // The angle is folded so a direction and its reverse choose the same offset. Example:
            // 2.0 rad minus π gives −1.14, and adding 2π gives 5.14, which reaches the last
            // branch, so the text starts `depth` right of the midpoint. An angle of 0.5 takes the
            // first branch, so the text ends `depth` left of it.
            if (angle>1.5707963267948966 && angle<4.71238898038469) angle -= 3.141592653589793;
            if (angle<0) angle += 6.283185307179586;
            double width = draw.width(label);
            double depth = draw.descent();
            double height = draw.ascent();
            double shiftx;
            double shifty;
            if (angle<1.5707963267948966) {
                shiftx = -width - depth; shifty = 0;
            } else if (angle<3.141592653589793) {
                shiftx = -width - depth; shifty = -height;
            } else if (angle<4.71238898038469) {
                shiftx = depth; shifty = -height;
            } else {
                shiftx = depth; shifty = 0;
            }
            draw.color(top ? 14737632 : 4210752);
            draw.text(label, new Vertex(mid.x + shiftx, mid.y + shifty));
        }

    }

    @Override
    public void draw(Draw draw, int mask, boolean selected) {
        // Normal rendering passes `top=false`, so only the coloured strip is painted; the contour
        // and label come from `draft`.
        draw(draw, false, selected);
    }

    @Override
    public void draft(Draw draw) {
        draw(draw, true, false);
    }

    @Override
    public void build(Model3D model, int mask) {
        // In 3D the ribbon lies flat on the floor, with the same thickness and colour as in 2D.
        model.floor(new Model3D.Line(from.value(), to.value(), color.value(), Ribbon.THICKNESS));
    }

    @Override
    public List<Element> elements() {
        return elements;
    }

    @Override
    public boolean inner(Vertex point) {
        // Interior tests never match, so picking relies on the vertex and line elements.
        return false;
    }

    @Override
    public void save(Atom atom) {
        // The same three properties the atom constructor reads back are written here.
        from.save(atom);
        to.save(atom);
        color.save(atom);
    }

    @Override
    public Sketch copy() {
        return new Ribbon(this);
    }
}
