/*
 * Places a kick pale: a straight run between two end points, drawn in plan as three parallel lines
 * and built in 3D as 2 m tall panels, each shorter than 0.5 m. update() rebuilds the bounds and a
 * reused element list whose indices 1, 2 and 3 stand for the from point, the to point and the line
 * between them. The selector tool uses those indices as bit masks to decide which ends a drag
 * moves. tool() creates a mover once, which drags the whole pale and passes a click on to the
 * selector; every change to from or to is followed by update().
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

public class KickPale extends Sketch3D {

  // Constants
  protected static final int LINECOLOR = 0x181818;
  /**
   * Line width in meters for the plan stroke and the 3D panels.
   */
  protected static final double THICKNESS = 0.05;
  protected static final double MULTIPLIER = 1.15;
  /**
   * Property names that keep the two end points apart in saved data.
   */
  protected static final String NAME_FROM = "from";
  protected static final String NAME_TO = "to";
  
  // Attributes
  private Plan plan;
  private VertexProperty from;
  private VertexProperty to;
  
  // Circular references
  private Tool mover;
  private Tool selector;
  /**
   * Refilled in place by update(); elements() returns this same list, so holders of it see later
   * updates.
   */
  private List<Element> elements;

  /**
   * Constructor
   *
   * @param plan  Plan
   * @param left  Start point
   * @param right End point
   */
  public KickPale(Plan plan, Vertex left, Vertex right) {
    super(plan.set().model());
    this.plan = plan;
    this.from = new VertexProperty(plan, NAME_FROM, this, left);
    this.to = new VertexProperty(plan, NAME_TO, this, right);
    // The list has to exist before update() fills it.
    this.elements = new ArrayList<>();
    this.layer = 57;
    update();
  }

  /**
   * Constructor
   *
   * @param plan  Plan
   * @param data  Content
   */
  public KickPale(Plan plan, Atom data) {
    super(plan.set().model());
    this.plan = plan;
    this.from = new VertexProperty(plan, NAME_FROM, this, data);
    this.to = new VertexProperty(plan, NAME_TO, this, data);
    this.elements = new ArrayList<>();
    this.layer = 57;
    update();
  }

  /**
   * Copy constructor
   *
   * @param source  Source
   */
  public KickPale(KickPale source) {
    super(source.model);
    this.plan = source.plan;
    this.from = new VertexProperty(source.from, this);
    this.to = new VertexProperty(source.to, this);
    this.elements = new ArrayList<>();
    this.layer = 57;
    update();
  }

  /**
   * Gadget name
   *
   * @return  Gadget name
   */
  @Override
  public String name() {
    return "kickpale";
  }

  /**
   * Rotates both end points around given center
   */
  @Override
  public void rotate(double centerX, double centerY, boolean mirrorY) {
    from.rotate(centerX, centerY, mirrorY);
    to.rotate(centerX, centerY, mirrorY);
    update();
  }

  /**
   * Kick pale update only updates border and elements
   */
  @Override
  public void update() {
    // Bounds span only the two end points.
    bounds = new Bounds(from.value());
    bounds.add(to.value());
    elements.clear();
    // The indices double as drag bit masks: 1 moves from, 2 moves to, and 3, with both bits set,
    // moves the whole line.
    elements.add(new Element.Vertex(1, this, from.value(), Element.Vertex.Type.NONE));
    elements.add(new Element.Vertex(2, this, to.value(), Element.Vertex.Type.NONE));
    elements.add(new Element.Line(3, this, new Line(from.value(), to.value())));
  }

  /**
   * Moves kick pale to direction
   */
  @Override
  public void move(Vertex vector, boolean fade) {
    // Both ends get the same meter offset, so length and direction are kept.
    from.modify(new Vertex(from.value(), vector));
    to.modify(new Vertex(to.value(), vector));
    update();
  }

  /**
   * Creates tools for gadget:
   *
   * Selector tool:
   * grab - picks end point or line under cursor
   * drag - moves picked end points
   * drop - drops gadget if both end points are outside of field
   * Mover tool:
   * drag - moves gadget
   * click - selects
   */
  @Override
  public Tool tool(Element selector) {
    if (mover == null) {
      this.selector = new Tool() {
        private int index = -1;
        @Override
        public boolean grab(Vertex cm, boolean shift) {
          // Snaps the point against the model; only an element of this pale sets index, anything
          // else leaves −1 so drags do nothing, and the grab is accepted either way.
          Snap snap = model.snap(cm, draw, null, KickPale.this);
          if (snap.part() == KickPale.this) index = snap.element().index();
          else index = -1;
          return true;
        }
        @Override
        public void drag(Vertex point) {
          if (index >= 0) {
            // Screen offset to meters, with y negated. For example, grabbing the line (index 3)
            // shifts both ends, while grabbing index 2 only moves the to end.
            Vertex vector = new Vertex(set.view().meter(point.x), set.view().meter(-point.y));
            if ((index & 1) > 0) from.modify(new Vertex(from.value(), vector));
            if ((index & 2) > 0) to.modify(new Vertex(to.value(), vector));
            KickPale.this.update();
            invalidate();
          }
        }
        @Override
        public void drop(Vertex anywhere) {
          // The pale stays while at least one end is inside the field bounds; with both ends
          // outside it is removed and the tool is cleared.
          if (plan.field().bounds().inner(from.value()) || plan.field().bounds().inner(to.value())) {
            KickPale.this.update();
            invalidate();
          } else {
            model.drop(KickPale.this);
            set.tool(null);
            set.tool().reset();
          }
          // Reset so that a drag without a new grab moves nothing.
          index = -1;
        }
        @Override
        public boolean click(Vertex cm, boolean rotate, boolean layers) {
          // The selector refuses clicks.
          return false;
        }
        @Override
        public void draft(Draw draw) {
          KickPale.this.draft(draw);
        }
      };
      this.mover = new Tool() {
        @Override
        public void drag(Vertex device) {
          KickPale.this.move(
              new Vertex(
                  set.view().meter(device.x),
                  set.view().meter(-device.y)));
          invalidate();
        }
        @Override
        public void drop(Vertex device) {
          // Removed only when both ends lie outside the field; the tool is cleared after every
          // drop.
          if (!plan.field().bounds().inner(from.value()) && !plan.field().bounds().inner(to.value())) {
            model.drop(KickPale.this);
          }
          set.tool(null);
        }
        @Override
        public boolean click(Vertex point, boolean left, boolean control) {
          ((Selector) set.selector()).select(element.part(), KickPale.this.selector);
          return true;
        }
      };
    }
    return mover;
  }

  /**
   * Paints kick pale drawing
   *
   * @param draw    Drawing canvas
   * @param draft   Draft/not draft
   * @param marked  Marked/not marked
   */
  private void draw(Draw draw, boolean draft, boolean marked) {
    // The unit normal of the from-to direction is scaled to 0.10 m, so the outer lines sit 0.10 m
    // either side of the centre line.
    Vertex extend1 = new Vertex(new Vertex(to.value(), from.value().negative()).unit().normal(), 0.10);
    Vertex normal = extend1.negative();
    // The draft draws the three lines twice, wide light strokes first and then thin dark red ones
    // on top; the normal drawing uses a single 0.05 m round stroke.
    if (draft) {
      // Area indicator
      draw.stroke(3.0, Draw.Unit.PIXEL);
      draw.color(0xE0E0E0);
      draw.line(new Vertex(from.value(), extend1), new Vertex(to.value(), extend1));
      draw.line(from.value(), to.value());
      draw.line(new Vertex(from.value(), normal), new Vertex(to.value(), normal));
      // Profile
      draw.stroke(1.0, Draw.Unit.PIXEL);
      draw.color(0xA00000);
    } else {
      draw.color(LINECOLOR);
      draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.ROUND, 2.0);
    }
    draw.line(new Vertex(from.value(), extend1), new Vertex(to.value(), extend1));
    draw.line(from.value(), to.value());
    draw.line(new Vertex(from.value(), normal), new Vertex(to.value(), normal));
    if (draft) {
      // Dimension text
      draw.font(plan.texts().font());
      final Vertex middle = Vertex.middle(from.value(), to.value());
      // The pale's length is turned into display text by the plan's texts.
      String viewText = plan.texts().convert(from.value().distance(to.value()));
      double angle = Vertex.angle(from.value(), to.value());
      // Directions in the left half are turned by π and negatives are wrapped by 2π, so opposite
      // directions such as 0.3 and 0.3+π pick the same offset branch below.
      if (angle > Math.PI / 2 && angle < Math.PI * 1.5) angle -= Math.PI;
      if (angle < 0) angle += Math.PI * 2;
      final double width = draw.width(viewText);
      final double descent = draw.descent();
      final double ascent = draw.ascent();
      double deltaX, deltaY;
      // Offsets put the text beside the midpoint. For example, angle 0.3 takes the first branch,
      // placing the text its width plus descent to the left of the middle at the same y.
      if (angle < Math.PI / 2) {
        // down,right -> left, up
        deltaX = - width - descent;
        deltaY = 0;
      } else if (angle < Math.PI) {
        // up,right -> left, down
        deltaX = - width - descent;
        deltaY = - ascent;
      } else if (angle < Math.PI * 1.5) {
        // up,left -> right, down
        deltaX = descent; deltaY = - ascent;
      } else {
        // down,left -> right, up
        deltaX = descent; deltaY = 0;
      }
      draw.color(draft ? 0xE0E0E0 : 0x404040);
      draw.text(viewText, new Vertex(middle.x + deltaX, middle.y + deltaY));
    }
  }

  /**
   * Drawing gadget
   */
  @Override
  public void draw(Draw draw, int quality, boolean marked) {
    draw(draw, false, marked);
  }
  
  /**
   * Draft drawing
   */
  @Override
  public void draft(Draw draw) {
    draw(draw, true, false);
  }

  /**
   * Builds pale segments for 3D model
   */
  @Override
  public void build(Model3D model3D, int quality) {
    final double distance = from.value().distance(to.value());
    // Panel count is floor(length/0.5)+1, so each panel is shorter than 0.5 m; for example, 2.3 m
    // gives floor(4.6)+1 = 5 panels of 0.46 m.
    final int count = (int) Math.floor(distance / 0.5) + 1;
    final Vertex step = new Vertex(new Vertex(to.value(), from.value().negative()).unit(), distance / count);
    Vertex tail = new Vertex(from.value());
    // Top corners sit 2.0 m above their ground points.
    Vertex head = new Vertex(tail.x, tail.y, 2.0);
    for (int index = 0; index < count; index++) {
      Vertex nextTail = new Vertex(tail, step);
      Vertex nextHead = new Vertex(nextTail.x, nextTail.y, 2.0);
      // Each panel is a path through its ground point, its top, the next top and the next ground
      // point.
      model3D.item(
          new Model3D.Path(
              new Vertex[] {tail, head, nextHead, nextTail},
              0x803800,
              THICKNESS,
              0xC45F00,
              true));
      // The next panel starts where this one ended, so the panels join end to end.
      tail = nextTail;
      head = nextHead;
    }
  }

  /**
   * Elements: from and to nodes and line
   */
  @Override
  public List<Element> elements() {
    return elements;
  }
  
  /**
   * Kick pales does not have snappable inside of it
   */
  @Override
  public boolean inner(Vertex anywhere) {
    return false;
  }

  /**
   * Saves kick pale to ATOM structure
   */
  @Override
  public void save(Atom atom) {
    // Each end point writes itself under its own property name.
    from.save(atom);
    to.save(atom);
  }

  /**
   * Copies kick pale to new gadget
   */
  @Override
  public Sketch copy() {
    return new KickPale(this);
  }
}
