/*
 * Holds a scene of drawable elements in three layers and paints them through a Perspective onto a
 * Canvas. Callers fill the layers with floor, item and top, then call draw. It paints the floor
 * list in insertion order and optionally a faint 32-point disc around the perspective center. Next
 * come the item elements, sorted by the distance each computes in prepare and drawn farthest
 * first, and last the top list in insertion order. Every element keeps model coordinates and maps
 * them at draw time with transformate, scaling strokes, radii and font sizes with length.
 */
package evlelix.coach.draw;

import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Perspective;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

public class Model3D {
	
	/**
	 * Marker for no color: Path and Spot skip their fill or frame step when a color equals it, and
	 * Text treats it like any negative second color.
	 */
	public static final int 
		UNDEFINED_COLOR = -1;

	/**
	 * Common base of the shapes; the model sorts item-layer elements with compareTo, ascending by
	 * the distance that prepare stored.
	 */
	public static abstract class Element implements Comparable<Element> {
		
		protected double distance = 0.0; /* transformated(!) distance */

		protected abstract void draw(Canvas	canvas, Perspective perspective, double minDist);
		
		/**
		 * Only item-layer elements get this call, right before sorting; floor and top elements are
		 * drawn without it.
		 */
		protected void prepare(Perspective p) {}

		/**
		 * Ascending by distance with 0 on ties; Collections.sort is stable, so equal distances
		 * keep their insertion order.
		 */
		public int compareTo(Element x) {
			if (this.distance == x.distance)
				return 0;
			return this.distance < x.distance ? -1 : +1;
		}
	}
	
	/**
	 * Element anchored at one center vertex, whose perspective distance is its sort key; also
	 * supplies label helpers sized relative to minDist.
	 */
	public static abstract class Item extends Element {
		
		protected Vertex center;
		
		/**
		 * Font factor: size times MUL times minDist is handed to length at the label position to
		 * get the on-screen font size.
		 */
		protected static final double MUL = 0.42;
		
		public Item(Vertex center) {
			this.center = center;
		}
		
		protected void prepare(Perspective p) {
			distance = p.distance(center);
		}
		
		/**
		 * Same as the seven-argument version with size 1, but note minDist comes before the
		 * perspective in this parameter order.
		 */
		protected void text(Canvas canvas, double minDist, Perspective p, Vertex pos, int color, String text) {
			this.text(canvas, p, minDist, pos, color, text, 1);
		}
		
		protected void text(Canvas canvas, Perspective p, double minDist, Vertex pos, int color, String text, double size) {
			double 
				fontSize = p.length(pos, MUL*size*minDist);
			// Floors the font size so distant labels stay legible, e.g. a computed 3.2 becomes 5.
			if (fontSize < 5) 
				fontSize = 5;
			Vertex
				v = p.transformate(pos);
			canvas.font(fontSize);
			canvas.color(color);
			int 
				width = canvas.width(text);
			// Centers the text horizontally on the projected point (width/2 is integer division)
			// and raises the baseline by the descent so descenders end at the point.
			canvas.text(text, v.x-width/2, v.y-canvas.descent());
		}
		
		/**
		 * Boxed label: with alpha below zero only the text is drawn, in frame; otherwise a
		 * background box is drawn and the text switches to back.
		 */
		protected void text(Canvas canvas, Perspective p, double minDist, Vertex pos, 
										int frame, int back, int alpha, String text,
										double size) {
			double 
				fontSize = p.length(pos, MUL * size * minDist);
			if (fontSize < 5) 
				fontSize = 5;
			final double 
				margin = canvas.ascent()*0.15;
			Vertex      
				v = p.transformate(pos);
			canvas.font(fontSize);
			int          
				width = canvas.width(text), 
				shift = 0;
			final double
				x = v.x - width/2, 
				y = v.y - canvas.descent() - margin-shift;
				int prev = frame;
				if (alpha >= 0) {
					// Box extends two margins left and right of the text and one margin above the
					// ascent and below the descent.
					double
						xx = x-2*margin, 
						yy = y-canvas.ascent() - margin, 
						ww = width+4*margin, 
						hh = canvas.ascent() + canvas.descent() + 2*margin; 
					canvas.stroke(1);
					// The 0x60 and 0xB0 values are ORed into the top byte of alpha; the box is
					// filled first and then outlined with the same rectangle, so the outline lies
					// over the fill.
					canvas.solid(alpha | 0x60000000);
					canvas.box(xx, yy, ww, hh);
					canvas.color(alpha | 0xB0000000);
					canvas.box(xx, yy, ww, hh);
					prev = back;
				}
				canvas.color(prev);
				canvas.text(text, x, y-0);
		}
	}
		
