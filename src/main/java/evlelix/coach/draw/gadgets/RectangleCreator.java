/*
 * Creates rectangles either by dragging out a box or by a single click. grab() stores a start
 * point when the snapped point lies inside the field. drag() then accumulates a raw pointer
 * position and derives the far corner from it, rounding to a grid when alt is held. drop() adds
 * the rectangle only if both sides reached the minimum size and the drop snaps inside the field.
 * click() instead places a fixed-size rectangle centered on the snapped point. Each gesture ends
 * by clearing from and to.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ChoiceTool;
import evlelix.coach.draw.Plan;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Group;

public class RectangleCreator extends ChoiceTool {

  /**
   * Minimum side length in meters; a drag shorter than this on either axis does not set ok.
   */
  private static double LIMIT = 0.25;
  private Plan plan;
  private Group group;
  private Vertex from;
  private Vertex to;
  private Vertex grabber;
  /**
   * Grid step in meters: 1 in metric, else 0.9144, which is one yard.
   */
  private double grid;
  private boolean ok;

  public RectangleCreator(Plan plan, Group group) {
    super(0x0FFFFFFF);
    this.plan = plan;
    this.group = group;
    this.grid = plan.texts().metric() ? 1 : 0.9144;
    ok = false;
  }

  public void cancel() {
    group.release();
    reset();
  }

  public void reset() {
    to = null;
    from = null;
    ok = false;

  }

  public boolean grab(Vertex grabber, boolean rotate) {
    Snap snap = model.snap(grabber, draw, null, null);
    if (plan.field().bounds().inner(snap.point())) {
      this.from = set.view().meter(grabber);
      to = new Vertex(from);
      // grabber keeps the unrounded drag position, so grid rounding never accumulates error over
      // many drag steps.
      this.grabber = new Vertex(from);
    } else {
      this.grabber = null;
      this.to = null;
      this.from = null;
    }
    // Returns true even outside the field; with from null, drag and drop then do nothing.
    return true;
  }

  public void drag(Vertex variation) {
    if (to != null) {
      grabber.x += set.view().meter(variation.x);
      grabber.y -= set.view().meter(variation.y);
      if (plan.alt()) {
        // With grid 1 and from.x 2, a grabber.x of 3.4 gives dx = round(1.4) = 1, so to.x is 3.
        double dx = Math.round((grabber.x - from.x) / grid) * grid;
        double dy = Math.round((grabber.y - from.y) / grid) * grid;
        to.x = from.x + dx;
        to.y = from.y + dy;
      } else {
        to.x = grabber.x;
        to.y = grabber.y;
      }
      ok = Math.abs(from.x - to.x) >= LIMIT && Math.abs(from.y - to.y) >= LIMIT;
      invalidate();
    }
  }

  public void drop(Vertex grabber) {
    if (from != null) {
      Snap snap = model.snap(grabber, draw, null, null);
      if (ok && plan.field().bounds().inner(snap.point())) {
        model.add(plan.last(new Rectangle(plan, from, to)));
        // In series mode the creator stays active for the next rectangle.
        if (!plan.serie()) {
          plan.tool(null);
        }
      }
    }
    to = null;
    from = null;
    ok = false;
    model.invalidate();
  }

  public boolean click(Vertex clicker, boolean drag, boolean rotate) {
    if (drag) {
      Snap snap = model.snap(clicker, draw, null, null);
      if (plan.field().bounds().inner(snap.point())) {
        // The diagonal is player_size × 0.6, centered on the snap point.
        model.add(plan.last(new Rectangle(plan, snap.point(), plan.parameter("player_size") * 0.3 * 2)));
        if (!plan.serie()) {
          plan.tool(null);
        }
        invalidate();
      }
    }
    to = null;
    from = null;
    return true;
  }

  public void draft(Draw draw) {
    if (ok && from != null && to != null) {

      Vertex size = new Vertex(to, from.negative());
      draw.color(0xe0e0e0);
      draw.stroke(3, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
      draw.box(from, size);

      draw.color(0xA00000);
      draw.stroke(1, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
      draw.box(from, size);

      // The label anchor is the corner with the smallest x and largest y, whatever direction the
      // drag went.
      Vertex anchor = new Vertex(from.x < to.x ? from.x : to.x, from.y > to.y ? from.y : to.y);
      Region.drawLength(plan, draw, 0xe0e0e0, null, Math.abs(from.y - to.y), anchor, Math.PI / 2, Region.Align.RIGHT);
      Region.drawLength(plan, draw, 0xe0e0e0, null, Math.abs(from.x - to.x), anchor, 0, Region.Align.LEFT);

    }
  }

}
