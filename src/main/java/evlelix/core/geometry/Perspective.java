/*
 * Projects 3D vertices onto a 2D view. Each point is shifted by center, optionally mirrored in y,
 * rotated by angle in the xy plane and tilted by tilt in the yz plane. It is then divided in
 * perspective using focus and distance, scaled by zoom and offset by x and y. distance and length
 * repeat the shift and mirror to measure from an eye point. All settings are public fields read on
 * every call.
 */
package evlelix.core.geometry;

import java.util.ArrayList;
import java.util.List;

public class Perspective {
	public Perspective(double focus, double distance) {
		this.focus = focus;
		this.distance = distance;

		tilt = 0;
		angle = 0;

		y = 0;
		x = 0;
		zoom = 1;
		mirror = false;

		center = new Vertex();
	}

	public Perspective(Perspective perspective) {
		focus = perspective.focus;
		distance = perspective.distance;
		angle = perspective.angle;
		tilt = perspective.tilt;
		x = perspective.x;
		y = perspective.y;
		zoom = perspective.zoom;
		mirror = perspective.mirror;
		// center gets its own Vertex object, so assigning to one view's center fields leaves the
		// other's unchanged.
		center = new Vertex(perspective.center);
	}

	public Vertex transformate(Vertex point) {
		return (transformate(point.x, point.y, point.z));
	}

	public Line transformate(Line line) {
		return (new Line(transformate(line.from.x, line.from.y, line.from.z),
				transformate(line.to.x, line.to.y, line.to.z)));
	}

	public List<Vertex> transformate(List<Vertex> list) {
		List<Vertex> normalarray = new ArrayList<Vertex>();

		for (Vertex elem : list) {
			normalarray.add(transformate(elem.x, elem.y, elem.z));
		}

		return normalarray;
	}

	public Vertex[] transformate(Vertex[] list) {
		Vertex[] normalarray = new Vertex[list.length];

		for (int i = 0; i < list.length; i++) {
			normalarray[i] = transformate(list[i].x, list[i].y, list[i].z);
		}

		return normalarray;
	}

	public Vertex transformate(double xp, double yp, double zp) {
		double xpr, ypr, zpr;
		double r;
		double fi;

		xpr = xp - center.x;
		ypr = yp - center.y;
		zpr = zp - center.z;

		if (mirror) {
			ypr = -ypr;
		}

		if (Math.abs(angle) > 0.001) // rotation
		{
			// Converts to polar form, using asin for the angle and reflecting it when x is
			// negative, then adds angle; both rotations are skipped below 0.001 rad.
			r = Math.sqrt(xpr * xpr + ypr * ypr);
			if (Math.abs(r) < 0.001) {
				fi = angle;
			} else {
				fi = Math.asin(ypr / r);
				if (xpr < 0) {
					fi = Math.PI - fi;
				}
				fi = fi + angle;
			}
			xpr = r * Math.cos(fi);
			ypr = r * Math.sin(fi);
		}

		if (Math.abs(tilt) > 0.001) // tilt
		{
			r = Math.sqrt(zpr * zpr + ypr * ypr);
			if (Math.abs(r) < 0.001) {
				fi = tilt;
			} else {
				fi = Math.asin(ypr / r);
				if (zpr < 0) {
					fi = Math.PI - fi;
				}
				fi = fi + tilt;
			}
			zpr = r * Math.cos(fi);
			ypr = r * Math.sin(fi);
		}

		// Depth grows with y. With no rotation, focus 100, distance 900, center at the origin and
		// point (50, 0, 20), den = 1000, so the result is (x + 5, y - 2). A near-zero den returns
		// a default Vertex.
		double den = distance - ypr + focus;

		if (Math.abs(den) < 0.001) {
			return new Vertex();
		}

		return new Vertex(x + zoom * focus * xpr / den, y + zoom
				* focus * -zpr / den);
	}

	public double distance(Vertex point) {
		return (distance(point.x, point.y, point.z));
	}

	/**
	 * Measures to an eye placed distance + focus from center, in the direction set by angle and
	 * tilt.
	 */
	public double distance(double xp, double yp, double zp) {
		double xpr, ypr, zpr;
		double r, k;

		xpr = xp - center.x;
		ypr = yp - center.y;
		zpr = zp - center.z;

		if (mirror) {
			ypr = -ypr;
		}
		r = distance + focus;
		k = r * Math.sin(tilt) - zpr;
		r = r * Math.cos(tilt);
		xpr = r * Math.sin(angle) - xpr;
		ypr = r * Math.cos(angle) - ypr;

		return (Math.sqrt(xpr * xpr + ypr * ypr + k * k));
	}

	public double length(Vertex point, double length) {
		return (length(point.x, point.y, point.z, length));
	}

	public double length(double xp, double yp, double zp, double length) {
		double xpr, ypr, zpr;
		double r, k;

		xpr = xp - center.x;
		ypr = yp - center.y;
		zpr = zp - center.z;

		if (mirror) {
			ypr = -ypr;
		}
		r = distance + focus;
		k = r * Math.sin(tilt) - zpr;
		r = r * Math.cos(tilt);
		xpr = r * Math.sin(angle) - xpr;
		ypr = r * Math.cos(angle) - ypr;

		r = Math.sqrt(xpr * xpr + ypr * ypr + k * k);

		// Scales by focus over the eye distance: focus 100 at distance 1000 turns 10 into 1.
		// Nearer than focus, the length stays full size; zoom applies in both cases.
		return zoom * (r < focus ? length : focus * length / r);
	}

	public boolean mirror;
	public double focus;
	public double distance;
	public double angle;
	public double tilt;
	public double x;
	public double y;
	public double zoom;
	public Vertex center;
}