	/**
	 * Polyline or polygon through its vertices; the fill needs closed and a defined fill, the
	 * outline needs a defined frame, and middle is the sort key.
	 */
	public static class Path extends Element {
		
		protected Vertex[] vertices;
		protected Vertex middle;
		protected int      frame;
		protected int      fill;
		protected double   thickness;
		protected boolean  closed;
		protected Canvas.Style style;
		
		public Path(List<Vertex> vertices, int frame, double thickness, boolean closed, Canvas.Style style) {
			this.init(vertices, frame, thickness, UNDEFINED_COLOR, closed, style);
		}
		
		public Path(List<Vertex> vertices, int frame, double thickness, boolean closed) {
			this.init(vertices, frame, thickness, UNDEFINED_COLOR, closed, Canvas.Style.ROUND);
		}
		
		public Path(List<Vertex> vertices, int frame, double thickness, int fill) {
			this.init(vertices, frame, thickness, fill, true, Canvas.Style.ROUND);
		}
		
		public Path(List<Vertex> vertices, int fill) {
			this.init(vertices, UNDEFINED_COLOR, 0, fill, true, Canvas.Style.ROUND);
		}
		
		public Path(Vertex[] vertices, int frame, double thickness, int fill, boolean closed) {
			this(vertices, frame, thickness, fill, closed, Canvas.Style.ROUND);
		}
		
		public Path(Vertex[] vertices, int frame, double thickness, int fill, boolean closed, Canvas.Style style) {
			this.vertices = new Vertex[vertices.length];
			for (int i=vertices.length-1; i>=0; i--)
				this.vertices[i] = new Vertex(vertices[i]);
			this.frame = frame;
			this.thickness = thickness;
			this.fill = fill;
			this.closed = closed;
			this.style = style;
			this.middle();
		}
		
		private void init(List<Vertex> vertices, int frame, double thickness, int fill, boolean closed, Canvas.Style style) {
			this.vertices = vertices.toArray(new Vertex[vertices.size()]);
			this.frame = frame;
			this.thickness = thickness;
			this.fill = fill;
			this.closed = closed;
			this.style = style;
			this.middle();
		}

		/**
		 * Averages x and y only; z stays as new Vertex() leaves it. Empty input skips the
		 * division, leaving the default vertex. E.g. (0,0), (4,0), (4,2) gives (8/3, 2/3).
		 */
		private void middle() {
			this.middle = new Vertex();
			if (vertices.length > 0) {
				for (int i=0; i<this.vertices.length; i++) {
					this.middle.x += this.vertices[i].x;
					this.middle.y += this.vertices[i].y;
				}
				middle.x /= vertices.length;
				middle.y /= vertices.length;
			}
		}

		protected void prepare(Perspective p) {
			distance = p.distance(this.middle);
		}
		
		protected void draw(Canvas canvas, Perspective p, double minDist) {
			final int 
				n = this.vertices.length;
			double 
				xs[] = new double[n], 
				ys[] = new double[n];
			Vertex
				v;
			int 		
				i;
			for (i=0; i<vertices.length; i++) {
				v = p.transformate(vertices[i]);
				xs[i] = v.x;
				ys[i] = v.y;
			}
			// Open paths are never filled, even when a fill color was given.
			if (closed && fill != UNDEFINED_COLOR) {
				canvas.solid(this.fill);
				canvas.polygon(xs, ys);
			}
			if (frame != UNDEFINED_COLOR) {
				canvas.color(this.frame);
				// One stroke width for the whole path, half of thickness scaled at the first
				// vertex; this reads vertices[0], so the path needs at least one vertex.
				canvas.stroke(p.length(vertices[0], thickness)/2, style);
				if (closed)
					canvas.polygon(xs, ys);
				else 
					canvas.line	  (xs, ys);
			}
		}

	}
	
