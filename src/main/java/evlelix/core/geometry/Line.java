/*
 * Treats a pair of vertices as a 2D segment and answers questions about it: direction,
 * containment, collinearity, parallelism, intersection, joining, overlap and which side a point
 * lies on. Most tests rest on the near-equality checks of Vertex. Containment combines a box test
 * (innero) with collinear. intersection works on the infinite lines, and distance builds on it.
 */
package evlelix.core.geometry;

public class Line {
	public Line(Vertex point1, Vertex point2) {
		from = point1;
		to = point2;
		index = 0;
	}

	public Line(Line line) {
		from = line.from;
		to = line.to;
		index = line.index;
	}

	public Bounds bounds() {
		return new Bounds(this);
	}

	public double length() {
		return from.distance(to);
	}

	public Vertex normal() {
		return Vertex.substract(to, from).normal();
	}

	public Line negative() {
		return new Line(to, from);
	}

	public Vertex unit() {
		return Vertex.substract(to, from).unit();
	}

	public boolean zero() {
		return (from.near(to));
	}

	public boolean corner(Vertex point) {
		return (from.near(point) || to.near(point));
	}

	public boolean inner(Vertex point) {
		return (innero(point) && collinear(point));
	}

	private boolean innero(Vertex point) {
		if (corner(point)) {
			return true;
		}
		return (Vertex.between(from.x, point.x, to.x) && Vertex.between(from.y,
				point.y, to.y));
	}

	/**
	 * Compares this direction with the other line's normal, in either sense.
	 */
	public boolean perpendicular(Line line) {
		Vertex norm1 = unit();
		Vertex norm2 = line.normal();
		return (norm1.near(norm2) || norm1.near(norm2.negative()));
	}

	public boolean parallel(Line line) {
		Vertex norm1 = unit();
		Vertex norm2 = line.unit();
		return (norm1.near(norm2) || norm1.near(norm2.negative()));
	}

	/**
	 * Drops a perpendicular from point, using a second vertex built from point and the normal, and
	 * measures to its foot. When line is true and the foot falls outside the segment, the nearer
	 * endpoint's distance is returned instead.
	 */
	public double distance(Vertex point, boolean line) {
		if (zero()) {
			return point.distance(from);
		} else {
			Vertex crossVertex = intersection(new Line(point, new Vertex(point,
					normal())));

			if (crossVertex == null) {
				return 0;
			} else {
				if (line && (!inner(crossVertex))) {
					double d2 = from.distance(point);
					double d3 = to.distance(point);
					return (d2 < d3 ? d2 : d3);
				}

				return point.distance(crossVertex);
			}
		}
	}

	/**
	 * A degenerate line needs point near from, a horizontal line compares y, and a vertical line
	 * compares x. Otherwise the dx/dy ratios are compared: from (0,0) to (2,4) gives 0.5, and
	 * point (1,2) gives 1/2 = 0.5, so it is collinear. A point level with from on a sloped line
	 * must be from itself, which also avoids dividing by zero.
	 */
	public boolean collinear(Vertex point) {
		if (Vertex.near(from.y, to.y)) {
			if (Vertex.near(from.x, to.x)) {
				return from.near(point);
			} else {
				return Vertex.near(from.y, point.y);
			}
		} else {
			if (Vertex.near(from.x, to.x)) {
				return Vertex.near(from.x, point.x);
			} else {
				if (Vertex.near(from.y, point.y)) {
					return from.near(point);
				} else {
					return Vertex.near((to.x - from.x) / (to.y - from.y),
							(point.x - from.x) / (point.y - from.y));
				}
			}
		}
	}

	public boolean collinear(Line line) {
		return ((parallel(line)) && (collinear(line.from)));
	}

	public double angle() {
		return Vertex.angle(from, to);
	}

	public boolean same(Line line) {
		if (line == this) {
			return true;
		}
		return (corner(line.from) && corner(line.to));
	}

	/**
	 * Lines that share an endpoint are joined when they are not parallel; parallel ones count only
	 * if neither runs back over the other.
	 */
	public boolean joined(Line line) {
		if (from.near(line.from)) {
			if (parallel(line)) {
				if (!(((line.inner(to)) || (inner(line.to))))) {
					return true;
				}
				return false;
			} else {
				return true;
			}
		}
		if (from.near(line.to)) {
			if (parallel(line)) {
				if (!(((line.inner(to)) || (inner(line.from)))))
					return true;
				return false;
			} else {
				return true;
			}
		}
		if (to.near(line.from)) {
			if (parallel(line)) {
				if (!(((line.inner(from)) || (inner(line.to)))))
					return true;
				return false;
			} else {
				return true;
			}
		}
		if (to.near(line.to)) {
			if (parallel(line)) {
				if (!(((line.inner(from)) || (inner(line.from)))))
					return true;
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public boolean overlap(Line line) {
		if (same(line)) {
			return true;
		}
		if (collinear(line)) {
			if (innero(line.from) || innero(line.to) || line.innero(from)
					|| line.innero(to))
				return true;
		}
		return false;
	}

	public Vertex middle() {
		return middle(0.5);
	}

	public Vertex middle(double fi) {
		return Vertex.middle(from, to, fi);
	}

	/**
	 * Solves the two infinite lines with the determinant q; a near-zero q means they are parallel,
	 * so the result is null. Example: (0,0)-(2,0) against (1,1)-(1,-1) gives q = 4 and ua = 2, a
	 * ratio of 0.5, so the point is (1, 0).
	 */
	public Vertex intersection(Line line) {
		double q;
		double ua;

		q = ((to.x - from.x) * (line.from.y - line.to.y) - (to.y - from.y) * (line.from.x - line.to.x));
		ua = ((to.y - from.y) * (from.x - line.from.x) - (to.x - from.x) * (from.y - line.from.y));
		if (Vertex.zero(q)) {
			return null;
		}
		ua = ua / q;
		q = line.from.x + (line.to.x - line.from.x) * ua;
		ua = line.from.y + (line.to.y - line.from.y) * ua;

		return new Vertex(q, ua);
	}

	/**
	 * Returns 0 for a collinear point, otherwise 1 or -1, found by testing whether the point's
	 * angle from from lies within a half-turn window next to the line's angle; right and left read
	 * the sign.
	 */
	private int getSide(Vertex point) {
		double angle1, angle2;

		angle1 = Vertex.angle(from, to);
		angle2 = Vertex.angle(from, point);

		if (collinear(point))
			return 0;
		if (angle1 <= Math.PI)
			return ((angle2 < angle1) || (angle2 > (angle1 + Math.PI)) ? 1 : -1);
		else
			return ((angle2 < angle1) && (angle2 > (angle1 - Math.PI)) ? 1 : -1);
	}

	public boolean right(Vertex point) {
		if (getSide(point) > 0)
			return true;
		else
			return false;
	}

	public boolean left(Vertex point) {
		if (getSide(point) < 0)
			return true;
		else
			return false;
	}

	public Vertex from;
	public Vertex to;
	public int index;
}
