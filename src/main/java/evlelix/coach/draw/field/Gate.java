/*
 * Models a goal gate placed on a plan and handles it in three ways: as a 2D plan symbol, as a 3D
 * model, and as an interactive part that can be moved, rotated and hit-tested. Origin, angle,
 * colour, title, width and height are stored as plan properties. Depth is not stored; update()
 * looks it up from the entry in the LengthButton width table whose width is closest to the current
 * width, and also rebuilds the square bounds. Every change to origin, angle or size therefore goes
 * through update(). The static draw and build helpers take plain values, so they can render a gate
 * that has no Gate instance; the instance methods always pass TYPE_SOLID.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.draw.TitleSketch;
import evlelix.coach.property.ColorProperty;
import evlelix.coach.property.DoubleProperty;
import evlelix.coach.property.StringProperty;
import evlelix.coach.property.VertexProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Part;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Gate extends TitleSketch
{
	public static final int TYPE_SOLID = 0;
	public static final int TYPE_STRIPPED = 1;
	
	/**
	 * Any non-zero anchor marks the gate as embedded; an embedded gate ignores move() and cannot
	 * be rotated by a click.
	 */
	public static final int ANCHOR_HOME = 1;
	public static final int ANCHOR_GUEST = 2;
	
	/**
	 * Added to the stored angle when drawing, and subtracted in the click handler, so the rotation
	 * that gets drawn equals the direction from the origin to the clicked point.
	 */
	private final static double BASEROTATION = -Math.PI/2;
	/**
	 * Square of a 1.5 depth. The pick radius is GATERADIUS*sqrt(width²/4+SQGATEDEPTH); for width
	 * 7.315 that is 1.1*sqrt(13.377+2.25), about 4.35.
	 */
	private final static double SQGATEDEPTH = 1.5*1.5;
	/**
	 * Vertical drop from the front top edge to the back top edge in build(); the top of the back
	 * frame is also pulled forward by the same amount.
	 */
	private final static double GATETITLT = 0.15;
	public final static double GATERADIUS = 1.1;
	
	public final static String NAME_WIDTH = "width";
	public final static String NAME_HEIGHT = "height";
	

	private Plan plan;
	private VertexProperty origin;
	private ColorProperty color;
	private DoubleProperty.Angle angle;
	private DoubleProperty width;
	private DoubleProperty height;
	private double depth;
	private Tool mover;
	private Tool selector;
	private StringProperty.Title title;
	private int anchor;
	
	public Gate (Plan pplan, Vertex porigin) 
	{
		this(pplan, porigin, 7.315, 0, 0);
	}
	
	public Gate (Plan pplan, Vertex porigin, double pwidth) 
	{
		// Portrait plans get angle 0; otherwise -BASEROTATION+PI, which is 3π/2.
		this(pplan, porigin, pwidth, pplan.portrait()?0:-BASEROTATION+Math.PI, 0);
	}

	public Gate (Plan pplan, Vertex porigin, double pwidth, double pangle, int panchor) 
	{
		super(pplan.set().model());
		plan = pplan;
		origin = new VertexProperty(plan, this, porigin);
		color = new ColorProperty(plan, this, ColorButton.defaultGate());
		angle = new DoubleProperty.Angle(plan, this, pangle);
		title = new StringProperty.Title(plan, this, "");
		width = new DoubleProperty(plan, NAME_WIDTH, false, this, pwidth);
		// Width must already be set here, because loadHeight picks its default height by the
		// width.
		loadHeight(null);
		anchor = panchor;
		layer = 306;
		update();
	}
	
	public Gate (Plan pplan, Atom patom) 
	{
		super(pplan.set().model());
		plan = pplan;
		origin = new VertexProperty(plan, this, patom);
		color = new ColorProperty(plan, this, patom, ColorButton.defaultGate());
		angle = new DoubleProperty.Angle(plan, this, patom, 0);
		title = new StringProperty.Title(plan, this, patom, "");
		// Width falls back to 7.315 and is capped at 7.315; smaller values pass through unchanged.
		double w = patom.decimal(NAME_WIDTH, 7.315);
		if (w > 7.315) w = 7.315;
		width = new DoubleProperty(plan, NAME_WIDTH, false, this, w);
		loadHeight(patom);
		anchor =  patom.integer("anchor", 0, 0, 2);
		layer = 306;
		update();
	}

	public Gate (Gate pgate) 
	{
		super(pgate.model);
		plan = pgate.plan;
		origin = new VertexProperty(pgate.origin, this);
		color = new ColorProperty(pgate.color, this);
		angle = new DoubleProperty.Angle(pgate.angle, this);
		title = new StringProperty.Title(pgate.title, this);
		width = new DoubleProperty(pgate.width, this);
		// Height is copied as it stands instead of being defaulted again; update() then recomputes
		// depth from the copied width.
		height = new DoubleProperty(pgate.height, this);
		anchor = pgate.anchor;
		layer = 306;
		update();
	}

	/**
	 * Uses the saved height when the atom has one. Otherwise it uses the default height of the
	 * table entry whose width is closest, and the strict comparison keeps the first entry when two
	 * are equally close. The value 2.44 survives only if no table distance is below 10000.
	 */
	private void loadHeight (Atom patom)
	{
		double h;
		if (patom != null && patom.contains(NAME_HEIGHT))
		{
			h = patom.decimal(NAME_HEIGHT);
		}
		else
		{
			h = 2.44;
			double selden = 10000;
			for (int i = 0; i < LengthButton.gateWidth.length; i++)
			{
				double den = Math.abs(width.value()-LengthButton.gateWidth[i]);
				if (selden > den) 
				{
					selden = den;
					h = LengthButton.gateDefaultHeight[i];
				}
			}
		}
		height = new DoubleProperty(plan, NAME_HEIGHT, false, this, h);
	}
	
	public Vertex origin()
	{
		return origin.value();
	}
	
	/**
	 * Segment of length width, centred on the origin along angle(). For angle 0, width 7.315 and
	 * origin (0,0), it runs from (-3.6575,0) to (3.6575,0).
	 */
	public Line goalLine()
	{
		double a = angle();
		double x = Math.cos(a)*width.value()/2;
		double y = Math.sin(a)*width.value()/2;
		return new Line (
				new Vertex(origin.value().x-x, origin.value().y-y), 
				new Vertex(origin.value().x+x, origin.value().y+y));
	}
	
	@Override
	public void rotate(double xc, double yc, boolean antihorary) 
	{
		origin.rotate(xc, yc, antihorary);
		angle.rotate(antihorary);
		update();
	}
	
	public boolean embeded()
	{
		if (anchor != 0) return true;
		return false;
	}
	
	/**
	 * Example: a stored value of 0.3 gives 0.3*8/π ≈ 0.76, which rounds to 1, so the result is π/8
	 * ≈ 0.393.
	 */
	public double angle()
	{
		// snapped to multiples of PI/8
		return Math.PI * Math.round(angle.value()*8/Math.PI)/8;
	}
	
	@Override
	public void color(int c)
	{
		color.modify(c);
		invalidate();	
	}
	
	@Override
	public int color()
	{
		return color.value();
	}

	@Override
	public String name()
	{
		return "gate";
	}
	
	@Override
	public void move (Vertex delta, boolean alternate)
	{
		// Anchored gates stay put; update() refreshes the bounds after the origin shifts.
		if (anchor == 0) 
		{
			origin.modify(new Vertex(origin.value(), delta));
			update();	
		}
	}
	
	@Override
	public Tool tool(Element element)
	{
		// Both tools are created on the first call only, so the mover's click keeps the element
		// passed on that first call.
		if (mover == null)
		{
			selector = new Tool()
			{
				private Vertex last;

				@Override
				public boolean grab(Vertex coord, boolean alternate)
				{
					Vertex c = plan.set().view().meter(coord);
					// Hit test in metres against the same radius used by update() and draft().
					if (origin.value().distance(c) > GATERADIUS*Math.sqrt(width.value()*width.value()/4+SQGATEDEPTH)) return false;
					last = new Vertex(coord);
					return true;
				}
				
				@Override
				public void drag(Vertex coord)
				{
					last = new Vertex(last, coord);
					// Drag coordinates are pixel deltas; they are converted to metres, with y
					// negated because screen y grows downwards.
					Gate.this.move(new Vertex(set.view().meter(coord.x), set.view().meter(-coord.y)));
					invalidate();
				}
			
				@Override
				public void drop(Vertex coord)
				{
					// A gate released with its origin outside the field bounds is removed from the
					// model and the active tool is reset.
					if (!plan.field().bounds().inner(origin.value()))
					{
						model.drop(Gate.this);
						set.tool(null);
						set.tool().reset();
					}
					last = null;
				}
				
				@Override
				public boolean click(Vertex coord, boolean double_, boolean controlDown)
				{
					Vertex c = plan.set().view().meter(coord);
					if (origin.value().distance(c) > GATERADIUS*Math.sqrt(width.value()*width.value()/4+SQGATEDEPTH)) return false;
					// Turns the gate to face the clicked point, but only when it is unanchored and
					// its angle is a number.
					if (anchor == 0 && !Double.isNaN(angle.value()))
					{
						angle.modify(Vertex.angle(origin.value(), c)-BASEROTATION);
					}
					Gate.this.update();
					invalidate();
					return true;
				}
				
				@Override
				public void draft (Draw d)
				{
					Gate.this.draft(d);
				}
				
			};
			
			mover = new Tool()
			{
				@Override
				public void drag(Vertex coord)
				{
					Gate.this.move(new Vertex(set.view().meter(coord.x), set.view().meter(-coord.y)));
					invalidate();
				}
				
				@Override
				public void drop(Vertex coord)
				{
					if (!plan.field().bounds().inner(origin.value()))
					{
						model.drop(Gate.this);
					}
					// The mover always gives up control after a drop, whether or not the gate was
					// removed.
					set.tool(null);
				}
				
				@Override
				public boolean click(Vertex coord, boolean double_, boolean controlDown)
				{
					((Selector)set.selector()).select(element.part(), Gate.this.selector);
					return true;
				}
			};
		}
		return mover;
	}
	
	@Override
	public void title (String n)
	{
		title.modify(n);	
		invalidate();
	}
	
	public String title ()
	{
		return title.value();
	}
	
	/**
	 * Both values are set before update(), so depth and bounds follow the new width.
	 */
	public void size(double pwidth, double pheight)
	{
		width.modify(pwidth);
		height.modify(pheight);
		update();
		invalidate();
	}
	
	public double width()
	{
		return width.value();
	}

	public double height()
	{
		return height.value();
	}

	@Override
	public void update() 
	{
		// Same nearest-width lookup as loadHeight, applied to the depth table; 1.5 remains only
		// when no entry is closer than 10000.
		depth = 1.5;
		double selden = 10000;
		for (int i = 0; i < LengthButton.gateWidth.length; i++)
		{
			double den = Math.abs(width.value()-LengthButton.gateWidth[i]);
			if (selden > den) 
			{
				selden = den;
				depth = LengthButton.gateDefaultDepth[i];
			}
		}
		
		double radius = GATERADIUS*Math.sqrt(width.value()*width.value()/4 + SQGATEDEPTH);
		// Square bounds of side 2*radius, centred on the origin, enclosing the pick circle.
		bounds = new Bounds();
		bounds.add(new Vertex(origin.value().x+radius, origin.value().y+radius));
		bounds.add(new Vertex(origin.value().x-radius, origin.value().y-radius));
	}

	protected Vertex transform (double d, double a)
	{
		// Point at distance d from the origin, in direction a measured from the gate's drawn
		// rotation.
		double r = BASEROTATION + a + angle();
		return new Vertex (origin.value().x+Math.cos(r)*d, origin.value().y+Math.sin(r)*d);
	}
	
	@Override
	public void draw (Draw draw, int layer, boolean selected)
	{
		Vertex p = draw.view().pixel(origin.value());
		int color = this.color.value(selected);
		double wall = draw.view().pixel(0.1);
		// Wall width is kept at least one pixel so it stays visible when zoomed out.
		if (wall < 1) wall = 1;
		double w = draw.view().pixel(width());
		double h = draw.view().pixel(depth);
		double s = draw.view().pixel(0.2);
		
		Gate.draw(draw.canvas(), p, wall, angle()+BASEROTATION, w, h, s, color, TYPE_SOLID);
		
	}

	/**
	 * Same conversion as the instance draw, but stones use 0.12 m spacing instead of 0.2 m and the
	 * caller gives the rotation and type.
	 */
	public static void draw (Draw draw, Vertex point, double rotation, double width, double depth, int color, int type)
	{
		Vertex p = draw.view().pixel(point);
		double wall = draw.view().pixel(0.1);
		if (wall < 1) wall = 1;
		double w = draw.view().pixel(width);
		double h = draw.view().pixel(depth);
		double s = draw.view().pixel(0.12);

		Gate.draw(draw.canvas(), p, wall, rotation, w, h, s, color, type);

	}
	
	/**
	 * Works in pixels with screen y pointing down, which is why y offsets are subtracted. za is
	 * the depth direction, which the net extends against, and wa runs along the crossbar.
	 */
	public static void draw (Canvas canvas, Vertex origin, double wall, double rotation, double width, double depth, double s, int color, int type)
	{
		final Vertex p = origin;
		final double sw = wall;
		final double w = width;
		final double h = depth;
		final double za = rotation;
		final double wa = rotation + Math.PI/2;
		final double side = s*2;
		// half length of the crossbar, a bit longer on striped gates
		final double lenght = w/2 + ((type==Gate.TYPE_STRIPPED)?s/3:0);
		
		double lx = Math.cos(wa)*lenght;
		double ly = Math.sin(wa)*lenght;
		double xw = Math.cos(wa)*w/2;
		double yw = Math.sin(wa)*w/2;
		double xh = Math.cos(za)*-h;
		double yh = Math.sin(za)*-h;
		double sx = Math.cos(wa)*side;
		double sy = Math.sin(wa)*side;
		double uzx = Math.cos(za)*-side;
		double uzy = Math.sin(za)*-side;
		
		//stones
		canvas.color(color);
		canvas.stroke(1, Canvas.Style.ROUND);
		// Number of net line pairs across the width. Example: w=100 px and s=4 give side 8, so
		// 100/16 = 6 pairs, mirrored about the centre at offsets of side/2, 3·side/2 and so on.
		int sto = (int)(w/(2*side));
		double xep = sx/2;
		double yep = sy/2;
		while (sto-- > 0)
		{
			canvas.line(p.x+xep, p.y-yep, p.x+xep+xh, p.y-yep-yh);
			canvas.line(p.x-xep, p.y+yep, p.x-xep+xh, p.y+yep-yh);
			xep += sx;
			yep += sy;
		}
		
		double xed = uzx;
		double yed = uzy;
		// Lines parallel to the crossbar, one every side pixels back through the depth.
		sto = (int)(h/side);
		while (sto-- > 0)
		{
			canvas.line(p.x+xw+xed, p.y-yw-yed, p.x-xw+xed, p.y+yw-yed);
			xed += uzx;
			yed += uzy;
		}
		//wall
		canvas.stroke(sw*(type==Gate.TYPE_STRIPPED?0.5:1), Canvas.Style.ROUND);
		canvas.line(p.x+xw, p.y-yw, p.x+xw+xh, p.y-yw-yh);
		canvas.line(p.x-xw, p.y+yw, p.x-xw+xh, p.y+yw-yh);
		canvas.line(p.x+xw+xh, p.y-yw-yh, p.x-xw+xh, p.y+yw-yh);
		
		if (type == Gate.TYPE_STRIPPED)
		{
			canvas.color(0x202020);
			canvas.stroke(sw*2, Canvas.Style.BUTT);
			canvas.line(p.x+lx, p.y-ly, p.x-lx, p.y+ly);
			//posts
			canvas.stroke(sw*1.5, Canvas.Style.BUTT);
			// One fifteenth of the width per step. The loop paints seven light segments over the
			// dark bar, filling units 1–2, 3–4 … 13–14 of 15 and leaving dark bands between them.
			double dx = -xw*2/15;
			double dy = yw*2/15;
			double inix = p.x+xw+dx;
			double iniy = p.y-yw+dy;
			canvas.color(0xE0E0E0);
			for (int i = 0; i < 7; i++)
			{
				canvas.line(inix, iniy, inix+dx, iniy+dy);
				inix += dx*2;
				iniy += dy*2;
			}
		}
		else
		{
			//lateral lines
			canvas.line(p.x, p.y, p.x+Math.cos(za)*s, p.y-Math.sin(za)*s);
			//post
			canvas.stroke(sw*2, Canvas.Style.ROUND);
			canvas.line(p.x+lx, p.y-ly, p.x-lx, p.y+ly);
		}
		
	}

	@Override
	public void draft(Draw draw)
	{
		
		// Translucent disc, a 3 px light ring and a 1 px dark-red ring, all with the pick radius.
		double radius = GATERADIUS*Math.sqrt(width.value()*width.value()/4 + SQGATEDEPTH);
		draw.solid(0x40FFFFFF);
		draw.circle(origin.value(), radius);
		draw.stroke(3, Draw.Unit.PIXEL);
		draw.color(0xE0E0E0);
		draw.circle(origin.value(), radius);
		draw.stroke(1, Draw.Unit.PIXEL);
		draw.color(0xA00000);
		draw.circle(origin.value(), radius);
	}
	
	/**
	 * Fills the strip between the edges amin→f and amax→l with curtains colour fc. delta is halved
	 * until each piece is at most one unit long. The 0.9999 factor makes the last step run despite
	 * rounding: for length 1.5, delta becomes 0.49995, giving two pieces that end at time 0.9999.
	 */
	private static void curtain (Model3D model, Vertex amin, Vertex f, Vertex amax, Vertex l, int fc, int lc)
	{
		double length = amin.distance(f);
		double delta = 1;
		while (delta * length > 1) delta = delta / 2;
		delta = delta * 0.9999;
		
		Vertex pmin = new Vertex(amin);
		Vertex pmax = new Vertex(amax);
		
		double time = delta;
		while (time < 1)
		{
			Vertex fxy = Vertex.middle(amin, f, time);
			Vertex lxy = Vertex.middle(amax, l, time);
			model.item(new Model3D.Curtain(pmin, fxy, pmax, lxy, fc));
			pmin = fxy;
			pmax = lxy;
			time += delta;
		}
		

	}
	
	@Override
	public void build(Model3D model, int layer)
	{
		// Colour is chosen by the model's blanco() flag.
		int color = this.color.value(model.blanco());
		build(model, origin.value(), angle(), width.value(), height.value(), depth, color, TYPE_SOLID);
	}
	
	/**
	 * Here rotation runs along the crossbar and depth goes toward rotation+π/2. linea[0] and
	 * linea[3] are the top front corners at full height. linea[1] and linea[2] are the back top
	 * corners, lowered and pulled forward by GATETITLT. For height 2.44 and depth 1.5, the back
	 * top sits at 2.29, 1.35 deep. The four ground corners have no z.
	 */
	public static void build(Model3D model, Vertex point, double rotation, double width, double height, double depth, int color, int type)
	{
		double gh = depth;
		double ga = rotation;
		double ihfw = width/2;
		double wallH = GATETITLT;
		double gheight = height;
		double iheight = gheight-wallH;
		double idepth = gh-wallH;

		// Fill colour gets 0x40 OR'ed into its top byte; edges use the plain colour.
		int shader = color | 0x40000000;
		int shades = color;
		Vertex[] linea = new Vertex[4];

		double xd = Math.cos(ga+Math.PI/2)*gh;
		double yd = Math.sin(ga+Math.PI/2)*gh;
		double idx = Math.cos(ga+Math.PI/2)*idepth;
		double idy = Math.sin(ga+Math.PI/2)*idepth;
		linea[0] = new Vertex(-Math.cos(ga)*ihfw+point.x, -Math.sin(ga)*ihfw+point.y, gheight);
		linea[3] = new Vertex(Math.cos(ga)*ihfw+point.x, Math.sin(ga)*ihfw+point.y, gheight);
		linea[1] = new Vertex(linea[0].x+idx, linea[0].y+idy, iheight);
		linea[2] = new Vertex(linea[3].x+idx, linea[3].y+idy, iheight);
		Vertex fdown = new Vertex(linea[0].x, linea[0].y);
		Vertex fup = new Vertex(linea[0].x+xd, linea[0].y+yd);
		Vertex ldown = new Vertex(linea[3].x+xd, linea[3].y+yd);
		Vertex lup = new Vertex(linea[3].x, linea[3].y);
		//stones
		// left side
		curtain(model, fdown, fup, linea[0], linea[1], shader, shades);
		curtain(model, fup, ldown, linea[1], linea[2], shader, shades);
		// right side
		curtain(model, ldown, lup, linea[2], linea[3], shader, shades);
		model.item(new Model3D.Edge(fup, linea[1], shades, 0.1));
		model.item(new Model3D.Edge(ldown, linea[2], shades, 0.1));
		// cenital
		curtain(model, linea[0], linea[3], linea[1], linea[2], shader, shades);
		model.item(new Model3D.Edge(fdown, fup, shades, 0.05));
		model.item(new Model3D.Edge(fup, ldown, shades, 0.05));
		model.item(new Model3D.Edge(ldown, lup, shades, 0.05));
		Vertex mup = Vertex.middle(linea[0], linea[3]);
		Vertex mdown = Vertex.middle(linea[1], linea[2]);
		// wall
		model.item(new Model3D.Edge(linea[1], mdown, shades, 0.05));
		model.item(new Model3D.Edge(linea[2], mdown, shades, 0.05));
		// contorno
		model.item(new Model3D.Edge(linea[0], linea[1], shades, 0.1));
		model.item(new Model3D.Edge(linea[2], linea[3], shades, 0.1));
		if (type == Gate.TYPE_STRIPPED)
		{
			model.item(new Model3D.Edge(linea[0], Vertex.middle(linea[0], fdown, 0.1), 0x202020, 0.2));
			model.item(new Model3D.Edge(linea[3], Vertex.middle(linea[3], lup, 0.1), 0x202020, 0.2));
			if (model.blanco())
			{
				model.item(new Model3D.Edge(fdown, Vertex.middle(fdown, linea[0], 0.1), 0xE0E0E0, 0.2));
				model.item(new Model3D.Edge(lup, Vertex.middle(lup, linea[3], 0.1), 0xE0E0E0, 0.2));
			}
			// Striped gates paint posts in 10 bands and the crossbar in 15.
			stripes(model, linea[0], fdown, 10);
			stripes(model, linea[3], lup, 10);
			stripes(model, linea[0], linea[3], 15);
		}
		else
		{
			model.item(new Model3D.Edge(fdown, linea[0], shades, 0.2));
			model.item(new Model3D.Edge(lup, linea[3], shades, 0.2));
			model.item(new Model3D.Edge(linea[0], mup, shades, 0.2));
			model.item(new Model3D.Edge(linea[3], mup, shades, 0.2));
		}

	}
	
	/**
	 * Splits f→l into n equal steps of alternating colour, starting with 0x202020.
	 */
	private static void stripes (Model3D model, Vertex f, Vertex l, int n)
	{
		Vertex delta = new Vertex((l.x-f.x)/n, (l.y-f.y)/n, (l.z-f.z)/n);
		boolean white = true;
		for (int i = 0; i < n; i++)
		{
			Vertex point = new Vertex (f, delta);
			model.item(new Model3D.Line(f, point, white?0x202020:0xE0E0E0, 0.2, Canvas.Style.BUTT));
			f = new Vertex(point);
			white = !white;
		}
	}
	
	@Override
	public List<Element> elements()
	{
		List<Element> elements = new ArrayList<Element>();
		// The gizmo vertex handles dragging by the origin; the rectangle element handles picks
		// inside the frame.
		elements.add(new Element.Vertex(0, this, origin.value(), Element.Vertex.Type.GIZMO));
		elements.add(new RectangleElement(0, this));		
		return elements;
	}
	
	@Override
	public boolean inner(Vertex coord)
	{
		// The sketch itself never reports a hit; RectangleElement does its own test.
		return false;
	}
	
	private class RectangleElement extends Element
	{

		public RectangleElement(int index, Part element)
		{
			super(index, element);
		}
		
		@Override
		public int priority()
		{
			return 8;
		}
		
		@Override
		public double distance(evlelix.core.geometry.Vertex coord)
		{
			// Zero inside the frame and infinitely far otherwise, so the element is either hit or
			// ignored.
			return inner(coord)?0:Double.MAX_VALUE;
		}
		
		@Override
		public boolean relevant(Element dragger)
		{
			// Only takes part when nothing is being dragged onto it.
			if (dragger == null) return true;
			return false;
		}
		
		@Override
		public void draft(Draw draw, evlelix.core.geometry.Vertex coord)
		{
		}
		
		@Override
		protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex coord)
		{
			return inner(coord)?coord:null;
		}
		
		@Override
		protected evlelix.core.geometry.Vertex fit(Element traveler, evlelix.core.geometry.Vertex coord)
		{
			return inner(coord)?coord:null;
		}

		private boolean inner(evlelix.core.geometry.Vertex coord)
		{
			// Rotates the point into the gate's frame: x along the goal line, y toward the net.
			// With angle() 0, width 7.315 and depth 1.5, the offset (1,1) is inside, while
			// (1,-0.3) fails the -0.25 margin in front of the line.
			double r = evlelix.core.geometry.Vertex.angle(origin.value(), coord)-angle();
			double d = origin.value().distance(coord);
			double x = Math.cos(r)*d;
			double y = Math.sin(r)*d;
			
			if (Math.abs(x) < width.value()/2 && y >= -0.25 && y < depth) return true;
			return false;
		}
		
	}
	
	@Override
	public void save (Atom atom)
	{
		// Depth is not written; on load it is recomputed from the width.
		atom.set("name", "gate");
		origin.save(atom);
		angle.save(atom);
		color.save(atom);
		title.save(atom);
		width.save(atom);
		height.save(atom);
		atom.set("anchor", anchor);
	}	
	
	@Override
	public Sketch copy()
	{
		return new Gate(this);
	}

}