	/**
	 * Open dashed polyline drawn with butt caps; fdash is a one-slot array refilled on each draw.
	 */
	public static class Dash extends Element {
		
		protected Vertex[]  vertices;
		protected int       frame;
		protected double    thickness;
		protected double    dash;
		protected double    offset;
		protected float[]   fdash;

		public Dash(List<Vertex> vertices, int frame, double thickness, double dash, double offset) {
			this.vertices = vertices.toArray(new Vertex[vertices.size()]);
			this.frame = frame;
			this.thickness = thickness;
			this.fdash = new float[1];
			this.dash = dash;	
			this.offset = offset;
		}

		public Dash(Vertex[] vertices, int frame, double thickness, double dash, double offset) {
			this.vertices = vertices;
			this.frame = frame;
			this.thickness = thickness;
			this.fdash = new float[1];
			this.dash = dash;	
			this.offset = offset;
		}
		
		protected void prepare(Perspective p) {
			// Sort key is the midpoint of the first and last vertex only, not of all vertices.
			this.distance = p.distance(Vertex.middle(vertices[0], vertices[vertices.length-1]));
		}

		protected void draw(Canvas canvas, Perspective p, double minDist) {
			final int 
				n = this.vertices.length;
			double 
				xs[] = new double[n], 
				ys[] = new double[n],
				off;
			Vertex
				v;
			int 		
				i;
			for (i=0; i<vertices.length; i++) {
				v = p.transformate(vertices[i]);
				xs[i] = v.x;
				ys[i] = v.y;
			}
			canvas.color(this.frame);
			// Dash length and offset are scaled at the first vertex and halved, like the stroke
			// width.
			this.fdash[0] = (float)p.length(this.vertices[0], this.dash)/2;
			off = p.length(this.vertices[0], this.offset)/2;
			canvas.stroke(p.length(this.vertices[0], this.thickness)/2, Canvas.Style.BUTT, this.fdash, off);
			canvas.line(xs, ys);
		}

	}
	
	public static class Edge extends Item {
		
		protected Vertex from;
		protected Vertex to;
		protected int    color;
		protected double thickness;
		
		public Edge(Vertex from, Vertex to, int color, double thickness) {
			super(Vertex.middle(from, to));
			// Sets the center's z to 0, so the sort distance is taken at z = 0 whatever the
			// endpoints' z values.
			this.center.z = 0;
			this.from = from;
			this.to = to;
			this.color = color;
			this.thickness = thickness;
		}
		
		protected void draw(Canvas canvas, Perspective p, double minDist) {
			canvas.color(this.color);
			Vertex
				v1 = p.transformate(this.from),
				v2 = p.transformate(this.to);
			canvas.stroke(p.length(this.from, this.thickness)/2);
			canvas.line(v1.x, v1.y, v2.x, v2.y);
		}

	}
	
	/**
	 * Circle with optional fill and frame, handled like Path; the radius is scaled by length at
	 * the center.
	 */
	public static class Spot extends Element {
		
		protected Vertex center;
		protected double radius;
		protected double thickness;
		protected int    frame;
		protected int    fill;
		
		public Spot(Vertex center, double radius, int frame, int fill, double thickness) {
			this.center = center;
			this.radius = radius;
			this.frame = frame;
			this.fill = fill;
			this.thickness = thickness;
		}
		
		protected void draw(Canvas canvas, Perspective p, double minDist) {
			Vertex
				v = p.transformate(center);
			final double 
				r = p.length(center, this.radius);
			if (fill != UNDEFINED_COLOR) {
				canvas.solid(fill);
				canvas.circle(v.x, v.y, r);
			}
			if (frame != UNDEFINED_COLOR) {
				canvas.color(frame);
				canvas.stroke(p.length(center, this.thickness)/2);
				canvas.circle(v.x, v.y, r);
			}
		}
		 
