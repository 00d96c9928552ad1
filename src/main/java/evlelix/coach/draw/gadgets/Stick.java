/*
 * A straight bar centered on its origin with a knob circle at each end, optionally labelled with
 * its length. Origin, colour, angle, title flag and length are property objects. update() derives
 * the two end points and the bounds from origin, length and the snapped angle, and draw and build
 * read those cached points. tool() lazily creates a mover whose click hands over to a selector
 * that drags, turns or drops the bar.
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

public class Stick extends Sketch3D {
	/**
	 * Clicks store the angle minus this value and update() adds it twice, so the bar lies
	 * perpendicular to the clicked direction: a click straight right stores -π/2, which gives a
	 * bar direction of π/2 (vertical).
	 */
	private static final double BASEROTATION=Math.PI/2;
	/**
	 * Grab radius in meters around the origin for hit tests, the draft and the element circle.
	 */
	private static final double TOUCHRADIUS=0.5;
	private static final double LINETHICKNESS=0.05;
	private static final double KNOBRADIUS=0.025;
	private static final String PN_TITLE = "title";
	
	private Plan				plan;
	private VertexProperty		origin;
	private IntegerProperty.Length	length;
	private ColorProperty		color;
	private DoubleProperty.Angle	angle;
	private BoolProperty		title;

	/**
	 * End points rebuilt by update(); left is origin plus half the length along the bar direction,
	 * and right is the mirror point.
	 */
	private Vertex			left;
	private Vertex			right;

	private boolean			metric;

	/**
	 * Defaults to a length of 500 mm, which is a 0.5 m bar.
	 */
	public Stick(Plan plan, Vertex origin) {
		super(plan.set().model());
		this.plan=plan;
		this.origin=new VertexProperty(plan,this,origin);
		this.color=new ColorProperty(plan,this,ColorButton.lastGadget());
		this.angle=new DoubleProperty.Angle(plan,this,0.0);
		this.title=new BoolProperty(plan,PN_TITLE,this,false);
		this.length=new IntegerProperty.Length(plan,this,500);
		this.layer=57;
		update();
	}

	/**
	 * Reads each property from a saved atom; the fallback length here is 450.
	 */
	public Stick(Plan plan, Atom source) {
		super(plan.set().model());
		this.plan=plan;
		this.origin=new VertexProperty(plan,this,source);
		this.color=new ColorProperty(plan,this,source,ColorButton.lastGadget());
		this.angle=new DoubleProperty.Angle(plan,this,source,0.0);
		this.length=new IntegerProperty.Length(plan,this,source,450);
		this.title=new BoolProperty(plan,PN_TITLE,this,source,false);
		this.layer=57;
		update();
	}

	/**
	 * Properties are copied through their copy constructors bound to the new sketch, and update()
	 * rebuilds the end points.
	 */
	public Stick(Stick source) {
		super(source.model);
		this.plan=source.plan;
		this.origin=new VertexProperty(source.origin,this);
		this.color=new ColorProperty(source.color,this);
		this.angle=new DoubleProperty.Angle(source.angle,this);
		this.title=new BoolProperty(source.title,this);
		this.length=new IntegerProperty.Length(source.length,this);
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
		// Example: a stored -1.6 rad gives 8*(-1.6)/π ≈ -4.07, which rounds to -4, so the result
		// is -π/2.
		return Math.PI*(Math.round(8D*angle.value()/Math.PI))/8D;
	}

	@Override
	public String name() {
		return "stick";
	}

	@Override
	public void move(Vertex vector, boolean copy) {
		origin.modify(new Vertex(origin.value(),vector));
		update();
	}
	
	private Tool	mover;
	private Tool	selector;

	@Override
	public Tool tool(Element part) {
		if (mover==null) {
			selector=new Tool() {
				private Vertex	last;
				
				@Override
				public boolean grab(Vertex press, boolean mouse) {
					Vertex vm=plan.set().view().meter(press);
					if (origin.value().distance(vm)>TOUCHRADIUS) return false;
					last=new Vertex(press);
					return true;
				}

				@Override
				public void drag(Vertex mouse) {
					last=new Vertex(last,mouse);
					// The mouse is used as a displacement with y negated before conversion to
					// meters.
					Stick.this.move(new Vertex(set.view().meter(mouse.x),set.view().meter(-mouse.y)));
					invalidate();
				}
				
				@Override
				public void drop(Vertex mouse) {
					// Dropping the origin outside the field bounds removes the bar and clears the
					// active tool.
					if (!plan.field().bounds().inner(origin.value())) {
						model.drop(Stick.this);
						set.tool(null);
						set.tool().reset();
					}
					last=null;
				}
				
				@Override
				public boolean click(Vertex press, boolean mouse, boolean contact) {
					Vertex vm=plan.set().view().meter(press);
					if (origin.value().distance(vm)>TOUCHRADIUS) return false;
					// Only mouse input turns the bar, and only within TOUCHRADIUS of the origin.
					if (mouse && !Double.isNaN(angle.value())) angle.modify(Vertex.angle(origin.value(),vm)-BASEROTATION);
					Stick.this.update();
					invalidate();
					return true;
				}

				@Override
				public void draft(Draw scale) {
					Stick.this.draft(scale);
				}
			};
			mover=new Tool() {
				@Override
				public void drag(Vertex mouse) {
					Stick.this.move(new Vertex(set.view().meter(mouse.x),set.view().meter(-mouse.y)));
					invalidate();
				}

				@Override
				public void drop(Vertex mouse) {
					if (!plan.field().bounds().inner(origin.value())) model.drop(Stick.this);
					set.tool(null);
				}
				
				@Override
				public boolean click(Vertex mouse, boolean drop, boolean contact) {
					((Selector)set.selector()).select(element.part(),Stick.this.selector);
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
	public void color(int green) {
		color.modify(green);
	}
	
	public int length() {
		return length.value();
	}

	/**
	 * update() is needed here because the end points depend on the length.
	 */
	public void length(int height) {
		this.length.modify(height);
		update();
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
		// At a snapped angle of 0 this gives π, so the bar starts out horizontal.
		double angle=angle()+BASEROTATION+BASEROTATION;
		// half the length, converted from millimeters to meters
		double length=this.length.value()/2000D;
		// Example: length 500 gives a half length of 0.25, so the ends sit at origin x ± 0.25.
		Vertex half=new Vertex(Math.cos(angle)*length,Math.sin(angle)*length);
		left=new Vertex(origin.value(),half);
		right=new Vertex(origin.value(),half.negative());
		bounds=new Bounds();
		bounds.add(left);
		bounds.add(right);
	}

	/**
	 * Draws with whatever colour and stroke the caller has set.
	 */
	private void paint(Draw scale) {
		scale.line(left,right);
		scale.circle(left,KNOBRADIUS);
		scale.circle(right,KNOBRADIUS);
	}
	
	@Override
	public void draw(Draw scale, int number, boolean temporary) {
		scale.color(color.value(temporary));
		scale.stroke(LINETHICKNESS,Draw.Unit.METER,Canvas.Style.BUTT,1);
		paint(scale);
		if (title.value()) {
			scale.color(0x404040);
			scale.font(plan.texts().font());
			String s;
			// Example: 500 mm gives "50 cm", or 500/25.4 ≈ 19.7, which rounds to "20\"".
			if (metric) s=Integer.toString(length.value()/10)+" cm";
			else s=Long.toString(Math.round(length.value()/25.4))+"\"";
			// The label is placed half the length above the origin, whatever the bar's angle.
			scale.text(s,origin.value().x-scale.width(s)/2d,origin.value().y+length.value()/2000d+scale.descent());
		}
	}

	@Override
	public void draft(Draw scale) {
		// Same three-ring grab indicator as the other gadgets: a translucent fill, a light ring
		// and a thin dark red ring.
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
		// Everything goes on the floor with no lifted part; the colour comes from the property
		// value selected by the model's blanco flag.
		int fillColor=color.value(model.blanco());
		model.floor(new Model3D.Line(left,right,fillColor,LINETHICKNESS));
		model.floor(new Model3D.Spot(left,KNOBRADIUS,-1,fillColor,LINETHICKNESS));
		model.floor(new Model3D.Spot(right,KNOBRADIUS,-1,fillColor,LINETHICKNESS));
	}

	@Override
	public List<Element> elements() {
		ArrayList<Element> elements=new ArrayList<Element>();
		// A gizmo point and a grab circle, both at the origin with part index 0.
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
		atom.set("name","stick");
		origin.save(atom);
		color.save(atom);
		angle.save(atom);
		title.save(atom);
		length.save(atom);
	}

	@Override
	public Sketch copy() {
		return new Stick(this);
	}

}
