/*
 * Keeps an axis-aligned box around 3D vertices as a min and a max corner, and widens it in place
 * as points arrive; every add overload ends up in add(Vertex). The box stays undefined, with both
 * corners null, until the first non-null point arrives. After that the queries read the two
 * corners, and inner and diagonal use only x and y.
 */
package evlelix.core.geometry;

import java.util.List;

public class Bounds {
	public Bounds() {
	}

	public Bounds(Vertex point) {
		add(point);
	}

	public Bounds(Bounds bounds) {
		add(bounds);
	}

	public Bounds(List<Vertex> list) {
		add(list);
	}

	public Bounds(Vertex[] list) {
		add(list);
	}

	public Bounds(Line line) {
		add(line);
	}

	public boolean defined() {
		if ((this.min != null && this.max != null)) {
			return true;
		}
		return false;
	}

	/**
	 * Null points are skipped. The first point seeds both corners with separate new Vertex
	 * objects, so later widening writes into those objects and not into the caller's point; after
	 * that each axis can only grow outward.
	 */
	public void add(Vertex point) {
		if (point != null) {
			if (defined()) {
				if (min.x > point.x) {
					min.x = point.x;
				}
				if (max.x < point.x) {
					max.x = point.x;
				}
				if (min.y > point.y) {
					min.y = point.y;
				}
				if (max.y < point.y) {
					max.y = point.y;
				}
				if (min.z > point.z) {
					min.z = point.z;
				}
				if (max.z < point.z) {
					max.z = point.z;
				}
			} else {
				min = new Vertex(point);
				max = new Vertex(point);
			}
		}
	}

	public void add(List<Vertex> list) {
		for (Vertex elem : list) {
			add(elem);
		}
	}

	public void add(Vertex[] list) {
		for (Vertex elem : list) {
			add(elem);
		}
	}

	/**
	 * An undefined box has null corners, so adding it changes nothing.
	 */
	public void add(Bounds bounds) {
		add(bounds.min);
		add(bounds.max);
	}

	public void add(Line line) {
		add(line.from);
		add(line.to);
	}

	public Vertex wide() {
		if (defined()) {
			Vertex point = new Vertex(max.x - min.x, max.y - min.y);
			point.z = max.z - min.z;
			return point;
		} else {
			return new Vertex(0.0, 0.0);
		}
	}

	public Vertex middle() {
		if (defined()) {
			return Vertex.middle(min, max);
		} else {
			return null;
		}
	}

	/**
	 * The test is strict but padded by the epsilon on each side, so a point lying on an edge
	 * counts as inside; z is never checked.
	 */
	public boolean inner(Vertex point) {
		if (defined()) {
			return ((min.x - Vertex.epsilon() < point.x) && (point.x < max.x + Vertex.epsilon()) && (min.y - Vertex
					.epsilon() < point.y) && (point.y < max.y + Vertex.epsilon()));
		} else {
			return false;
		}
	}

	public boolean inner(Vertex point, double epsilon) {
		if (defined()) {
			return ((min.x - epsilon < point.x) && (point.x < max.x + epsilon) && (min.y - epsilon < point.y) && (point.y < max.y + epsilon));
		} else {
			return false;
		}
	}

	/**
	 * Runs from the (min.x, max.y) corner to the (max.x, min.y) corner.
	 */
	public Line diagonal() {
		if (defined()) {
			return new Line(new Vertex(min.x, max.y), new Vertex(max.x, min.y));
		} else {
			return null;
		}
	}

	public Vertex min;
	public Vertex max;
}
