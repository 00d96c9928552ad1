/*
 * Holds an open polyline as a vertex list plus edges, bounds and total length, all derived by
 * build() at construction. With fewer than two vertices the stripe is invalid, and the vertex list
 * is null. offset makes a parallel polyline. condense inserts nodes that lie on its edges, using a
 * temporary doubly linked list of StripeVertex.
 */
package evlelix.core.geometry;

import java.util.ArrayList;
import java.util.List;

public class Stripe {
	public Stripe(List<Vertex> newvert) {
		vertex = new ArrayList<Vertex>();
		for (Vertex elem : newvert) {
			vertex.add(elem);
		}
		build();
	}

	public Stripe(Stripe stripe) {
		this(stripe.vertex);
	}

	public Stripe(Line line) {
		vertex = new ArrayList<Vertex>();
		vertex.add(line.from);
		vertex.add(line.to);
		build();
	}

	private void build() {
		length = 0;

		if (vertex.size() >= 2) {
			edge = new ArrayList<Line>();
			for (int i = 1; i < vertex.size(); i++) {
				Line element = new Line(vertex.get(i - 1), vertex.get(i));
				length += element.length();
				edge.add(element);
			}
		} else {
			vertex = null;
		}

		bounds = new Bounds(vertex);
	}

	// builds a parallel stripe at distance offs
	public Stripe offset(double offs) {
		List<Vertex> newvertex = new ArrayList<Vertex>();

		double angle2 = 0;
		double angle1 = edge.get(0).angle();

		// For each vertex, the turn between the previous and next edge is wrapped into [-π, π].
		// The first vertex uses the first edge twice and the last reuses the last edge, so both
		// move straight out perpendicular by offs. A right-angle turn moves about 1.41·offs along
		// the bisector, keeping offs from both edges, and sharp turns are capped at 10·offs.
		for (int i = 0; i < vertex.size(); i++) {
			angle2 = angle1;
			if (i < edge.size())
				angle1 = edge.get(i).angle();

			double angle = angle1 - angle2;
			if (angle < (-Math.PI))
				angle += 2 * Math.PI;

			if (angle > Math.PI)
				angle -= 2 * Math.PI;

			double calc = Math.PI - angle;

			angle = angle2 - calc / 2;

			double x = offs / Math.abs(Math.sin(calc / 2));

			if (Math.abs(Math.sin(calc / 2)) < 0.1) {
				x = offs * 10;
			}

			newvertex.add(new Vertex(vertex.get(i), new Vertex(x * Math.cos(angle), x
					* Math.sin(angle))));
		}
		return new Stripe(newvertex);
	}

	public Stripe condense(List<Vertex> nodes) {
		ArrayList<StripeVertex> sVs = getStripeVertices();
		boolean madeChanges = false;

		if (nodes == null) {
			return this;
		}

		for (Vertex node : nodes) {
			if (!bounds.inner(node)) {
				continue;
			}

			StripeVertex sV = sVs.get(0);
			// Stops if the node already matches the current or next vertex. Inserts only go after
			// sV, so sVs.get(0) stays the head, and later nodes can land on edges split by earlier
			// inserts.
			while (sV.right != null && !sV.own.near(node) && !sV.right.own.near(node)) {
				if (sV.rightEdge.inner(node)) {
					StripeVertex n = new StripeVertex(node);

					n.left = sV;
					n.right = sV.right;
					n.left.right = n;
					n.right.left = n;

					n.reCalc();
					n.left.reCalc();
					n.right.reCalc();

					madeChanges = true;
					break;
				}
				sV = sV.right;
			}
		}
		if (!madeChanges) {
			return this;
		}

		ArrayList<Vertex> result = new ArrayList<Vertex>();
		StripeVertex sV = sVs.get(0);
		while (sV != null) {
			result.add(sV.own);
			sV = sV.right;
		}

		return new Stripe(result);
	}

	private ArrayList<StripeVertex> getStripeVertices() {
		StripeVertex lastSV = null;
		ArrayList<StripeVertex> res = new ArrayList<StripeVertex>();

		for (int i = 0; i < vertex.size(); i++) {
			StripeVertex csv = new StripeVertex(vertex.get(i));

			if (lastSV != null) {
				csv.left = lastSV;
				lastSV.right = csv;
				lastSV.reCalc();
			}
			lastSV = csv;
			res.add(csv);
		}
		if (lastSV != null) {
			lastSV.reCalc();
		}

		return res;
	}

	public boolean valid() {
		return vertex != null ? true : false;
	}

	/**
	 * Returns the internal list, so changes made through it bypass build() and leave edges, bounds
	 * and length stale.
	 */
	public List<Vertex> vertices() {
		return vertex;
	}

	public List<Line> edges() {
		return edge;
	}

	public Bounds bounds() {
		return bounds;
	}

	public double length() {
		return this.length;
	}

	protected ArrayList<Vertex> vertex;
	protected ArrayList<Line> edge;
	protected Bounds bounds;
	protected double length;

	private class StripeVertex {
		public StripeVertex(Vertex own) {
			this.own = own;
		}

		/**
		 * Must run again on any node whose right neighbour changes, as condense does for all three
		 * nodes around an insert.
		 */
		public void reCalc() {
			if (this.right != null) {
				this.rightEdge = new Line(this.own, this.right.own);
			} else {
				this.rightEdge = null;
			}
		}

		public Vertex own;
		public StripeVertex left, right;
		public Line rightEdge;
	}
}