		protected void prepare(Perspective p) {
			distance = p.distance(this.center);
		}
		
	}
	
	public static class Box extends Path {

		/**
		 * Corners in order corner, +x, the point built from corner and size, +y, so the closed
		 * path goes around the rectangle.
		 */
		private static List<Vertex> content(Vertex corner, Vertex size) {
			ArrayList<Vertex>
				v = new ArrayList<Vertex>(4);			
			v.add(new Vertex(corner));
			v.add(new Vertex(corner.x+size.x, corner.y));
			v.add(new Vertex(corner, size));
			v.add(new Vertex(corner.x, corner.y+size.y));
			return v;
		}
		
		public Box(Vertex corner, Vertex size, int frame, int fill, double thickness) {
			super(content(corner, size), frame, thickness, fill);
		}
	}
	
	public static class Line extends Path {

		private static List<Vertex> content(Vertex v1, Vertex v2) {
			ArrayList<Vertex>
				v = new ArrayList<Vertex>(2);			
			v.add(v1);
			v.add(v2);
			return v;
		}
		
		public Line(Vertex v1, Vertex v2, int frame, double thickness) {
			super(content(v1, v2), frame, thickness, false, Canvas.Style.ROUND);
		}

		public Line(Vertex v1, Vertex v2, int frame, double thickness, Canvas.Style style) {
			super(content(v1, v2), frame, thickness, false, style);
		}

	}
	
	/**
	 * Fill-only closed path; frame stays UNDEFINED_COLOR, so no outline is drawn.
	 */
	public static class Triangle extends Path {

		private static List<Vertex> content(Vertex v1, Vertex v2, Vertex v3) {
			ArrayList<Vertex>
				v = new ArrayList<Vertex>(3);			
			v.add(v1);
			v.add(v2);
			v.add(v3);
			return v;
		}
		
		public Triangle(Vertex v1, Vertex v2, Vertex v3, int fill) {
			super(content(v1, v2, v3), fill);
		}
	}
	
	public static class Circle extends Path {

		/**
		 * Samples downward in steps of π/32 from 0.99·delta short of 2π: 63.01δ, 62.01δ … 0.01δ,
		 * which is exactly 64 points with none repeating the start; all keep center.z.
		 */
		private static List<Vertex> content(Vertex center, double radius) {
			final double
			delta = PI/32,
			angle0 = 2*PI - 0.99*delta;
			ArrayList<Vertex>
				v = new ArrayList<Vertex>(64);			
			double
				angle = angle0;
			while (angle >= 0) {
				v.add(new Vertex(center.x + cos(angle)*radius, center.y + sin(angle)*radius, center.z));
				angle -= delta;
			}
			return v;
		}
		
		public Circle(Vertex center, double radius, int frame, int fill, double thickness) {
			super(content(center, radius), frame, thickness, fill);
		}
	}
	
	public static class Arc extends Path {

		/**
		 * Builds an open arc sampled at about π/32 or finer, ending exactly on the end angle.
		 */
		private static List<Vertex> content(Vertex center, double radius, double a0, double a1) {
			final double 
				delta0 = PI/32;
			double
				delta,
				angle = a0,
				angleEnd;
			ArrayList<Vertex>
				v = new ArrayList<Vertex>(64);			
			// A negative sweep is turned around, e.g. a0 = 1, a1 = -0.5 becomes start 0.5 with
			// sweep 0.5.
			if (a1 < 0) {
				angle += a1;
				a1 = -a1;
			}
			angleEnd = angle + a1;
			delta = a1;
			// Halves the sweep until it is at most π/32, e.g. π/2 → π/4 → π/8 → π/16 → π/32.
			while (delta > delta0)
				delta /= 2;
			// Steps by 0.99·delta, then appends the exact end point. For a sweep of π/2 this gives
			// 17 samples (k·0.99δ, k = 0..16) plus the end, the last two at 15.84δ and 16δ. A zero
			// sweep yields only the end point.
			while (angle < angleEnd) {
				v.add(new Vertex(center.x + cos(angle)*radius, center.y + sin(angle)*radius, center.z));
				angle += 0.99*delta;
			}
			v.add(new Vertex(center.x + cos(angleEnd)*radius, center.y + sin(angleEnd)*radius, center.z));
			return v;
		}
		
