/*
 * Places a hurdle gadget on a plan. Its origin point, a raw angle that is snapped to 22.5 degrees,
 * a colour, a height in millimetres and an optional height label are each held in properties tied
 * to the plan. update() turns the origin and angle into the two bar ends and the bounds, and
 * paint, draw and build all read those ends, so every change to origin or angle is followed by
 * update(). tool() creates a mover tool once, which drags the whole gadget and hands a click on to
 * a selector tool; the selector drags, rotates on a click near the origin, and removes the gadget
 * when it is dropped off the field.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.BoolProperty;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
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

/**
 * BASEROTATION, a quarter turn, links the stored angle to the drawn shape: the bar runs along
 * angle()+π and the feet along angle()+π/2, and a rotate click subtracts it so that the front of
 * the feet faces the clicked point.
 */
public class Hurdle extends Sketch3D {

  // Constants
  private static final double BASEROTATION = Math.PI / 2;
  /**
   * Radius in meters around the origin within which grab and click react; it is also the radius of
   * the drawn touch circle and of the circle element.
   */
  private static final double TOUCHRADIUS = 0.5;
  /**
   * Half the bar length in meters: the bar ends lie this far either side of the origin, so the bar
   * is 0.6 m long, and the label is shifted this far in y from the origin.
   */
  private static final double HALFWIDTH = 0.3;
  /**
   * Foot lengths in meters in front of and behind the bar line; one foot spans FRONT+TAIL = 0.3 m.
   */
  private static final double FRONT = 0.1;
  private static final double TAIL = 0.2;
  /**
   * Width in meters of feet and uprights; the striped bar uses the thicker BARTHICKNESS.
   */
  private static final double LINETHICKNESS = 0.05;
  private static final double BARTHICKNESS = 0.08;
  private static final String PN_TITLE = "title";

  // Attributes
  private Plan plan;
  /**
   * Bar centre in meters: the reference for touch tests, for the label position and for rotation.
   */
  private VertexProperty origin;
  private ColorProperty color;
  /**
   * Kept raw; angle() rounds it before any geometry uses it, and a NaN value blocks rotate clicks.
   */
  private DoubleProperty.Angle angle;
  private BoolProperty title;
  /**
   * Bar ends derived by update(); they are only valid after it has run.
   */
  private Vertex left;
  private Vertex right;
  /**
   * Height in millimetres; only the label and the 3D build read it.
   */
  private IntegerProperty.Height height;
  /**
   * Unit flag copied from the plan texts in update(), so draw() labels in the units in force at
   * the last update.
   */
  private boolean metric;

  // Tools, built lazily
  private Tool mover;
  private Tool selector;

  /**
   * Constructor by plan and vertex
   * 
   * @param plan    Plan
   * @param vertex  Vertex (meters)
   */
  public Hurdle(Plan plan, Vertex vertex) {
    super(plan.set().model());
    this.plan = plan;
    this.origin = new VertexProperty(plan, this, vertex);
    this.color = new ColorProperty(plan, this, ColorButton.lastGadget());
    this.angle = new DoubleProperty.Angle(plan, this, 0.0);
    this.title = new BoolProperty(plan, PN_TITLE, this, false);
    // Default 450 mm, the same starting value the panel's height knob uses.
    this.height = new IntegerProperty.Height(plan, this, 450);
    this.layer = 57;
    // Must come last: it needs origin and angle set and fills left, right and bounds, which
    // drawing and building rely on.
    update();
  }

  /**
   * Constructor for loading
   * 
   * @param plan  Plan
   * @param atom  Atom
   */
  public Hurdle(Plan plan, Atom atom) {
    super(plan.set().model());
    this.plan = plan;
    // Each property takes its saved value from the atom written by save(); the trailing arguments
    // are the defaults passed to it.
    this.origin = new VertexProperty(plan, this, atom);
    this.color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
    this.angle = new DoubleProperty.Angle(plan, this, atom, 0.0);
    this.height = new IntegerProperty.Height(plan, this, atom, 450);
    this.title = new BoolProperty(plan, PN_TITLE, this, atom, false);
    this.layer = 57;
    update();
  }

