/*
 * Builds a simple polygon from a vertex sequence: the constructors drop a closing duplicate and
 * consecutive near-duplicates, then init checks winding and self-intersection. Any failed check
 * sets vertex to null, which valid reports and inner treats as "outside". Valid polygons always
 * store counter-clockwise vertices, one edge per vertex, and a bounding box that inner uses first.
 */
package evlelix.core.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polygon {
	public Polygon(Polygon poly) {
		this(poly.vertex);
	}

	/**
	 * Fewer than three points, or two near-equal points that are not adjacent, leave the polygon
	 * invalid.
	 */
	public Polygon(Vertex[] newvert) {
		Vertex prev, last;
		prev = null;
		vertex = new ArrayList<Vertex>();

		if (newvert.length < 3) {
			vertex = null;
			return;
		}

		// Simple closed polyline check.
		last = newvert[newvert.length - 1];
		// If the first and last points are near, the last one is skipped so the ring is not closed
		// twice.
		if (!newvert[0].near(last)) {
			last = null;
		}

		for (Vertex currp : newvert) {
			if ((currp == last) || (currp == prev)
					|| ((prev != null) && (currp.near(prev)))) {
				continue;
			}

			for (Vertex currv : vertex) {
				if (currv.near(currp)) {
					vertex = null;
					return;
				}
			}

			vertex.add(currp);
			prev = currp;
		}

		init();
	}

	/**
	 * Same steps as the array constructor; the copy constructor reaches this one because its field
	 * is a list.
	 */
	public Polygon(List<Vertex> newvert) {
		Vertex prev, last;
		prev = null;
		vertex = new ArrayList<Vertex>();

		if (newvert.size() < 3) {
			vertex = null;
			return;
		}

		// Simple closed polyline check.
		last = newvert.get(newvert.size() - 1);
		if (!newvert.get(0).near(last)) {
			last = null;
		}

		for (Vertex currp : newvert) {
			if ((currp == last) || (currp == prev)
					|| ((prev != null) && (currp.near(prev)))) {
				continue;
			}

			for (Vertex currv : vertex) {
				if (currv.near(currp)) {
					vertex = null;
					return;
				}
			}

			vertex.add(currp);
			prev = currp;
		}

		init();
	}

	private void init() {
		if (vertex.size() < 3) {
			vertex = null;
			return;
		}

		List<Double> angles = angles(vertex);

		int sum = sumangles(angles);
		if (Vertex.zero(sum)) {
			vertex = null;
			return;
		}

		// Reversing here means edges and every later step can assume counter-clockwise order.
		if (sum < 0) // clock
		{
			ArrayList<Vertex> res = new ArrayList<Vertex>();
			for (int i = vertex.size() - 1; i >= 0; i--) {
				res.add(vertex.get(i));
			}
			vertex = res;
			angles = angles(vertex);
		}

		// Formation edge
		edge = new ArrayList<Line>();
		// Edge i runs from vertex i-1 to vertex i, so edge 0 closes the ring from the last vertex.
		Vertex prev = vertex.get(vertex.size() - 1);
		for (int i = 0; i < vertex.size(); i++) {
			edge.add(new Line(prev, vertex.get(i)));
			prev = vertex.get(i);
		}

		// Query for intersection
		for (Line line1 : edge) {
			for (Line line2 : edge) {
				// Adjacent edges share an endpoint by construction, so they are skipped; any other
				// pair that crosses inside both segments or overlaps makes the polygon invalid.
				if ((line1 == line2) || (line1.joined(line2))) {
					continue;
				}

				Vertex iVertex = line1.intersection(line2);
				if (iVertex != null) {
					if ((line1.inner(iVertex)) && (line2.inner(iVertex))) {
						vertex = null;
						edge = null;
						return;
					}
				} else if (line1.overlap(line2)) {
					vertex = null;
					edge = null;
					return;
				}
			}
		}

		bounds = new Bounds(vertex);
	}

	private List<Double> angles(List<Vertex> vertex) {
		double angle;
		int nextindex, previndex;

		List<Double> res = new ArrayList<Double>();

		for (int i = 0; i < vertex.size(); i++) {
			if (i == 0) {
				previndex = vertex.size() - 1;
			} else {
				previndex = i - 1;
			}

			if (i == vertex.size() - 1) {
				nextindex = 0;
			} else {
				nextindex = i + 1;
			}
			// Turning angle at vertex i, wrapped into [-π, π]. For a counter-clockwise square each
			// turn is +π/2, so the sum is 2π.
			angle = Vertex.angle(vertex.get(i), vertex.get(nextindex))
					- Vertex.angle(vertex.get(previndex), vertex.get(i));
			if (angle < -Math.PI) {
				angle += 2 * Math.PI;
			}
			if (angle > Math.PI) {
				angle -= 2 * Math.PI;
			}
			res.add(angle);
		}

		return res;
	}

	// 0 - invalid, -1 - clock, 1 count-clock
	private int sumangles(List<Double> angle) {
		// Returns 1 for a total near 2π, -1 near -2π, and 0 otherwise, which init treats as
		// invalid.
		double sum = 0.0;

		for (double elem : angle) {
			sum += elem;
		}

		if (Vertex.near(sum, 2 * Math.PI)) {
			return 1;
		}
		if (Vertex.near(sum, -2 * Math.PI)) {
			return -1;
		}
		return 0;
	}

	public boolean inner(Vertex point) {
		double delta;
		boolean fi = true;
		boolean shifted = false;
		int l;
		double x, y;

		if (vertex == null) {
			return false;
		}
		if (bounds == null) {
			return false;
		}

		if (!bounds.inner(point)) {
			return false;
		}

		// Delta takes -1.2ε, then +1.2ε; the next value, 3.6ε, ends the loop, so there are at most
		// two scans, shifting first down and then up.
		for (delta = -Vertex.epsilon() * 1.2; delta < Vertex.epsilon() * 3.0; delta = delta + 2.4 * Vertex.epsilon())
		{
			y = point.y;
			fi = true;

			// move the scan line off the vertices
			while (fi) {
				// Shifts y until it is not near any vertex's y, so no crossing lands exactly on a
				// vertex.
				fi = false;

				for (Vertex currp : vertex) {
					if (Vertex.near(y, currp.y)) {
						y += delta;
						fi = true;
						shifted = true;
						break;
					}
				}
			}

			List<Double> accept = new ArrayList<Double>();

			// Collects the x where each edge spanning y meets the scan line.
			for (Line currl : edge) {
				if (Vertex.between(currl.from.y, y, currl.to.y)) {
					x = currl.from.x + (currl.to.x - currl.from.x) / (currl.to.y - currl.from.y)
							* (y - currl.from.y);
					accept.add(x);
				}
			}

			Collections.sort(accept);

			// Even-odd rule: after sorting, each pair of crossings (0,1), (2,3)… bounds an inside
			// span.
			for (l = 1; l < accept.size(); l += 2) {
				if (Vertex.between(accept.get(l - 1), point.x, accept.get(l))) {
					return true;
				}
			}

			// An unshifted scan is exact, so its miss is final; a shifted scan gets a second try
			// in the other direction.
			if (!shifted) {
				return false;
			}
		}

		return false;
	}

	public boolean valid() {
		return vertex != null ? true : false;
	}

	public List<Vertex> vertices() {
		return vertex;
	}

	public List<Line> edges() {
		return edge;
	}

	public Bounds bounds() {
		return bounds;
	}

	protected ArrayList<Vertex> vertex;
	protected ArrayList<Line> edge;
	protected Bounds bounds;
}