		public Arc(Vertex center, double radius, double a0, double a1, int frame, double thickness) {
			super(content(center, radius, a0, a1), frame, thickness, false, Canvas.Style.ROUND);
		}
	}

	/**
	 * Label at a point: a negative color2 picks the plain label in color; otherwise the boxed
	 * helper runs with color as text color and color2 as box color.
	 */
	public static class Text extends Item {
		
		protected int frame;
		protected int color;
		protected int color2;
		protected String text;
		protected double multiplier;
		
		/**
		 * Passes color as color2 too, so a non-negative color gets the box; the multiplier
		 * constructor passes UNDEFINED_COLOR for a plain label.
		 */
		public Text(Vertex pos, int color, String text) {
			this(pos, color, color, color, text, 1);
		}
		
		public Text(Vertex pos, int color, String text, double multiplier) {
			this(pos, color, color, UNDEFINED_COLOR, text, multiplier);
		}
		
		public Text(Vertex pos, int frame, int color, int color2, String text) {
			this(pos, frame, color, color2, text, 1);
		}
		
		public Text(Vertex pos, int frame, int color, int color2, String text, double multiplier) {
			super(pos);
			this.frame = frame;
			this.color = color;
			this.color2 = color2;
			this.text = text;
			this.multiplier = multiplier;
		}
		
		protected void draw(Canvas canvas, Perspective p, double minDist) {
			if (color2 < 0)
				text(canvas, p, minDist, this.center, this.color, this.text, this.multiplier);
			else
				text(canvas, p, minDist, this.center, this.frame, this.color, this.color2, this.text, this.multiplier);
		}

	}
	
	public static class Curtain extends Item {

		protected Vertex[] polygon;
		protected int color;
		
		/**
		 * Stores the corners as p0, p2, p3, p1, so the polygon runs p0→p2→p3→p1; the sort center
		 * is the midpoint of p0 and p1.
		 */
		public Curtain(Vertex p0, Vertex p1, Vertex p2, Vertex p3, int color) {
			super(Vertex.middle(p0, p1));
			this.color = color;
			this.polygon = new Vertex[4];
			this.polygon[0] = new Vertex(p0);
			this.polygon[1] = new Vertex(p2);
			this.polygon[2] = new Vertex(p3);
			this.polygon[3] = new Vertex(p1);
		}
		
		protected void draw(Canvas canvas, Perspective p, double minDist) {
			Vertex
				v;
			final double[] 
				xx = new double[4], 
				yy = new double[4];
			canvas.solid(color);
			for (int i=0; i<4; i++) {
				v = p.transformate(this.polygon[i]);
				xx[i] = v.x;
				yy[i] = v.y;
			}
			canvas.polygon(xx, yy);
		}
	}
	
	/**
	 * Draws an ObjectModel at the projected center, optionally with a label raised in z.
	 */
	public static class SVGObject extends Item {

		private ObjectModel model;
		private int color;
		private double elevation;
		private double zoom2d, zoom3d;
		private String text;
		
		public SVGObject(Vertex center, int color, ObjectModel model) {
			this(center, color, model, 0.0, null, 1, 1);
		}

		public SVGObject(Vertex center, int color, ObjectModel model, double zoom3d) {
			this(center, color, model, 0.0, null, 1, zoom3d);
		}

		public SVGObject(Vertex center, int color, ObjectModel model, double elevation, String text, double zoom2d, double zoom3d) {
			super(center);
			this.color = color;
			this.model = model;
			// Elevation is stored already multiplied by zoom3d; draw adds it to the center's z to
			// place the label.
			this.elevation = elevation*zoom3d;
			this.text = text;
			this.zoom2d = zoom2d;
			this.zoom3d = zoom3d;
		}

