/*
 * Defines the targets a pointer can snap to in a drawing. Each nested subclass models one kind of
 * target: a point, a ring outline, a segment, a filled polygon, a filled disc, a grid axis or a
 * placeholder. Every target answers the same questions. distance measures how far a point lies
 * from it, and priority ranks it against others. relevant decides whether a second target adds
 * anything next to it, and fit projects the mouse onto it, alone or at its crossing with another
 * target. draft paints its marker. The base fields index, part and ghost are private, set once in
 * the constructor and read only through accessors.
 */
package evlelix.core.draw;

public abstract class Element {

	/**
	 * Point target. fit(mouse) always returns the stored point, so snapping onto it locks the
	 * result to that exact position.
	 */
	public static class Vertex extends Element {

    	public enum Type {
    		NONE, GIZMO, SPOT, CROSS;
    	}

    	private evlelix.core.geometry.Vertex vertex;
		/**
		 * Set only by the constructor that takes a second vertex. Otherwise it stays null and
		 * draft draws a plain cross.
		 */
		private evlelix.core.geometry.Vertex direction;
		private boolean radial;
		private Type type;

		public Vertex(int index, Part part, evlelix.core.geometry.Vertex value, Type type) {
			this(index, part, value, type, false);
		}

		public Vertex(int index, Part part, evlelix.core.geometry.Vertex value, Type type, boolean ghost) {
			super(index, part, ghost);
			vertex = value;
			this.type = type;
		}

		/**
		 * This form always uses type CROSS and is never a ghost. to becomes the direction handed
		 * to draw.cross together with radial.
		 */
		public Vertex(int index, Part part, evlelix.core.geometry.Vertex vertex, evlelix.core.geometry.Vertex to, boolean radial) {
			super(index, part);
			this.vertex = vertex;
			type = Type.CROSS;
			direction = to;
			this.radial = radial;
		}

		public evlelix.core.geometry.Vertex vertex() {
			return vertex;
		}

		@Override
		public int priority() {
			// A negative index ranks one step lower: index -1 gives 10 and index 0 gives 11. Both
			// outrank lines and rings at 9.
			return index() < 0 ? 10 : 11;
		}

		@Override
		public double distance(evlelix.core.geometry.Vertex vertex) {
			return this.vertex.distance(vertex);
		}

		@Override
		public boolean relevant(Element element) {
			if (element instanceof Vertex) {
				// Another point counts only when it is not near this one, so coincident points are
				// never offered as a second target.
				return !((Vertex) element).vertex.near(vertex);
			}
			return true;
		}

		@Override
		public void draft(Draw draw, evlelix.core.geometry.Vertex offset) {
			// NONE falls through to default and draws nothing.
			switch (type) {
				case CROSS:
					if (direction == null) {
						draw.cross(vertex);
					} else {
						draw.cross(vertex, direction, radial);
					}
					break;
				case GIZMO:
					draw.gizmo(vertex);
					break;
				case SPOT:
					draw.spot(vertex);
					break;
				default:
					break;
			}
		}

		@Override
		protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex mouse) {
			return vertex;
		}

