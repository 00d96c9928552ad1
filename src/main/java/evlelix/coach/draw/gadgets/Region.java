/*
 * Shared base for area sketches on the plan. It holds the plan, a list of snap elements that
 * subclasses fill, and color and title properties. Its three constructors mirror the subclass
 * cases of a new shape, one loaded from an Atom, and a copy. drawLength renders a length label
 * converted by the plan's text settings and offset by an alignment. Subclasses supply bouys() and
 * vertices().
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public abstract class Region extends Sketch3D {

  private static final String PN_TITLE = "title";

  /**
   * Stroke width in meters, used for outlines and for the 3D floor path.
   */
  protected double THICKNESS = 0.06;
  protected Plan plan;
  protected List<Element> elements;
  protected ColorProperty color;
  protected BoolProperty title;

  public Region(Plan plan) {
    super(plan.set().model());
    this.plan = plan;
    this.elements = new ArrayList<>();
    color = new ColorProperty(plan, this, ColorButton.lastFrame());
    title = new BoolProperty(plan, PN_TITLE, this, false);
  }

  public Region(Plan plan, Atom atom) {
    super(plan.set().model());
    this.plan = plan;
    this.elements = new ArrayList<>();
    color = new ColorProperty(plan, this, atom, ColorButton.lastFrame());
    title = new BoolProperty(plan, PN_TITLE, this, atom, false);
  }

  public Region(Region sketch) {
    super(sketch.model);
    this.plan = sketch.plan;
    // A copy starts with its own empty element list rather than sharing the source's.
    this.elements = new ArrayList<>();
    color = new ColorProperty(sketch.color, this);
    title = new BoolProperty(sketch.title, this);
  }

  public List<Element> elements() {
    return elements;
  }

  /**
   * By default no point is inside a region.
   */
  public boolean inner(Vertex point) {
    return false;
  }

  public abstract boolean bouys();

  public abstract Vertex[] vertices();

  public void save(Atom atom) {
    color.save(atom);
    title.save(atom);
  }

  public void color(int color) {
    this.color.modify(color);
  }

  public int color() {
    return color.value();
  }

  public void title(boolean flag) {
    title.modify(flag);
  }

  public boolean title() {
    return title.value();
  }

  protected void drawLength(Draw draw, String prefix, double length, Vertex anchor, double rotation, Align align, boolean selected) {
    drawLength(plan, draw, color.value(selected), prefix, length, anchor, rotation, align);
  }

  protected void drawLength(Draw draw, String prefix, double length, Vertex anchor, double rotation, Align align, int color) {
    drawLength(plan, draw, color, prefix, length, anchor, rotation, align);
  }

  protected static void drawLength(Plan plan, Draw draw, int color, String prefix, double length, Vertex anchor, double rotation, Align align) {
    draw.color(color);
    // The stroke width scales with the plan's text size.
    draw.stroke(0.05 * plan.texts().size(), Draw.Unit.METER, Canvas.Style.SQUARE, 2);
    String text = plan.texts().convert(length);
    if (prefix != null && prefix.length() > 0) {
      text = prefix + text;
    }
    draw.font(plan.texts().font());
    double right = 0;
    double down = draw.descent();
    // right is how far the text start moves back along the rotated baseline. For rotation 0,
    // RIGHT, width 40 and ascent 10, right is 45, so the text ends 5 units before the anchor.
    // CENTER centers the text on the anchor, and LEFT starts it half an ascent past the anchor.
    switch (align) {
      case CENTER:
        right = draw.width(text) / 2;
        break;
      case LEFT:
        right = -draw.ascent() / 2;
        break;
      case RIGHT:
        right = draw.width(text) + draw.ascent() / 2;
        break;
    }
    // shift the text along the rotated axes by the alignment offset and the descent
    draw.text(text, new Vertex(anchor.x - right * Math.cos(rotation) - down * Math.sin(rotation),
        anchor.y - right * Math.sin(rotation) + down * Math.cos(rotation)), rotation);
  }

  protected enum Align {CENTER, LEFT, RIGHT}
}