		protected void draw(Canvas canvas, Perspective p, double minDist) {
			final Vertex
				v = p.transformate(this.center);		
			final double
				len = p.length(this.center, 1)*this.zoom3d;
			this.model.draw(canvas, this.color, v.x, v.y, len/100);
			// The label is skipped for null or empty text and sized by zoom2d.
			if (this.text != null && this.text.length() > 0)
			text(canvas, p, minDist, 
					new Vertex(this.center.x, this.center.y, this.center.z+this.elevation), 
					2105376,
					this.text,
					this.zoom2d);
		}
	}

	/**
	 * Layers drawn in order floor, item, top; item is sorted in place on every draw, so its list
	 * order changes after drawing.
	 */
	protected ArrayList<Element> floor = new ArrayList<Element>();
	protected ArrayList<Element> item  = new ArrayList<Element>();
	protected ArrayList<Element> top   = new ArrayList<Element>();
	
	protected Bounds bounds;
	protected double focus;
	protected double distance;
	protected boolean blanco;

	public Model3D(boolean blanco, double focus, double distance) {
		this.blanco = blanco;
		this.focus = focus;
		this.distance = distance;
	}
	
	public boolean blanco() {
		return this.blanco;
	}
	
	public void bounds(Bounds bounds) {
		this.bounds = bounds;
	}
	
	/**
	 * False when bounds are unset or not defined.
	 */
	public boolean inner(Vertex v) {
		return (this.bounds != null && this.bounds.defined()) ? bounds.inner(v) : false;
	}
	
	public Vertex center() {
		return (this.bounds != null && this.bounds.defined()) ? this.bounds.middle() : new Vertex();
	}
	
	/**
	 * Four times the smaller screen side over the larger bounds extent, e.g. 800×600 with extents
	 * 30 by 20 gives 4·600/30 = 80; without defined bounds it is 1.
	 */
	public double zoom(int width, int height) {
		if (this.bounds != null && this.bounds.defined()) {
			final Vertex
				wide = this.bounds.wide();
			return 4 * (width < height ? width : height) / (wide.x > wide.y ? wide.x : wide.y); 
		} else {
			return 1;
		}
	}
	
	public void floor(Element element) {
		this.floor.add(element);
	}
	
	public void item(Element element) {
		this.item.add(element);
	}
	
	public void top(Element element) {
		this.top.add(element);
	}
	
	/**
	 * dist is passed to every element as minDist.
	 */
	public void draw(Canvas canvas, Perspective p, boolean bg, double dist) { 
		final double
			CIRCLE_RADIUS = 100;
		Vertex
			v;
		Element
			element;
		int i;
		for (i=0; i<this.floor.size(); i++) {
			element = this.floor.get(i);
			element.draw(canvas, p, dist);
		}
		if (bg) {
			final double
				r = CIRCLE_RADIUS/p.zoom;
			final double[] 
				xx = new double[32],
				yy = new double[32];
			// 32 points at steps of π/16 make a full turn around p.center.
			for (i=0; i<32; i++) {
				v = p.transformate(new Vertex(p.center.x + r*cos(PI*i/16), p.center.y + r*sin(PI*i/16)));
				xx[i] = v.x;
				yy[i] = v.y;
			}
			canvas.stroke(1);
			canvas.solid(0x10000000);
			canvas.polygon(xx, yy);
			canvas.color(0x20000000);
			canvas.polygon(xx, yy);
		}
		// Every item must be prepared before sorting, otherwise the sort would use stale or zero
		// distances.
		for (i=0; i<this.item.size(); i++)
			this.item.get(i).prepare(p);
		Collections.sort(this.item);
		// Walks the ascending order backwards, so the largest distance is drawn first and smaller
		// ones paint over it.
		for (i=this.item.size()-1; i>=0; i--) {
			element = this.item.get(i);
			element.draw(canvas, p, dist);
		}	
		for (i=0; i<this.top.size(); i++) {
			element = this.top.get(i);
			element.draw(canvas, p, dist);
		}		
	}

}