  /**
   * Copy constructor
   * 
   * @param from  Original
   */
  public Hurdle(Hurdle from) {
    // Properties are copied and bound to the new owner; the tools stay null, so the copy builds
    // tools that refer to itself.
    super(from.model);
    this.plan = from.plan;
    this.origin = new VertexProperty(from.origin, this);
    this.color = new ColorProperty(from.color, this);
    this.angle = new DoubleProperty.Angle(from.angle, this);
    this.title = new BoolProperty(from.title, this);
    this.height = new IntegerProperty.Height(from.height, this);
    this.layer = 57;
    update();
  }

  /**
   * Rotates hurdle object
   * 
   * @params    Center and mirroring
   */
  @Override
  public void rotate(double centerX, double centerY, boolean mirror) {
    // The origin turns around the centre, the angle follows (mirrored on request), then update()
    // re-derives the bar ends.
    origin.rotate(centerX, centerY, mirror);
    angle.rotate(mirror);
    update();
  }

  /**
   * Rotation angle rounded to 22.5 degrees
   * 
   * @return  Rotation angle
   */
  public double angle() {
    // Snaps to multiples of π/8. For example, 0.5 rad gives 8·0.5/π ≈ 1.27, which rounds to 1, so
    // the result is π/8 ≈ 0.393 rad; a NaN angle rounds to 0.
    return Math.PI * Math.round(8 * angle.value() / Math.PI) / 8;
  }

  /**
   * Name of gadget
   * 
   * @return  Name of gadget
   */
  @Override
  public String name() {
    return "hurdle";
  }

  @Override
  public void move(Vertex direction, boolean layout) {
    // direction is a meter offset added to the origin; the angle is left as it is.
    origin.modify(new Vertex(origin.value(), direction));
    update();
  }

  /**
   * Builds tool to manipulate gadget
   *
   * @param selector  Selected element
   *                  Selector tool:
   *                  grab - starts dragging when touched near origin
   *                  drag - moves gadget
   *                  drop - drops gadget if outside of field
   *                  click - rotates gadget
   *                  Mover tool:
   *                  click - selects gadget
   */
  @Override
  public Tool tool(Element selector) {
    // Tools are built once; the mover is the entry tool returned here, and the selector is reached
    // only through the mover's click.
    if (mover == null) {
      this.selector = new Tool() {
        private Vertex last;
        @Override
        public boolean grab(Vertex screen, boolean layout) {
          // The screen point is converted to meters to compare with TOUCHRADIUS; a miss refuses
          // the grab.
          Vertex meter = plan.set().view().meter(screen);
          if (origin.value().distance(meter) > TOUCHRADIUS) return false;
          last = new Vertex(screen);
          return true;
        }
        @Override
        public void drag(Vertex screen) {
          last = new Vertex(last, screen);
          // The argument is a screen offset: x and y are converted to meters, with y negated to
          // turn screen direction into plan direction.
          Hurdle.this.move(
              new Vertex(
                set.view().meter(screen.x),
                set.view().meter(-screen.y)));
          invalidate();
        }
        @Override
        public void drop(Vertex screen) {
          // A drop with the origin outside the field bounds removes the gadget and clears the
          // active tool.
          if (!plan.field().bounds().inner(origin.value())) {
            model.drop(Hurdle.this);
            set.tool(null);
            set.tool().reset();
          }
          last = null;
        }
        @Override
        public boolean click(Vertex screen, boolean rotate, boolean layout) {
          Vertex meter = plan.set().view().meter(screen);
          if (origin.value().distance(meter) > TOUCHRADIUS) return false;
          // Only a rotate click changes the angle, to the direction from origin to click minus a
          // quarter turn. For example, a click in direction 0 stores −π/2; update() then lays the
          // bar along y, and paint points the feet's front in direction 0.
          if (rotate) {
            if (!Double.isNaN(angle.value())) {
              angle.modify(Vertex.angle(origin.value(), meter) - BASEROTATION);
            }
          }
          // Runs for plain clicks too, so the bar ends are rebuilt either way.
          Hurdle.this.update();
          invalidate();
          return true;
        }
        @Override
        public void draft(Draw draw) {
          Hurdle.this.draft(draw);
        }
      };
      mover = new Tool() {
        @Override
        public void drag(Vertex screen) {
          Hurdle.this.move(
              new Vertex(
                set.view().meter(screen.x),
                set.view().meter(-screen.y)));
          invalidate();
        }
        @Override
        public void drop(Vertex screen) {
          // Unlike the selector, the mover clears the tool after every drop, first removing the
          // gadget if its origin left the field.
          if (!plan.field().bounds().inner(origin.value())) {
            model.drop(Hurdle.this);
          }
          set.tool(null);
        }
        @Override
        public boolean click(Vertex screen, boolean rotate, boolean layout) {
          ((Selector) set.selector()).select(element.part(), Hurdle.this.selector);
          return true;
        }
      };
    }
    return mover;
  }

