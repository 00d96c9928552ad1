/*
 * A square floor gadget: an outer frame joined corner to corner to a smaller inner square, which
 * is filled with the gadget colour and can carry a height label. Origin, colour, angle, title flag
 * and height live in property objects. update() turns origin and the snapped angle into the frame
 * and inner corner arrays and the bounds. draw, build and the label all read those cached arrays,
 * so every change to origin or angle must be followed by update(). tool() lazily builds a mover
 * that a click hands over to a selector tool, which grabs, drags, turns or drops the gadget.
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

public class StepBox extends Sketch3D {
	/**
	 * Grab radius in meters around the origin, used for hit tests, the draft circles and the
	 * element circle.
	 */
	private static final double TOUCHRADIUS = 0.5;
	
	/**
	 * Distance in meters from the origin to each frame corner.
	 */
	private static final double RADIUS = 0.3;
	private static final double LINETHICKNESS = 0.01;
	protected static final int LINECOLOR = 0x181818;
	private static final String PN_TITLE = "title";
	
	private Plan				plan;
	private VertexProperty		origin;
	private IntegerProperty.Height	height;
	private ColorProperty		color;
	private DoubleProperty.Angle	angle;
	private BoolProperty		title;

	/**
	 * Four corner points rebuilt by update(), so the arrays must hold exactly four entries;
	 * frame[i] and inner[i] lie on the same ray from the origin.
	 */
	private Vertex[]			frame;
	private Vertex[]			inner;

	/**
	 * Cached by update() from the plan texts and read by draw to choose centimeters or inches for
	 * the label.
	 */
	private boolean				metric;

	/**
	 * Creates a gadget at a given point with defaults: last gadget colour, angle 0, no title and
	 * height 450 mm.
	 */
	public StepBox(Plan plan, Vertex origin) {
		super(plan.set().model());
		this.plan=plan;
		this.origin=new VertexProperty(plan,this,origin);
		this.color=new ColorProperty(plan,this,ColorButton.lastGadget());
		this.angle=new DoubleProperty.Angle(plan,this,0.0);
		this.title=new BoolProperty(plan,PN_TITLE,this,false);
		this.height=new IntegerProperty.Height(plan,this,450);
		this.layer=57;
		update();
	}
	/**
	 * Reads each property from a saved atom, passing the same fallback values as the point
	 * constructor.
	 */
	public StepBox(Plan plan, Atom source) {
		super(plan.set().model());
		this.plan=plan;
		this.origin=new VertexProperty(plan,this,source);
		this.color=new ColorProperty(plan,this,source,ColorButton.lastGadget());
		this.angle=new DoubleProperty.Angle(plan,this,source,0.0);
		this.height=new IntegerProperty.Height(plan,this,source,450);
		this.title=new BoolProperty(plan,PN_TITLE,this,source,false);
		this.layer=57;
		update();
	}

	/**
	 * Each property is copied through its own copy constructor bound to the new sketch, and
	 * update() then builds fresh corner arrays for the copy.
	 */
	public StepBox(StepBox source) {
		super(source.model);
		this.plan=source.plan;
		this.origin=new VertexProperty(source.origin,this);
		this.color=new ColorProperty(source.color,this);
		this.angle=new DoubleProperty.Angle(source.angle,this);
		this.title=new BoolProperty(source.title,this);
		this.height=new IntegerProperty.Height(source.height,this);
		this.layer=57;
		update();
	}

	@Override
	public void rotate(double x, double y, boolean copy) {
		origin.rotate(x,y,copy);
		angle.rotate(copy);
		update();
	}

	// snaps the angle to multiples of 22.5 degrees
	public double angle() {
		// Example: a stored 0.5 rad gives 8*0.5/π ≈ 1.27, which rounds to 1, so the result is π/8.
		return Math.PI*(Math.round(8D*angle.value()/Math.PI))/8D;
	}

	@Override
	public String name() {
		return "stepbox";
	}

	@Override
	public void move(Vertex vector, boolean copy) {
		origin.modify(new Vertex(origin.value(),vector));
		update();
	}
	
	private Tool	mover;
	private Tool	selector;

	/**
	 * Both tools are created together on the first call, and the part argument is not read; the
	 * mover is always returned, and its click passes the selector on.
	 */
	@Override
	public Tool tool(Element part) {
		if (mover==null) {
			selector=new Tool() {
				private Vertex	last;
				
				@Override
				public boolean grab(Vertex press, boolean mouse) {
					Vertex vm=plan.set().view().meter(press);
					// The press is converted to meters, and the gadget only reacts when the press
					// is within TOUCHRADIUS of the origin.
					if (origin.value().distance(vm)>TOUCHRADIUS) return false;
					last=new Vertex(press);
					return true;
				}

				@Override
				public void drag(Vertex mouse) {
					last=new Vertex(last,mouse);
					// The mouse value is used as a displacement: its y is negated before it is
					// converted to meters, then it is added to the origin.
					StepBox.this.move(new Vertex(set.view().meter(mouse.x),set.view().meter(-mouse.y)));
					invalidate();
				}
				
				@Override
				public void drop(Vertex mouse) {
					// Dropping the origin outside the field bounds removes the gadget from the
					// model and clears the active tool.
					if (!plan.field().bounds().inner(origin.value())) {
						model.drop(StepBox.this);
						set.tool(null);
						set.tool().reset();
					}
					last=null;
				}
				
				@Override
				public boolean click(Vertex press, boolean mouse, boolean contact) {
					Vertex vm=plan.set().view().meter(press);
					if (origin.value().distance(vm)>TOUCHRADIUS) return false;
					// Only mouse input turns the gadget: the angle becomes the direction from the
					// origin to the press, and update() snaps it to 22.5° steps.
					if (mouse && !Double.isNaN(angle.value())) angle.modify(Vertex.angle(origin.value(),vm));
					StepBox.this.update();
					invalidate();
					return true;
				}

				@Override
				public void draft(Draw scale) {
					StepBox.this.draft(scale);
				}
			};
			mover=new Tool() {
				@Override
				public void drag(Vertex mouse) {
					StepBox.this.move(new Vertex(set.view().meter(mouse.x),set.view().meter(-mouse.y)));
					invalidate();
				}

				@Override
				public void drop(Vertex mouse) {
					// Unlike the selector, the mover always clears the tool on drop, and removes
					// the gadget only if it landed outside the field.
					if (!plan.field().bounds().inner(origin.value())) model.drop(StepBox.this);
					set.tool(null);
				}
				
				@Override
				public boolean click(Vertex mouse, boolean drop, boolean contact) {
					((Selector)set.selector()).select(element.part(),StepBox.this.selector);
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

	/**
	 * Unlike height(), this invalidates, so the new fill shows at once.
	 */
	@Override
	public void color(int green) {
		color.modify(green);
		invalidate();
	}
	
	public int height() {
		return height.value();
	}

	/**
	 * No update() is needed because the corner geometry does not depend on height; height only
	 * feeds the label and the 3D lift.
	 */
	public void height(int height) {
		this.height.modify(height);
	}

	public void title(boolean on) {
		title.modify(on);
	}
	
	public boolean title() {
		return title.value();
	}
	
	@Override
	public void update() {
		metric=plan.texts().metric();
		if (frame==null) {
			frame=new Vertex[4];
			inner=new Vertex[4];
		}
		bounds=new Bounds();
		// The π/4 offset puts the corners at 45°, 135°, 225° and 315°, so at angle 0 the square's
		// sides are axis-aligned.
		double t=angle()+Math.PI/4;
		// the inner square sits at three quarters of the frame radius
		double length=RADIUS*0.75;
		// Example at angle 0: the first frame corner is origin + (0.212, 0.212) and the first
		// inner corner is origin + (0.159, 0.159); only frame corners enter the bounds, since the
		// inner ones lie inside them.
		for (int i=0;i<4;i++) {
			frame[i]=new Vertex(origin.value().x+RADIUS*Math.cos(t),origin.value().y+RADIUS*Math.sin(t));
			inner[i]=new Vertex(origin.value().x+length*Math.cos(t),origin.value().y+length*Math.sin(t));
			bounds.add(frame[i]);
			t+=Math.PI/2;
		}
	}

	@Override
	public void draw(Draw scale, int number, boolean selected) {
		// The inner square is filled first, then outlined in LINECOLOR, and then joined to the
		// frame corners; the frame itself is not outlined in 2D.
		scale.solid(color.value(selected));
		scale.polygon(inner);
		scale.color(LINECOLOR);
		scale.stroke(LINETHICKNESS,Draw.Unit.METER,Canvas.Style.BUTT,1);
		scale.polygon(inner);
		for (int i=0;i<4;i++) scale.line(inner[i],frame[i]);
		if (title.value()) {
			scale.color(0x404040);
			scale.font(plan.texts().font());
			String s;
			// Height is in millimeters: 450 gives "45 cm" by integer division, or 450/25.4 ≈ 17.7,
			// which rounds to "18\"".
			if (metric) s=Integer.toString(height.value()/10)+" cm";
			else s=Long.toString(Math.round(height.value()/25.4))+"\"";
			// The label is centered on the origin's x and placed RADIUS above it.
			scale.text(s,origin.value().x-scale.width(s)/2d,origin.value().y+RADIUS+scale.descent());
		}
	}

	@Override
	public void draft(Draw scale) {
		// Three circles at the grab radius: a translucent fill, a wide light ring and a thin dark
		// red ring on top.
		scale.solid(0x40FFFFFF);
		scale.circle(origin.value(),TOUCHRADIUS);
		scale.stroke(3,Draw.Unit.PIXEL);
		scale.color(0xE0E0E0);
		scale.circle(origin.value(),TOUCHRADIUS);
		scale.stroke(1,Draw.Unit.PIXEL);
		scale.color(0xA00000);
		scale.circle(origin.value(),TOUCHRADIUS);
	}

	@Override
	public void build(Model3D model, int coach) {
		Vertex[] top=new Vertex[4];
		// Converts the height from millimeters to meters, so 450 lifts the top by 0.45.
		Vertex lift=new Vertex(0,0,height.value()/1000d);
		// The frame lies on the floor as a closed unfilled path, the corner lines rise to the
		// lifted inner square, and only the top is filled with the colour.
		model.floor(new Model3D.Path(frame,LINECOLOR,LINETHICKNESS,-1,true));
		for (int i=0;i<4;i++) {
			top[i]=new Vertex(inner[i],lift);
			model.item(new Model3D.Line(frame[i],top[i],LINECOLOR,LINETHICKNESS));
		}
		model.item(new Model3D.Path(top,LINECOLOR,LINETHICKNESS,color.value(),true));
	}

	@Override
	public List<Element> elements() {
		ArrayList<Element> elements=new ArrayList<Element>();
		// Both elements sit at the origin with part index 0: a gizmo point and a circle of the
		// grab radius.
		elements.add(new Element.Vertex(0,this,origin.value(),Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0,this,origin.value(),TOUCHRADIUS));
		return elements;
	}

	@Override
	public boolean inner(Vertex mouse) {
		return false;
	}
	
	@Override
	public void save(Atom atom) {
		// The name must match name() so that saved atoms can be told apart.
		atom.set("name","stepbox");
		origin.save(atom);
		color.save(atom);
		angle.save(atom);
		title.save(atom);
		height.save(atom);
	}

	@Override
	public Sketch copy() {
		return new StepBox(this);
	}

}
