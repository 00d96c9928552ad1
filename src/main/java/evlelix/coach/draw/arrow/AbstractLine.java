/*
 * Builds the drawable polyline of an arrow from its control points and gives the concrete line
 * styles shared geometry helpers. build first calls curve, which either keeps straight segments or
 * fits blended parabolas through the points, and trims both ends by the knob offsets. It then
 * records the curve length, the editable elements and the ends, and passes the sampled line to the
 * subclass's build. pieces, milestone, tangent, curve3D and dash3D offer resampling, positions
 * along the line and 3D output to subclasses, and a static cache maps style codes to icons.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.coach.property.PolylineProperty;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Path;
import evlelix.core.geometry.Line;
import evlelix.core.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLine {

	/**
	 * Bit flags tested against lineStyle; STRAIGHTS makes build and curve keep straight segments
	 * between control points instead of fitting parabolas.
	 */
	static final int DISABLE_3D = 0x0100;
	static final int STRAIGHTS = 0x1000;

	static final int METHOD_PIECES = 0x0000;	
	static final int METHOD_CURVE3D = 0x0000;
	/**
	 * Holds the STRAIGHTS and DISABLE_3D bits plus the low bit 1.
	 */
	static final int METHOD_ZIGZAG2D = 0x1101;

	static final double THICKNESS_3D = 0.08;

	/**
	 * Style codes accepted by instantiate and icon; a code without a case in instantiate, DOT
	 * among them, yields a LineSingle.
	 */
	public static final int SINGLE = 0;
	public static final int DOUBLE = 1;
	public static final int DASH = 2;
	public static final int WAVE = 3;
	public static final int ZIGZAG = 4;
	public static final int DOT = 5;
	public static final int BOLD = 6;
	public static final int SOLIDDASH = 7;
	private static final int ICONS = 12;

	/**
	 * Icon cache shared by all instances and filled lazily, one slot per code from 0 to ICONS - 1.
	 */
	private static LineIcon[] icons;

	ArrayList<Element> elements;
	Vertex from;
	Vertex to;
	/**
	 * backward and forward are the ends of the trimmed curve, while from and to are the first and
	 * last control points.
	 */
	Vertex backward;
	Vertex forward;
	double length;

	public static AbstractLine instantiate(int code) {
		switch (code) {
		case SINGLE:
			return new LineSingle();
		case DOUBLE:
			return new LineDouble();
		case DASH:
			return new LineDash();
		case WAVE:
			return new LineWave();
		case ZIGZAG:
			return new LineZigZag();
		case BOLD:
			return new LineBold();
		case SOLIDDASH:
			return new LineSolidDash();
		}
		return new LineSingle();
	}

	public static LineIcon icon(int code) {
		if (icons == null)
			icons = new LineIcon[ICONS];
		// Out-of-range codes share the SINGLE slot, while in-range codes without their own class
		// fill their own slot with the fallback icon.
		if (code < 0 || code >= ICONS)
			code = SINGLE;
		if (icons[code] == null)
			icons[code] = instantiate(code).icon();
		return icons[code];
	}

	public abstract int code();

	public abstract LineIcon icon();

	public AbstractLine() {
		// All four ends refer to one Vertex instance until build assigns them separately.
		from = to = backward = forward = new Vertex();
	}

	public void build(Arrow a, PolylineProperty points, int lineStyle, double arrowScale, KnobAbstraction start,
			KnobAbstraction end) {
		// curve reads points.get(1), so at least two control points are required.
		ArrayList<Vertex> line = curve(points, lineStyle, arrowScale, start, end);
		// length is the arc length of the trimmed curve, e.g. (0,0),(3,0),(3,4) gives 3 + 4 = 7.
		length = 0.0;
		Vertex prev = line.get(0);
		for (int i = 1; i < line.size(); ++i) {
			Vertex p = line.get(i);
			length += prev.distance(p);
			prev = p;
		}
		elements = new ArrayList<Element>();
		// Control points become gizmo elements in reverse order, each keeping its own index.
		for (int i = points.size() - 1; i >= 0; --i)
			elements.add(new Element.Vertex(i, a, points.get(i), Element.Vertex.Type.GIZMO));
		// With two points or STRAIGHTS each segment becomes a line element indexed by its start
		// point; otherwise the sampled curve points are added as plain vertices with index -1.
		if (points.size() == 2 || (lineStyle & STRAIGHTS) != 0) {
			for (int i = 1; i < points.size(); ++i)
				elements.add(new Element.Line(i - 1, a, new Line(points.get(i - 1), points.get(i))));
		}
		else {
			for (int i = line.size() - 1; i >= 0; --i)
				elements.add(new Element.Vertex(-1, a, line.get(i), Element.Vertex.Type.NONE));
		}
		from = points.get(0);
		to = points.get(points.size() - 1);
		backward = line.get(0);
		forward = line.get(line.size() - 1);
		// The subclass build runs last so it can rely on length, elements and the four ends set
		// above.
		build(arrowScale, line);
	}

	public abstract void build(double arrowScale, ArrayList<Vertex> points);

	public double length() {
		return length;
	}

	public List<Element> elements() {
		if (elements == null)
			elements = new ArrayList<Element>();
		return elements;
	}

	public abstract void render(Draw draw, double arrowScale, int lineStyle, boolean show);

	public abstract void build(Model3D model, ArrowShape shape, int lineStyle, int color);

	public abstract Path path();
	
	public boolean thin(){
		return true;
	}

	/**
	 * e.g. arrowScale 2 gives 0.16.
	 */
	public double thickness(double arrowScale) {
		return THICKNESS_3D * arrowScale;
	}

	// parabola through a towards b, oriented along the bisector of a->b and a->c;
	// degenerates to the straight segment a-b when b is nearly on that axis
	ArrayList<Vertex> parabola(Vertex a, Vertex b, Vertex c, int steps) {
		ArrayList<Vertex> result = new ArrayList<Vertex>();
		double average = (Vertex.angle(a, b) + Vertex.angle(a, c)) / 2;
		// bb is b in a frame centred on a whose x axis is the bisector; within 0.05 of that axis
		// no parabola is fitted.
		Vertex bb = Vertex.substract(b.rotate(a, -average), a);
		if (Math.abs(bb.y) < 0.05) {
			result.add(a);
			result.add(b);
			return result;
		}
		// yscale makes x = yscale*y*y pass through bb: with bb = (2, 1) and steps 2, y = 0, 0.5, 1
		// gives x = 0, 0.5, 2. The steps+1 results run from a to b, rotated back about a.
		double yscale = bb.x / (bb.y * bb.y);
		double delta = bb.y / steps;

		for (int i = 0; i <= steps; ++i) {
			double y = delta * i;
			double x = a.x + y * y * yscale;
			y += a.y;
			result.add(new Vertex(x, y).rotate(a, average));
		}
		return result;
	}

	ArrayList<Vertex> curve(PolylineProperty points, int style, double size, KnobAbstraction start,
			KnobAbstraction end) {
		ArrayList<Vertex> result = new ArrayList<Vertex>();
		int s = points.size();
		// Straight case: the first and last points move along their end segments by the knob
		// offsets for size, and inner points are kept.
		if (s < 3 || (style & STRAIGHTS) != 0) {
			Vertex dir = new Vertex(points.get(1), points.get(0).negative()).unit();
			result.add(new Vertex(points.get(0), new Vertex(dir, start.offset(size))));
			for (int i = 1; i < s - 1; ++i)
				result.add(points.get(i));
			dir = new Vertex(points.get(s - 2), points.get(s - 1).negative()).unit();
			result.add(new Vertex(points.get(s - 1), new Vertex(dir, end.offset(size))));
			return result;
		}
		int divs = 30;
		double left = start.offset(size);

		// The first parabola runs from points[1] to points[0] and is read backward while the start
		// offset is consumed; its vertex at points[1] is skipped because the next section adds it.
		ArrayList<Vertex> parab = parabola(points.get(1), points.get(0), points.get(2), divs);
		for (int i = parab.size() - 1; i > 0; --i) {
			if (left > 0.0001) {
				if (i > 0) {
					double l = parab.get(i).distance(parab.get(i - 1));
					if (l <= left)
						left -= l;
					else
						result.add(Vertex.middle(parab.get(i), parab.get(i - 1), left / l));
				}
			}
			else
				result.add(parab.get(i));
		}

		// Each inner segment i to i+1 blends a parabola leaving i with one leaving i+1 read
		// backward, so both run from i to i+1, with linear weights: at j = 15 of 30 each
		// contributes half. A degenerate parabola replaces the blend by one vertex, and index divs
		// is left to the next section.
		for (int i = 1; i < points.size() - 2; ++i) {
			parab = parabola(points.get(i), points.get(i + 1), points.get(i - 1), divs);
			if (parab.size() == 2)
				result.add(parab.get(0));
			else {
				ArrayList<Vertex> parab2 = parabola(points.get(i + 1), points.get(i), points.get(i + 2), divs);
				if (parab2.size() == 2)
					result.add(parab2.get(0));
				else
					for (int j = 0; j < divs; ++j) {
						double r2 = (double) j / divs;
						double r1 = 1 - r2;
						result.add(new Vertex(parab.get(j).x * r1 + parab2.get(divs - j).x * r2, parab.get(j).y * r1
								+ parab2.get(divs - j).y * r2));
					}
			}
		}

		// The last parabola runs from the second-to-last point to the last; left becomes its arc
		// length minus the end offset, e.g. 5 - 1 = 4, and the walk below stops 4 units along at
		// an interpolated vertex.
		parab = parabola(points.get(points.size() - 2), points.get(points.size() - 1), points.get(points.size() - 3),
				divs);
		left = -end.offset(size);
		for (int i = parab.size() - 1; i > 0; --i) {
			double v = parab.get(i).distance(parab.get(i - 1));
			left += v;
		}
		
		// A degenerate last parabola is added whole, without trimming.
		if (parab.size() == 2) {
			for (int i = 0; i < 2; ++i)
				result.add(parab.get(i));
		}
		else
			for (int i = 0; i <= divs; ++i) {
				if (i > 0) {
					double v = parab.get(i).distance(parab.get(i - 1));
					if (left - v > 0.0001) {
						result.add(parab.get(i));
						left -= v;
					}
					else {
						result.add(Vertex.middle(parab.get(i - 1), parab.get(i), left / v));
						break;
					}
				}
				else
					result.add(parab.get(i));

			}
		return result;
	}

	List<Vertex> pieces(double gap, List<Vertex> line, int style, double arrowScale) {
		// Curved lines are resampled at even spacing; with STRAIGHTS the input list itself is
		// returned.
		if ((style & STRAIGHTS) == 0) {
			ArrayList<Vertex> result = new ArrayList<Vertex>();
			double length = 0.0;
			for (int i = 1; i < line.size(); ++i)
				length += line.get(i - 1).distance(line.get(i));
			if (length < 0.001)
				return result;
			// The interval count is forced odd so that taking every other interval takes both the
			// first and the last. Example: length 10, gap 2, arrowScale 1 gives 5 intervals of
			// 1.9998, sampled at 0, 1.9998, up to 9.999.
			int pieces = (int) Math.round(arrowScale * length / gap);
			if (pieces % 2 == 0)
				pieces += 1;
			// Subtracting 0.001 keeps the last sample inside the line despite rounding.
			gap = (length - 0.001) / pieces;

			double total = 0.0;
			double s = 0;

			for (int i = 0; i < line.size() - 1; ++i) {
				Vertex p = line.get(i);
				Vertex diff = Vertex.substract(line.get(i + 1), p);
				double l = diff.length();
				// s carries the distance already run into the next segment, so spacing stays even
				// across vertices.
				while (s <= l) {
					total = s / l;
					result.add(new Vertex(p.x + diff.x * total, p.y + diff.y * total));
					s += gap;
				}
				s -= l;
			}

			return result;
		}
		else
			return line;

	}

	void curve3D(Model3D model, ArrowShape shape, int lineStyle, List<Vertex> points, int color){
		// Fewer than two points draw nothing; a flat height gives a single floor path.
		if (points.size()>=2) {
			if (!shape.height.flat()) {
				List<Vertex> p1 = shape.elevate(points);
				List<Vertex> px = new ArrayList<>();
				Vertex v = p1.get(0);
				px.add(v);
				for (int i = 1; i < p1.size(); ++i) {
					v = p1.get(i);
					px.add(v);
					// Elevated lines are split into paths each reaching at least 1.0 in straight
					// distance from its first vertex; neighbouring paths share their boundary
					// vertex.
					if (px.size() >= 2 && px.get(0).distance(v) >= 1.0) {
						model.item(new Model3D.Path(px, color, thickness(shape.scale), false));
						px = new ArrayList<>();
						px.add(v);
					}
				}
				if (px.size() >= 2)
					model.item(new Model3D.Path(px, color, thickness(shape.scale), false));
			}
			else
				model.floor(new Model3D.Path(points, color, thickness(shape.scale), false));
		}
	}
	
	void dash3D(Model3D model, ArrowShape shape, int lineStyle, List<Vertex> points, int color, double step){
		if (points.size()>=2) {
			// One period is a dash plus a gap, each step long.
			double period = 2.0 * step;
			if (!shape.height.flat()) {
				List<Vertex> p1 = shape.elevate(points);
				List<Vertex> px = new ArrayList<>();
				Vertex start = p1.get(0);
				Vertex v = start;
				px.add(v);
				double length = 0;
				double lengthStart = 0;
				for (int i = 1; i < p1.size(); ++i) {
					length += v.distance(p1.get(i));
					v = p1.get(i);
					px.add(v);
					if (px.get(0).distance(v) >= 1.0) {
						model.item(new Model3D.Dash(px, color, thickness(shape.scale), step, lengthStart));
						px = new ArrayList<>();
						px.add(v);
						// lengthStart hands the arc length modulo the period to the next chunk so
						// the pattern continues: with step 0.5 and 2.3 travelled it is 0.3.
						// Periods of 0.01 or less leave it at 0.
						if (period > 0.01)
							lengthStart = length % period;
					}
				}
				if (px.size() >= 2)
					model.item(new Model3D.Dash(px, color, thickness(shape.scale), step, lengthStart));
			}
			else
				model.item(new Model3D.Dash(points, color, thickness(shape.scale), step,0.0));
		}	
	}
	
	/**
	 * Returns the point at arc distance position, e.g. segments of 3 and 4 with position 5 give
	 * the midpoint of the second; below 0.01 gives the first vertex, past the end the last.
	 */
	Vertex milestone(List<Vertex> line, double position) {
		if (position < 0.01)
			return line.get(0);
		Vertex pre = null;
		for (Vertex v : line) {
			if (pre != null) {
				double dst = pre.distance(v);
				if (dst < position)
					position -= dst;
				else
					return Vertex.middle(pre, v, position / dst);
			}
			pre = v;
		}
		return line.get(line.size() - 1);
	}

	/**
	 * Returns the angle of the segment holding arc distance position; fewer than two vertices give
	 * 0, and a position past the end gives the angle of the chord from the first to the last
	 * vertex.
	 */
	double tangent(List<Vertex> line, double position) {
		if (line.size() < 2)
			return 0;
		Vertex pre = null;
		for (Vertex v : line) {
			if (pre != null) {
				double dst = pre.distance(v);
				if (dst < position)
					position -= dst;
				else
					return Vertex.angle(pre, v);
			}
			pre = v;
		}
		return Vertex.angle(line.get(0), line.get(line.size() - 1));
	}
}