		@Override
		public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex mouse) {
			if (element instanceof Vertex) {
				// Two points cross only where they coincide, and then this point is returned.
				// Every other element kind yields null.
				return vertex.near(((Vertex) element).vertex) ? vertex : null;
			}
			return null;
		}

    }

	/**
	 * Outline target. distance is the gap to the circumference, and fit moves the mouse onto the
	 * circumference along the direction Vertex.angle gives from the center.
	 */
	public static class Ring extends Element {

		private evlelix.core.geometry.Vertex center;
		private double radius;

		public Ring(int index, Part part, evlelix.core.geometry.Vertex center, double radius) {
			super(index, part);
			this.center = center;
			// Taking the absolute value makes a negative radius describe the same ring, and
			// distance relies on a non-negative radius.
			this.radius = Math.abs(radius);
		}

		@Override
		public int priority() {
			return 9;
		}

		@Override
		public double distance(evlelix.core.geometry.Vertex vertex) {
			// Example with center (0,0) and radius 5: point (3,0) gives |3-5| = 2, and point (7,0)
			// also gives 2.
			return Math.abs(center.distance(vertex) - radius);
		}

		@Override
		public boolean relevant(Element element) {
			// Relevant only when there is no other element, so a ring never pairs with a second
			// target. Polygon and Circle follow the same rule.
			if (element == null) {
				return true;
			}
			return false;
		}

		@Override
		public void draft(Draw draw, evlelix.core.geometry.Vertex offset) {
		}

		@Override
		protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex mouse) {
			double angle = evlelix.core.geometry.Vertex.angle(center, mouse);
			return new evlelix.core.geometry.Vertex(center.x + Math.cos(angle) * radius, center.y + Math.sin(angle) * radius);
		}

		@Override
		public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex mouse) {
			// The other element is ignored, so any pairing falls back to the plain projection.
			return fit(mouse);
		}

	}

	/**
	 * Segment target whose distance can be widened by an offset band.
	 */
	public static class Line extends Element {

		private evlelix.core.geometry.Line line;
		/**
		 * Half-width of a band around the segment inside which distance reports 0. The default is
		 * 0, which disables the band.
		 */
		private double offset;

		public Line(int index, Part part, evlelix.core.geometry.Line line) {
			this(index, part, line, 0);
		}

		public Line(int index, Part part, evlelix.core.geometry.Line line, double offset) {
			super(index, part);
			this.line = line;
			this.offset = offset;
		}

		public evlelix.core.geometry.Line line() {
			return line;
		}

		@Override
		public int priority() {
			return 9;
		}

		@Override
		public double distance(evlelix.core.geometry.Vertex vertex) {
			// The perpendicular through the point is built from the line's normal. Its crossing
			// with the line is the foot of the point.
			evlelix.core.geometry.Vertex normal = line.normal();
			evlelix.core.geometry.Line perpendicular = new evlelix.core.geometry.Line(vertex, new evlelix.core.geometry.Vertex(normal, vertex));
			evlelix.core.geometry.Vertex inner = line.intersection(perpendicular);
			// When there is no foot, or line.inner rejects it, the distance to the nearer endpoint
			// is used. For example, endpoint distances of 3 and 4 give 3.
			if (inner == null || !line.inner(inner)) {
				double from = vertex.distance(line.from);
				double to = vertex.distance(line.to);
				return from < to ? from : to;
			}
			double distance = vertex.distance(inner);
			if (distance < offset) {
				// inside the offset band along the line counts as a direct hit
				evlelix.core.geometry.Vertex from = new evlelix.core.geometry.Vertex(line.from, new evlelix.core.geometry.Vertex(normal, offset));
				// Builds a line through the start point shifted by offset along the normal. It
				// then measures to where that line meets the same perpendicular.
				inner = new evlelix.core.geometry.Line(from, new evlelix.core.geometry.Vertex(from, line.unit())).intersection(perpendicular);
				if (inner != null && vertex.distance(inner) < offset) {
					return 0;
				}
			}
			return distance;
		}

		@Override
		public boolean relevant(Element element) {
			if (element instanceof Vertex) {
				evlelix.core.geometry.Vertex vertex = ((Vertex) element).vertex;
				// A point matters unless it sits on either endpoint, because the endpoints are
				// already targets of their own.
				return !line.from.near(vertex) && !line.to.near(vertex);
			} else if (element instanceof Line) {
				evlelix.core.geometry.Line other = ((Line) element).line;
				// Another segment matters unless line.same reports it as this one.
				return !line.same(other);
			}
			return true;
		}

		@Override
		public void draft(Draw draw, evlelix.core.geometry.Vertex offset) {
			// Draws a radial cross at offset aimed at the far endpoint. An offset on from aims at
			// to, and any other offset aims at from.
			draw.cross(offset, offset.near(line.from) ? line.to : line.from, true);
		}

		@Override
		protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex mouse) {
			// Unlike distance, the foot is returned without the inner check. If intersection
			// yields null, that null is passed back.
			return line.intersection(new evlelix.core.geometry.Line(mouse, new evlelix.core.geometry.Vertex(line.normal(), mouse)));
		}

		@Override
		public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex mouse) {
			if (element instanceof Vertex) {
				evlelix.core.geometry.Vertex vertex = ((Vertex) element).vertex;
				// A point is accepted only when line.inner accepts it for this segment.
				return line.inner(vertex) ? vertex : null;
			} else if (element instanceof Line) {
				evlelix.core.geometry.Line remote = ((Line) element).line;
				evlelix.core.geometry.Vertex inner = line.intersection(remote);
				// The crossing must satisfy inner on both segments. If either check fails, or the
				// lines give no intersection, the result is null.
				return (inner != null && remote.inner(inner) && line.inner(inner)) ? inner : null;
			}
			return null;
		}

	}

	/**
	 * Area target with all-or-nothing distance: 0 inside and Double.MAX_VALUE outside, so it wins
	 * only when the mouse is within it.
	 */
	public static class Polygon extends Element {

		private evlelix.core.geometry.Polygon polygon;

		public Polygon(int index, Part part, evlelix.core.geometry.Vertex[] vertexs) {
			super(index, part);
			polygon = new evlelix.core.geometry.Polygon(vertexs);
		}

		public Polygon(int index, Part part, evlelix.core.geometry.Polygon polygon) {
			super(index, part);
			this.polygon = polygon;
		}

		/**
		 * Despite the name line, this returns the polygon.
		 */
		public evlelix.core.geometry.Polygon line() {
			return polygon;
		}

		@Override
		public int priority() {
			return 8;
		}

		@Override
		public double distance(evlelix.core.geometry.Vertex vertex) {
			return polygon.inner(vertex) ? 0 : Double.MAX_VALUE;
		}

		@Override
		public boolean relevant(Element element) {
			if (element == null) {
				return true;
			}
			return false;
		}

		@Override
		public void draft(Draw draw, evlelix.core.geometry.Vertex offset) {
		}

		@Override
		protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex mouse) {
			// Both fit forms return the mouse unchanged inside the area and null outside. The
			// other element plays no part.
			return polygon.inner(mouse) ? mouse : null;
		}

		@Override
		public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex mouse) {
			return polygon.inner(mouse) ? mouse : null;
		}

	}

	/**
	 * Filled disc that acts like Polygon but with an adjustable priority, 8 by default. hidden is
	 * stored as the ghost flag.
	 */
	public static class Circle extends Element {

		private evlelix.core.geometry.Vertex center;
		private double radius;
		private int priority;

		public Circle(int index, Part part, evlelix.core.geometry.Vertex center, double radius) {
			this(index, part, center, radius, false, 8);
		}

		public Circle(int index, Part part, evlelix.core.geometry.Vertex center, double radius, int priority) {
			this(index, part, center, radius, false, priority);
		}

		public Circle(int index, Part part, evlelix.core.geometry.Vertex center, double radius, boolean hidden) {
			this(index, part, center, radius, hidden, 8);
		}

		public Circle(int index, Part part, evlelix.core.geometry.Vertex center, double radius, boolean hidden, int priority) {
			super(index, part, hidden);
			this.center = center;
			this.radius = Math.abs(radius);
			this.priority = priority;
		}

		@Override
		public int priority() {
			return priority;
		}

		public evlelix.core.geometry.Vertex center() {
			return center;
		}

		@Override
		public double distance(evlelix.core.geometry.Vertex vertex) {
			// The boundary is inclusive. With radius 5, a point exactly 5 away gives 0.
			return center.distance(vertex) <= radius ? 0: Double.MAX_VALUE;
		}

		@Override
		public boolean relevant(Element element) {
			if (element == null) {
				return true;
			}
			return false;
		}

		@Override
		public void draft(Draw draw, evlelix.core.geometry.Vertex offset) {
		}

		@Override
		protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex mouse) {
			return center.distance(mouse) <= radius ? mouse : null;
		}

		@Override
		public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex mouse) {
			return center.distance(mouse) <= radius ? mouse : null;
		}

	}

	/**
	 * Placeholder with priority 0 and distance 0 that is never relevant. fit(mouse) hands the
	 * mouse back, and fit with another element gives null.
	 */
	public static class Null extends Element {

		public Null() {
			// Uses index 0 and no part.
			super(0, null);
		}

		@Override
		public int priority() {
			return 0;
		}

		@Override
		public double distance(evlelix.core.geometry.Vertex vertex) {
			return 0;
		}

		@Override
		public boolean relevant(Element element) {
			return false;
		}

		@Override
		public void draft(Draw draw, evlelix.core.geometry.Vertex offset) {
		}

		@Override
		protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex mouse) {
			return mouse;
		}

		@Override
		public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex mouse) {
			return null;
		}

	}

	/**
	 * Base for single-axis grid snapping. density is the spacing between grid lines in the same
	 * units as vertex coordinates.
	 */
	public static abstract class Grid extends Element {

		protected double density;
		protected evlelix.core.geometry.Vertex vertex;

		public Grid(double density) {
			super(0, null);
			this.density = density;
		}

		@Override
		public int priority() {
			// Priority 1 sits below every other target in this file except Null.
			return 1;
		}

		@Override
		public boolean relevant(Element element) {
			return true;
		}

		@Override
		public void draft(Draw draw, evlelix.core.geometry.Vertex mouse) {
			draw.cross(mouse, false);
		}

		public void vertex(evlelix.core.geometry.Vertex vertex) {
			this.vertex = vertex;
		}

	}

	public static class XGrid extends Grid {

		public XGrid(double density) {
			super(density);
		}

		@Override
		public double distance(evlelix.core.geometry.Vertex vertex) {
			// Gap to the nearest multiple of density. Example with density 10 and x 23:
			// round(2.3)=2 gives 20, so the gap is 3.
			return Math.abs(vertex.x - Math.round(vertex.x / density) * density);
		}

		@Override
		protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex mouse) {
			// Only x is snapped, and y is kept from the mouse.
			return new evlelix.core.geometry.Vertex(Math.round(mouse.x / density) * density, mouse.y);
		}

		@Override
		public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex mouse) {
			double x = Math.round(mouse.x / density) * density;
			if (element instanceof Vertex) {
				evlelix.core.geometry.Vertex vertex = ((Vertex) element).vertex;
				// A point is accepted when its x is near the snapped grid column. The point
				// itself, not the column, is returned.
				return evlelix.core.geometry.Vertex.near(x, vertex.x) ? vertex : null;
			} else if (element instanceof Line) {
				evlelix.core.geometry.Line line = ((Line) element).line;
				// A vertical line through the column is built from (x,0) and (x,1), and its
				// crossing must lie inside the segment.
				evlelix.core.geometry.Vertex inner = line.intersection(new evlelix.core.geometry.Line(new evlelix.core.geometry.Vertex(x, 0), new evlelix.core.geometry.Vertex(x, 1)));
				return (inner != null && line.inner(inner)) ? inner : null;
			}
			return null;
		}

	}

	public static class YGrid extends Grid {

		public YGrid(double density) {
			super(density);
		}

		@Override
		public double distance(evlelix.core.geometry.Vertex vertex) {
			return Math.abs(vertex.y - Math.round(vertex.y / density) * density);
		}

		@Override
		protected evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex mouse) {
			return new evlelix.core.geometry.Vertex(mouse.x, Math.round(mouse.y / density) * density);
		}

		@Override
		public evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex mouse) {
			// Same scheme as XGrid with the roles of x and y swapped.
			double y = Math.round(mouse.y / density) * density;
			if (element instanceof Vertex) {
				evlelix.core.geometry.Vertex vertex = ((Vertex) element).vertex;
				return evlelix.core.geometry.Vertex.near(y, vertex.y) ? vertex : null;
			} else if (element instanceof Line) {
				evlelix.core.geometry.Line line = ((Line) element).line;
				evlelix.core.geometry.Vertex inner = line.intersection(new evlelix.core.geometry.Line(new evlelix.core.geometry.Vertex(0, y), new evlelix.core.geometry.Vertex(1, y)));
				return (inner != null && line.inner(inner)) ? inner : null;
			} else if (element instanceof XGrid) {
				// Pairing with an XGrid yields the grid node. This grid's density is used for both
				// axes. Example with density 10 and mouse (23,-17): (20,-20).
				return new evlelix.core.geometry.Vertex(Math.round(mouse.x / density) * density, y);
			}
			return null;
		}

	}

	private Part part;
	private int index;
	private boolean ghost;

	public Element(int index, Part part) {
		this(index, part, false);
	}

	/**
	 * The hidden argument becomes the ghost flag.
	 */
	public Element(int index, Part part, boolean hidden) {
		this.part = part;
		this.index = index;
		this.ghost = hidden;
	}

	public Part part() {
		return part;
	}

	public int index() {
		return index;
	}

	public boolean ghost() {
		return ghost;
	}

	public abstract int priority();

	public abstract double distance(evlelix.core.geometry.Vertex vertex);

	public abstract boolean relevant(Element element);

	public abstract void draft(Draw draw, evlelix.core.geometry.Vertex offset);

	/**
	 * Single-target projection. The two-argument form returns the crossing with another target, or
	 * null when there is none, and the subclasses make it public.
	 */
	protected abstract evlelix.core.geometry.Vertex fit(evlelix.core.geometry.Vertex mouse);

	protected abstract evlelix.core.geometry.Vertex fit(Element element, evlelix.core.geometry.Vertex mouse);

}