  /**
   * Color
   * 
   * @return  RGB color
   */
  @Override
  public int color() {
    return color.value();
  }

  /**
   * Sets color
   * 
   * @param rgb RGB color
   */
  @Override
  public void color(int rgb) {
    color.modify(rgb);
    // Colour does not affect geometry, so a repaint is enough and no update() is needed.
    invalidate();
  }

  /**
   * Hurdle height (mm)
   * 
   * @return  Height (mm)
   */
  public int height() {
    return height.value();
  }

  /**
   * Sets hurdle height (mm)
   * 
   * @param value  Height (mm)
   */
  public void height(int value) {
    // Height is read at draw and build time and does not change the bar ends, so update() is not
    // called.
    height.modify(value);
  }
  
  /**
   * Sets title visible (or not)
   * 
   * @param visible    Title visible (or not)
   */
  public void title(boolean visible) {
    title.modify(visible);
  }

  /**
   * Title visible (or not)
   * 
   * @return   Title visible (or not)
   */
  public boolean title() {
    return title.value();
  }

  /**
   * Updates/repaints gadget on plan
   */
  @Override
  public void update() {
    metric = plan.texts().metric();
    // The bar direction is angle()+π. For example, angle() 0 gives extend1 ≈ (−0.3, 0), so left
    // lies 0.3 m towards −x of the origin and right 0.3 m towards +x.
    double angle = angle() + BASEROTATION + BASEROTATION;
    Vertex extend1 = new Vertex(
        Math.cos(angle) * HALFWIDTH,
        Math.sin(angle) * HALFWIDTH);
    left = new Vertex(origin.value(), extend1);
    right = new Vertex(origin.value(), extend1.negative());
    // Bounds cover only the two bar ends, not the feet or the touch circle.
    bounds = new Bounds();
    bounds.add(left);
    bounds.add(right);
  }
  
  /**
   * Paints hurdle
   *
   * @param draw  Drawing canvas
   */
  private void paint(Draw draw) {
    // Feet run perpendicular to the bar through each end, reaching FRONT along angle()+π/2 and
    // TAIL against it.
    final double angle = angle() + BASEROTATION;
    Vertex extend1 = new Vertex(
        Math.cos(angle) * FRONT,
        Math.sin(angle) * FRONT);
    Vertex frontLeft = new Vertex(left, extend1);
    Vertex frontRight = new Vertex(right, extend1);
    Vertex extend2 = new Vertex(
        - Math.cos(angle) * TAIL,
        - Math.sin(angle) * TAIL);
    Vertex tailLeft = new Vertex(left, extend2);
    Vertex tailRight = new Vertex(right, extend2);
    // Three strokes: the bar, then one foot at each end.
    draw.line(left, right);
    draw.line(frontLeft, tailLeft);
    draw.line(frontRight, tailRight);
  }

