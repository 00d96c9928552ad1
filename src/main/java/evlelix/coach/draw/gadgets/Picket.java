/*
 * Models a single picket gadget standing at one point of the plan. It holds a position and a
 * colour as plan-bound properties. Its bounds are a square kept around that position. In 2D it
 * draws as a filled circle with a short stem, and in 3D as a floor circle with a vertical line.
 * Every constructor and every change to the position ends with update(), so bounds always follow
 * the origin. tool() supplies a mover tool that drags the picket; clicking with it hands control
 * to a selector tool, which works only near the origin, and dropping either one outside the field
 * removes the picket from the model.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.OriginedSketch;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.Sketch3D;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Picket extends Sketch3D implements OriginedSketch
{
	/**
	 * Base radius in meters: draw() multiplies it by the plan's "buoy_size" parameter, while
	 * build() uses it unscaled.
	 */
	private static final double RADIUS = 0.17;
	private static final double HEIGHT = 0.6;
	/**
	 * Maximum distance in meters between the origin and a pointer position for the selector tool
	 * to accept a grab or click.
	 */
	private static final double TOUCHRADIUS = 0.6;
	
	private Plan plan;
	private VertexProperty origin;
	private ColorProperty color;
	private Tool mover, selector;
	
	public Picket(Plan plan, Vertex origin) 
	{
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, origin);
		this.color = new ColorProperty(plan, this, ColorButton.lastGadget());
		this.layer = 57;
		// Bounds are derived only from the origin, so they must be computed before the first draw
		// or hit test.
		update();
	}
	
	public Picket(Plan plan, Atom atom) 
	{
		super(plan.set().model());
		this.plan = plan;
		this.origin = new VertexProperty(plan, this, atom);
		this.color = new ColorProperty(plan, this, atom, ColorButton.lastGadget());
		this.layer = 57;
		update();
	}
	
	/**
	 * Copies get their own properties tied to the new picket but share the plan and model of the
	 * source.
	 */
	public Picket(Picket that) 
	{
		super(that.model);
		this.plan = that.plan;
		this.origin = new VertexProperty(that.origin, this);
		this.color = new ColorProperty(that.color, this);
		this.layer = 57;
		update();
	}
	
	@Override
	public void color(int contextColor) 
	{
		color.modify(contextColor);
		invalidate();
	}
	
	@Override
	public void rotate(double angle, double sin, boolean modify) 
	{
		origin.rotate(angle, sin, modify);
		update();
	}
	
	@Override
	public int color() { return color.value(); }
	
	@Override
	public String name() { return "picket"; }
	
	@Override
	public Vertex origin(int i) { return origin.value(); }

	@Override
	public void move(Vertex position, boolean modify) 
	{
		origin.modify(new Vertex(origin.value(), position));
		update();
	}
	
	public void replace(Vertex origin)
	{
		// The origin is set outright, unlike move(), and update() keeps the bounds in step.
		this.origin.modify(origin);
		update();
	}
	
	@Override
	public Tool tool(Element element) 
	{
		// Both tools are built once and reused on later calls, so the element captured by the
		// mover's click is the one from the first call.
		if (mover == null) 
		{
			selector = new Tool() 
			{
				private Vertex last;
				
				@Override
				public boolean grab(Vertex point, boolean shift) 
				{
					Vertex vertex = Picket.this.plan.set().view().meter(point);
					// The pointer is converted to meters before the distance test; returning false
					// declines the grab.
					if (Picket.this.origin.value().distance(vertex) > TOUCHRADIUS) return false;
					last = new Vertex(point);
					return true;
				}
					
				@Override
				public void drag(Vertex point) 
				{
					last = new Vertex(last, point);
					// The y coordinate is negated before conversion to meters, the same way as in
					// the mover's drag.
					Picket.this.move(new Vertex(set.view().meter(point.x), set.view().meter(-point.y)));
					invalidate();
				}
				
				@Override
				public void drop(Vertex point) 
				{
					// A picket left outside the field's bounds is removed from the model, and the
					// set's tool is cleared and then reset.
					if (!Picket.this.plan.field().bounds().inner(Picket.this.origin.value())) 
					{
						model.drop(Picket.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}

				@Override
				public boolean click(Vertex point, boolean firstClick, boolean lastClick) 
				{
					Vertex vertex = Picket.this.plan.set().view().meter(point);
					if (Picket.this.origin.value().distance(vertex) > TOUCHRADIUS) return false;
					return true;
				}
				
				@Override
				public void draft(Draw draw) { Picket.this.draft(draw); }
			};
			
			mover = new Tool()
			{
				@Override
				public void drag(Vertex point) 
				{
					Picket.this.move(new Vertex(set.view().meter(point.x), 
						set.view().meter(-point.y)));
					invalidate();
				}
				
				@Override
				public void drop(Vertex point) 
				{
					if (!Picket.this.plan.field().bounds().inner(Picket.this.origin.value())) 
						model.drop(Picket.this);
					// Unlike the selector, the mover always clears the tool on drop, whether or
					// not the picket was removed.
					set.tool(null);
				}

				@Override
				public boolean click(Vertex point, boolean firstClick, boolean lastClick) 
				{
					// Switches to the selector so that following grabs and drags go through its
					// TOUCHRADIUS checks.
					Selector tool = (Selector) set.selector();
					tool.select(element.part(), Picket.this.selector);
					return true;
				}
			};
		}
		return mover;
	}

	@Override
	public void update() 
	{
		// Square 0.6 m wide centred on the origin; for origin (2, 5) the corners are (1.7, 4.7)
		// and (2.3, 5.3).
		double margin = 0.3;
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x + margin, origin.value().y + margin));
		bounds.add(new Vertex(origin.value().x - margin, origin.value().y - margin));
	}

	protected void draw1(Draw draw, boolean selected, boolean highlighted) {}
	
	@Override
	public void draw(Draw draw, int scheme, boolean title) 
	{
		// With buoy_size 2 the radius is 0.34 and the stem reaches center.y + 0.476 (1.4 ×
		// radius).
		double radius = plan.parameter("buoy_size") * RADIUS;
		Vertex center = origin.value();		
		draw.solid(color.value());
		draw.circle(center, radius);
		draw.stroke(0.05, Draw.Unit.METER);
		draw.color(0x202020);
		draw.circle(center, radius);
		draw.line(center, new Vertex(center.x, center.y + radius * 1.4));
	}
	
	@Override
	public void draft(Draw draw) 
	{
		// Fixed 0.45 m highlight: a translucent fill, then a 1-pixel red ring drawn over a 3-pixel
		// light ring.
		double radius = 0.45;
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(), radius);
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0xE0E0E0);
		draw.circle(origin.value(), radius);
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xA00000);
		draw.circle(origin.value(), radius);
	}

	@Override
	public void build(Model3D canvas, int palette)
	{
		canvas.floor(new Model3D.Circle(origin.value(), RADIUS, 0x202020, color.value(), 0.05));
	
		Vertex point = new Vertex(origin.value()); 
		// Raising this vertex to HEIGHT makes the top of the stem; the stored origin stays on the
		// floor.
		point.z = HEIGHT;
		canvas.item(new Model3D.Line(origin.value(), point, 0x202020, 0.1));
	}
	
	@Override
	public List<Element> elements() 
	{
		List<Element> elements = new ArrayList<Element>();
		// Both hit-test elements use index 0: a gizmo vertex at the origin and a 0.25 m circle
		// around it.
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new Element.Circle(0, this, origin.value(), 0.25));
		return elements;
	} 
	
	@Override
	public boolean inner(Vertex point) { return false; }

	@Override
	public void save(Atom atom) 
	{
		// Writes the name, then the origin, then the colour; the Atom constructor hands the same
		// atom to both property constructors to read them back.
		atom.set("name", "picket");
		origin.save(atom);
		color.save(atom);
	}

	@Override
	public Sketch copy() { return new Picket(this); }
}
