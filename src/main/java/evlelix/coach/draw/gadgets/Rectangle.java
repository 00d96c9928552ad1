/*
 * A rectangular area on the plan whose corner geometry lives in a RectangleProperty. update()
 * copies those corners into a bounds box and a list of snap elements. The constructors that take
 * corners or a center and diagonal call update() at once; the Atom and copy constructors do not
 * call it themselves. tool() lazily builds two tools that share the corner state: mover drags the
 * whole shape and, on click, hands selection to selector, which reshapes the rectangle by the
 * corner or edge that a grab snapped to. draw() renders the filled shape, draft() the editing
 * outline, and build() sends the same corners to the 3D model.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.property.RectangleProperty;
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

public class Rectangle extends Region {

  private RectangleProperty rect;
  private Tool mover;
  private Tool selector;

  public Rectangle(Plan plan, Vertex lefttop, Vertex rightbottom) {
    super(plan);
    layer = 6;
    rect = new RectangleProperty(plan, this, lefttop, rightbottom);
    // The bounds and elements must exist right away so that snapping and hit tests work on the new
    // shape.
    update();
  }

  public Rectangle(Plan plan, Vertex center, double diagonal) {
    super(plan);
    layer = 6;
    rect = new RectangleProperty(plan, this, center, diagonal);
    update();
  }

  public Rectangle(Plan plan, Atom atom) {
    super(plan, atom);
    layer = 6;
    // No update() here, so elements stay as Region left them until update() runs.
    rect = new RectangleProperty(plan, this, atom);
  }

  public Rectangle(Rectangle sketch) {
    super(sketch);
    layer = 6;
    rect = new RectangleProperty(sketch.rect, this);
  }

  public String name() {
    return "rectangle";
  }

  public RectangleProperty rectangle() {
    return rect;
  }

  /**
   * Reported to RegionPanel.load(), which shows the bouy button only when this is true.
   */
  public boolean bouys() {
    return true;
  }

  public Vertex[] vertices() {
    return rect.corners();
  }

  public void rotate(double angle, double radius, boolean rotate) {
    rect.rotate(angle, radius, rotate);
    update();
  }

  /**
   * Indices given to elements matter: selector's grab reads the snapped element's index to pick
   * which corner or edge to reshape. A polygon snap (index 0) is neither a vertex nor a line, so
   * drag moves the whole shape.
   */
  public void update() {
    Vertex[] corner = rect.corners();
    bounds = new Bounds(corner);
    elements.clear();
    // n is the corner after i, wrapping to 0: the pairs are (0,1), (1,2), (2,3), (3,0), so edge 3
    // closes the loop back to corner 0.
    for (int i = 0, n = 1, m = 4; i < m; i++, n = i + 1 < m ? i + 1 : 0) {
      elements.add(new Element.Vertex(i, this, corner[i], Element.Vertex.Type.NONE));
      elements.add(new Element.Line(i, this, new Line(corner[i], corner[n])));
    }
    elements.add(new Element.Polygon(0, this, new evlelix.core.geometry.Polygon(corner)));
  }

  public void move(Vertex offset, boolean all) {
    rect.move(offset);
    update();
  }

  /**
   * Both tools are created on the first call only and then reused; the mover is always the tool
   * returned.
   */
  public Tool tool(Element element) {
    if (mover == null) {
      selector = new Tool() {
        private int index = -1;
        private boolean point;
        private boolean line;

        public boolean grab(Vertex grabber, boolean rotate) {
          Snap snap = model.snap(grabber, draw, null, Rectangle.this);
          // Called whether or not the snap hits this rectangle, before the hit is checked.
          rect.grab();
          // A grab counts only when the snap lands on this rectangle; otherwise index keeps its
          // previous value.
          if (snap.part() == Rectangle.this) {
            index = snap.element().index();
            point = snap.element() instanceof Element.Vertex;
            line = snap.element() instanceof Element.Line;
            return true;
          }
          return false;
        }

        public void drag(Vertex variation) {
          // The screen delta is converted to meters with y negated, the same sign convention the
          // move branch uses below.
          double x = plan.set().view().meter(variation.x);
          double y = -plan.set().view().meter(variation.y);
          // index is -1 after a drop, so a drag that follows without a successful grab only
          // redraws.
          if (index >= 0) {
            if (point) {
              rect.corner(x, y, index, plan.alt());
            }
            if (line) {
              rect.edge(x, y, index, plan.alt());
            }
            if (!point && !line) {
              move(new Vertex(set.view().meter(variation.x), set.view().meter(-variation.y)));
              invalidate();
            }
          }
          update();
          invalidate();
        }

        public void drop(Vertex grabber) {
          // The rectangle is removed from the model when both diagonal corners 0 and 2 end up
          // outside the field bounds; then the tool is cleared and reset.
          if (!plan.field().bounds().inner(rect.corners()[0]) && !plan.field().bounds().inner(rect.corners()[2])) {
            model.drop(Rectangle.this);
            set.tool(null);
            set.tool().reset();
          }
          index = -1;
        }

        public boolean click(Vertex clicker, boolean drag, boolean rotate) {
          // bounds are in meters, so the screen click is converted before the test; only a
          // drag-click inside bounds is claimed.
          if (bounds.inner(plan.set().view().meter(clicker))) {
            if (!drag) {
              return false;
            }
            return true;
          }
          return false;
        }

        public void draft(Draw draw) {
          Rectangle.this.draft(draw);
        }
      };

      mover = new Tool() {

        public void drag(Vertex variation) {
          move(new Vertex(set.view().meter(variation.x), set.view().meter(-variation.y)));
          invalidate();
        }

        public void drop(Vertex grabber) {
          // Same off-field removal test as the selector, but the mover always clears the current
          // tool after a drop.
          if (!plan.field().bounds().inner(rect.corners()[0]) && !plan.field().bounds().inner(rect.corners()[2])) {
            model.drop(Rectangle.this);
          }
          set.tool(null);
        }

        public boolean click(Vertex clicker, boolean drag, boolean rotate) {
          ((Selector) set.selector()).select(element.part(), selector);
          return true;
        }

      };
    }
    return mover;
  }

  public void draw(Draw draw, int layer, boolean handle) {
    Vertex[] corner = rect.corners();

    draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1);
    // The box is drawn from corner 0 with the diagonal to corner 2 as its size.
    Vertex size = new Vertex(corner[2], corner[0].negative());
    // The fill uses the frame color with its high byte set to 0x30; the outline then reuses the
    // plain color.
    draw.solid(0x30000000 | color.value(handle));
    draw.box(corner[0], size);
    draw.color(color.value(handle));
    draw.box(corner[0], size);

    // Side lengths, anchored at lefttop: the 2–3 side label is rotated a quarter turn, and the 0–3
    // side label is horizontal.
    if (title.value()) {
      drawLength(draw, null, corner[2].distance(corner[3]), rect.lefttop(), Math.PI / 2, Region.Align.RIGHT,
          handle);
      drawLength(draw, null, corner[0].distance(corner[3]), rect.lefttop(), 0, Region.Align.LEFT,
          handle);
    }

  }

  public void draft(Draw draw) {
    Vertex[] corner = rect.corners();

    Vertex size = new Vertex(corner[2], corner[0].negative());
    draw.color(0xE0E0E0);
    draw.stroke(3, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
    draw.box(corner[0], size);

    draw.color(0xA00000);
    draw.stroke(1, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
    draw.box(corner[0], size);
    draw.cross(Vertex.middle(corner[0], corner[2]));

    // The inverse of draw(): labels show here while editing only when the title flag is off, so
    // lengths stay visible either way.
    if (!title.value()) {
      drawLength(draw, null, corner[2].distance(corner[3]), rect.lefttop(), Math.PI / 2, Region.Align.RIGHT,
          0xA00000);
      drawLength(draw, null, corner[0].distance(corner[3]), rect.lefttop(), 0, Region.Align.LEFT,
          0xA00000);
    }

  }

  public void save(Atom atom) {
    super.save(atom);
    rect.save(atom);
    // layer is written alongside the property data; the Atom constructor leaves layer at 6.
    atom.set("layer", layer);
  }

  public Sketch copy() {
    return new Rectangle(this);
  }

  public void build(Model3D model3d, int i) {
    // model3d.blanco() is passed as the selection flag for the color, and the floor path uses the
    // same 0x30 high-byte fill as draw().
    int color = this.color.value(model3d.blanco());
    model3d.floor(new Model3D.Path(rect.corners(), color, THICKNESS, 0x30000000 | color, true));
  }
}
