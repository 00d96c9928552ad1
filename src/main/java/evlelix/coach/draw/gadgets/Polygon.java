/*
 * Holds a polygon sketch whose corner list lives in a PolylineProperty, and rebuilds its bounds
 * and snap elements through update() after every change, including construction, rotate, move and
 * vertex edits. tool() builds two tools once and reuses them: mover drags the whole shape and, on
 * click, gives selection to selector, which edits single vertices and edges. draw renders a
 * translucent fill under a solid outline with optional edge lengths. draft shows a two-pass
 * outline while editing, build adds a floor path to the 3D model, and save writes vertices and
 * layer.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.Selector;
import evlelix.coach.property.PolylineProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Atom;

public class Polygon extends Region 
{
	protected static boolean CONVEX = false;
	private static final String VERTICES = "vertices";
	
	protected static final double THICKNESS = 0.05;

	private PolylineProperty polygon;
	private Tool mover, selector;
	
	public Polygon(Plan plan) 
	{
		super(plan);
		polygon = new PolylineProperty(new Vertex());
		this.layer = 6;
		update();
	}

	public Polygon(Plan plan, PolylineProperty polygon, int color) 
	{
		super(plan);
		this.polygon = new PolylineProperty(polygon, plan, VERTICES, this);
		this.color.load(color);
		this.layer = 6;
		update();
	}

	public Polygon(Plan plan, Atom atom) 
	{
		super(plan, atom);
		this.polygon = new PolylineProperty(plan, VERTICES, this, atom);
		this.layer = 6;
		
		// A loaded polygon that fails the validity check is still kept, but it is marked inactive.
		if (!this.polygon.valid(CONVEX, true)) this.active = false;
		
		update();
	}

	public Polygon(Polygon that) 
	{
		super(that);
		this.polygon = new PolylineProperty(that.polygon, plan, VERTICES, this);
		this.layer = 6;
		update();
	}
	
	@Override
	public void rotate(double angle, double sin, boolean modify)
	{
		polygon.rotate(angle, sin, modify);
		update();
	}
	
	@Override
	public String name() { return "polygon"; }
	
	public PolylineProperty polygon() { return polygon; }
	
	@Override
	public boolean bouys() { return true; }
	
	@Override
	public Vertex[] vertices() { return polygon.vertices(); }
	
	@Override
	public void update() 
	{
		// Everything is rebuilt from scratch, walking the vertices backwards. Vertex i yields a
		// Vertex element with index i and a Line element from i to i+1, wrapping at the end. With
		// 4 vertices, i=3 gives the edge 3→0.
		bounds = new Bounds();
		elements.clear();
		Vertex[] vertices = polygon.value();
		for (int i = vertices.length - 1; i >= 0; i--) 
		{
			int next = i + 1;
			if (next >= vertices.length) next = 0;
			bounds.add(vertices[i]);
			elements.add(new Element.Vertex(i, this, vertices[i], Element.Vertex.Type.NONE));
			elements.add(new Element.Line(i, this, new Line(vertices[i], vertices[next])));
		}
		// The fill element uses index 99. In selector.drag, any index at or above polygon.size()
		// moves the whole shape, so grabbing the fill moves the polygon as long as it has at most
		// 99 vertices.
		elements.add(new Element.Polygon(99, this, new evlelix.core.geometry.Polygon(vertices)));
	}

	@Override
	public void move(Vertex position, boolean modify) 
	{
		polygon.move(position);
		update();
	}

	@Override
	public Tool tool(Element element) 
	{
		// Both tools are created on the first call only. mover's click therefore keeps using the
		// element passed to that first call.
		if (mover == null) {
			selector = new Tool() 
			{
				private static final int VERTEX = 1;
				private static final int LINE = 2;
				
				private int index = -1, dragged = -1;
				private Vertex position;
				
				@Override
				public boolean grab(Vertex point, boolean shift)
				{
					Snap snap = model.snap(point, draw, null, Polygon.this);
					if (snap.part() == Polygon.this) {
						index = snap.element().index();
						position = set.view().meter(point);
						// Other element kinds, such as the fill, leave dragged at 0, so they reach
						// only the whole-shape move in drag.
						dragged = 0;
						if (snap.element() instanceof Element.Vertex) dragged = VERTEX;
						if (snap.element() instanceof Element.Line) dragged = LINE;
					}
					else {
						index = -1;
						dragged = -1;
						position = null;
					}
					return true;
				}
				
				@Override
				public void drag(Vertex point)
				{
					if (index < 0) return;
					
					if (position == null || index >= polygon.size()) {
						// The y coordinate is negated before it is converted to meters, here and
						// in mover.
						Polygon.this.move(new Vertex(set.view().meter(point.x), 
							set.view().meter(-point.y)));
						invalidate();
						return;
					}
					
					if (dragged == VERTEX) {
						int back = index - 1;
						int next = index + 1;
						if (back < 0) back = polygon.size() - 1;
						if (next >= polygon.size()) next = 0;
	
						Vertex cursor = new Vertex(set.view().meter(point.x), 
							set.view().meter(-point.y));
						
						position = new Vertex(position, cursor);
						// dragging a vertex onto a neighbour removes it
						if (position.distance(polygon.get(next)) < 0.15 || 
							position.distance(polygon.get(back)) < 0.15) {
							if (polygon.remove(index, CONVEX, true)) {
								index = -1;
								Polygon.this.update();
								invalidate();
							}
							return;
						}
						
						// move returns false when the new shape breaks the CONVEX or validity
						// rule. In that case nothing is rebuilt or redrawn.
						if (polygon.move(index, position, CONVEX, true)) {
							Polygon.this.update();
							invalidate();
						}
					}
					
					if (dragged == LINE) {
						// dragging an edge inserts a new vertex after its start
						if (polygon.insert(index + 1, position, CONVEX, true)) {
							index++;
							dragged = VERTEX;
							Polygon.this.update();
							invalidate();
						}
					}
				}
					
				@Override
				public void drop(Vertex point) 
				{
					index = -1;
					position = null;
				}

				@Override
				public boolean click(Vertex point, boolean firstClick, boolean lastClick) { return false; }

				@Override
				public void draft(Draw draw) { Polygon.this.draft(draw); }
			};
			
			mover = new Tool() 
			{
				@Override
				public void drag(Vertex point) 
				{
					Polygon.this.move(new Vertex(set.view().meter(point.x), 
						set.view().meter(-point.y)));
					invalidate();
				}
				
				@Override
				public void drop(Vertex point) { set.tool(null); }

				@Override
				public boolean click(Vertex point, boolean firstClick, boolean lastClick) 
				{
					// Clicking the shape hands it to the scene selector with the vertex-editing
					// tool attached.
					Selector tool = (Selector) set.selector();
					tool.select(element.part(), Polygon.this.selector);
					return true;
				}
			};
		}
		return mover; 
	}

	protected static void title(Plan plan, Draw draw, int color, Vertex[] vertices, boolean rotate, boolean clockwise) 
	{
		double height = plan.texts().font() * 1.3;
		// Each pass labels the edge from the previous vertex to vertex i at its midpoint. When
		// rotate is true, starting at 0 also labels the closing edge from last to first.
		for (int i = rotate ? 0 : 1; i < vertices.length; i++) 
		{
			Vertex last = vertices[(i == 0)? vertices.length - 1: i - 1];
			Vertex point = vertices[i]; 
			Vertex middle = Vertex.middle(last, point);
			double angle = Vertex.angle(last, point);
			double distance = Vertex.distance(last, point);
			// left holds for angles up to π. right holds strictly between π/2 and 3π/2, and a
			// clockwise winding flips both. For example, with angle π and counter-clockwise
			// winding, both are true, so the label aligns left and stays on the midpoint. Labels
			// that are not right drop by 1.3 font heights.
			boolean left = (angle <= Math.PI)? true: false;
			boolean right = (angle > 90.0 / 360.0 * 2 * Math.PI)
				&& (angle < 270.0 / 360.0 * 2 * Math.PI);
			if (clockwise) 
			{
				right = !right;
				left = !left;
			}
			if (!right) middle.y -= height;
			drawLength(plan, draw, color, null, distance, middle, 0.0, 
				left ? Align.LEFT: Align.RIGHT);
		}
	}

	@Override
	public void draw(Draw draw, int index, boolean highlighted) 
	{
		double[] x = draw.transform(polygon.value(), View.Axis.X);
		double[] y = draw.transform(polygon.value(), View.Axis.Y);
		draw.stroke(THICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 1.0);
		// The same outline is drawn twice: first filled with the colour at alpha 0x30, then
		// stroked in the full colour.
		draw.solid(0x30000000 | color.value(highlighted));
		draw.polygon(x, y, true);
		draw.color(color.value(highlighted));
		draw.polygon(x, y, true);
		if (title.value()) title(plan, draw, color.value(highlighted), polygon.value(), true, polygon.clockwise());
	}
	
	@Override
	public void draft(Draw draw) 
	{
		Vertex[] vertices = polygon.value();
		double[] x = draw.transform(vertices, View.Axis.X);
		double[] y = draw.transform(vertices, View.Axis.Y);
		// A 3-pixel light grey pass sits under a 1-pixel dark red pass, and vertex spots are drawn
		// in each pass.
		for (int pass = 0; pass < 2; pass++) 
		{
			if (pass == 0) {
				draw.stroke(3, Draw.Unit.PIXEL);
				draw.color(0xE0E0E0);
			} else {
				draw.stroke(1, Draw.Unit.PIXEL);
				draw.color(0xA00000);
			}
			
			draw.polygon(x, y, true);
			for (int j = 0; j < vertices.length; j++)
				draw.spot(vertices[j]);
		}
		// Lengths appear here only when draw does not show them, so they are visible while editing
		// either way.
		if (!title.value()) title(plan, draw, 0xA00000, polygon.value(), true, polygon.clockwise());
	}

	@Override
	public void build(Model3D canvas, int palette) 
	{
		int color = this.color.value(canvas.blanco());
		// The path uses the same stroke thickness and translucent fill that draw uses.
		canvas.floor(new Model3D.Path(polygon.value(), color, THICKNESS, 
			0x30000000 | color, true));
	}
	
	@Override
	public void save(Atom atom) 
	{
		super.save(atom);
		polygon.save(atom);
		// layer is stored alongside the vertices.
		atom.set("layer", layer); 
	}
	
	@Override
	public Sketch copy() { return new Polygon(this); }
}