  @Override
  public void draw(Draw draw, int quality, boolean selected) {
    draw.color(color.value(selected));
    // Width in meters, so the lines scale with the view.
    draw.stroke(LINETHICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
    paint(draw);
    if (title.value()) {
      draw.color(0x404040);
      draw.font(plan.texts().font());
      String name;
      if (metric) {
        // The metric label truncates to whole centimetres, so 450 mm and 455 mm both show 45 cm;
        // the imperial label rounds to inches, so 450/25.4 ≈ 17.7 shows 18 with an inch mark.
        name = Integer.toString(height.value() / 10) + " cm";
      } else {
        name = Long.toString(Math.round(height.value() / 25.4)) + '"';
      }
      // The text is centred on the origin x by its measured width and offset in y by HALFWIDTH
      // plus the font descent.
      draw.text(name, origin.value().x - draw.width(name) / 2, origin.value().y + HALFWIDTH + draw.descent());
    }
  }

  @Override
  public void draft(Draw draw) {
    // Touch area
    draw.solid(0x40FFFFFF);
    // Translucent fill over the touch area, then a wide light ring and a thin dark red ring over
    // the same circle.
    draw.circle(origin.value(), TOUCHRADIUS);
    draw.stroke(3.0, Draw.Unit.PIXEL);
    draw.color(0xE0E0E0);
    draw.circle(origin.value(), TOUCHRADIUS);
    // Paint profile
    draw.stroke(1.0, Draw.Unit.PIXEL);
    draw.color(0xA00000);
    draw.circle(origin.value(), TOUCHRADIUS);
  }

  /**
   * Builds 3D model of gadget
   * 
   * @param model3D Model
   * @param quality Quality
   */
  @Override
  public void build(Model3D model3D, int quality) {
    // The property chooses the colour according to the model's blanco setting.
    final int color = this.color.value(model3D.blanco());
    final double angle = angle() + BASEROTATION;
    Vertex extend1 = new Vertex(Math.cos(angle) * FRONT, Math.sin(angle) * FRONT);
    Vertex frontLeft = new Vertex(left, extend1);
    Vertex frontRight = new Vertex(right, extend1);
    Vertex extend2 = new Vertex(- Math.cos(angle) * TAIL, - Math.sin(angle) * TAIL);
    Vertex tailLeft = new Vertex(left, extend2);
    Vertex tailRight = new Vertex(right, extend2);
    // Lower base
    model3D.floor(new Model3D.Line(tailLeft, frontLeft, color, LINETHICKNESS));
    model3D.floor(new Model3D.Line(tailRight, frontRight, color, LINETHICKNESS));
    // Upright
    Vertex height = new Vertex(0.0, 0.0, this.height.value() / 1000.0);
    Vertex extend3 = new Vertex(left, height);
    Vertex extend4 = new Vertex(right, height);
    // Each upright runs from its raised bar end down to the front end of its foot.
    model3D.item(new Model3D.Line(extend3, frontLeft, color, LINETHICKNESS));
    model3D.item(new Model3D.Line(extend4, frontRight, color, LINETHICKNESS));
    // Bars
    Vertex previous = extend3;
    // Five segments from extend3 to extend4 at fractions 0.2 to 1.0 of the way; odd segments are
    // dark and even ones light, which gives a striped bar of three dark and two light parts.
    for (int index = 1; index <= 5; index++) {
      Vertex next = Vertex.middle(extend3, extend4, 0.2 * index);
      model3D.item(
        new Model3D.Line(
          previous,
          next,
          index % 2 == 1 ? 0x181818 : 0xE0E0E0,
          BARTHICKNESS,
          Canvas.Style.BUTT));
      previous = next;
    }
  }

  @Override
  public List<Element> elements() {
    // Builds a new list on each call: a gizmo at the origin and the touch circle, both with index
    // 0.
    List<Element> elements = new ArrayList<Element>();
    // Origin
    elements.add(
        new Element.Vertex(
          0,
          this,
          origin.value(),
          Element.Vertex.Type.GIZMO));
    // Circle area
    elements.add(
        new Element.Circle(
          0,
          this,
          origin.value(),
          TOUCHRADIUS));
    return elements;
  }
  
  /**
   * Hurdles cannot be snapped
   * 
   * @return  False (for not to snap)
   */
  @Override
  public boolean inner(Vertex anywhere) {
    // Never reports a point as inside the hurdle.
    return false;
  }

  /**
   * Saves gadget to atom structure
   * 
   * @param atom  Atom structure
   */
  @Override
  public void save(Atom atom) {
    // The name entry matches name(); each property then writes its own entry.
    atom.set("name", "hurdle");
    origin.save(atom);
    color.save(atom);
    angle.save(atom);
    title.save(atom);
    height.save(atom);
  }

  /**
   * Copies hurdle to new gadget
   */
  @Override
  public Sketch copy() {
    return new Hurdle(this);
  }
}
