/*
 * Defines the ball markers a plan can draw, each of which renders as a small canvas icon and as a
 * plan symbol scaled by a size. A shared table of all four kinds is built lazily on first use and
 * then indexed by the plan's "ball_type" parameter. Each kind carries a sport bitmask, and types()
 * keeps a kind when that mask shares any bit with the caller's.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Library;
import evlelix.coach.draw.Model3D;
import evlelix.coach.draw.Plan;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.svg.Sprite;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

public abstract class BallType {
	public static final double CROSS_RADIUS = 0.15;
	public static final int ORANGE = 0xf08000;
	public static final String BALLTYPE = "ball_type";
	private static final double DOT_RADIUS = 0.15;
	private static final double CROSS_THICKNESS = 0.15;

	protected int index;
	protected int sports;

	/**
	 * Filled once by init and shared by every plan afterwards.
	 */
	private static BallType types[];

	/**
	 * The Fullerene sprite is taken from the library of the first plan passed in; later plans
	 * reuse that same sprite.
	 */
	private static void init(Plan plan) {
		if (types == null) {
			types = new BallType[4];
			types[0] = new Cross(0);
			types[1] = new Fullerene(1, plan.library());
			types[2] = new Dot(2);
			types[3] = new OrangeDot(3);
		}
	}

	public static BallType type(Plan plan) {
		init(plan);
		int i = (int) plan.parameter(BALLTYPE);
		// An out-of-range parameter falls back to index 0, so a value of 7 yields the Cross.
		return types[i >= 0 && i < types.length ? i : 0];
	}

	public static int count() {
		return types == null ? 3 : types.length;
	}

	public static BallType[] types(Plan plan, int sports) {
		init(plan);
		ArrayList<BallType> list = new ArrayList<>();
		// Example: with sports = 1, Cross (9 & 1 = 1) and Fullerene (1) are kept, while Dot (-2 &
		// 1 = 0) and OrangeDot (10 & 1 = 0) are dropped.
		for (BallType type : types)
			if ((type.sports & sports) != 0)
				list.add(type);
		return list.toArray(new BallType[list.size()]);
	}

	BallType(int i, int sports) {
		this.index = i;
		this.sports = sports;
	}

	public Box icon() {
		// The margin is subtracted from each side, so the icon is drawn inset by twice the margin
		// in width and height.
		final int margin = Utility.inch(.08);
		return new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double w,
					double h) {
				BallType.this.icon(canvas, x + margin, y + margin, w - 2 * margin, h - 2
						* margin);
			}
		};
	}

	abstract void icon(Canvas canvas, double x, double y, double w, double h);

	abstract void draw(Draw draw, Vertex v, double size, int color,
			boolean monochrome);

	public int index() {
		return index;
	}

	static class Cross extends BallType {
		Cross(int i) {
			super(i, 9);
		}

		@Override
		void icon(Canvas canvas, double x, double y, double w, double h) {
			double s = w * .4;
			canvas.color(0xe0e0e0);
			// Scales the plan's thickness-to-radius ratio onto the icon's arm length; since both
			// constants are 0.15, a 100-wide icon gets 40-long arms and a stroke width of 40.
			canvas.stroke(s / CROSS_RADIUS * CROSS_THICKNESS, Canvas.Style.BUTT);
			double cx = x + w / 2;
			double cy = y + h / 2;
			canvas.line(cx + s, cy + s, cx - s, cy - s);
			canvas.line(cx - s, cy + s, cx + s, cy - s);
		}

		@Override
		void draw(Draw draw, Vertex v, double size, int color, boolean mono) {
			// The arm half-length and the stroke width are both 0.15 of size, and the stroke width
			// is given in meters.
			double s = size * CROSS_RADIUS;
			draw.color(color);
			draw.stroke(size * CROSS_THICKNESS, Draw.Unit.METER, Canvas.Style.BUTT, 2.0);
			draw.line(v.x + s, v.y + s, v.x - s, v.y - s);
			draw.line(v.x - s, v.y + s, v.x + s, v.y - s);
		}

		/**
		 * Adds a white 3D object built from the sport's "ball_3d" library entry at point p.
		 */
		void model(Model3D model, Vertex p, Library lib, double size) {
			model.item(new Model3D.SVGObject(p, 0xffffff, lib.object(Sport
					.instance().string("ball_3d")), size));
		}
	}

	static class Dot extends BallType {
		Dot(int i) {
			super(i, -2);
		}

		@Override
		void icon(Canvas canvas, double x, double y, double w, double h) {
			double size = w * .35;
			canvas.solid(0xe0e0e0);
			canvas.circle(x + w / 2, y + h / 2, size);
		}

		@Override
		void draw(Draw draw, Vertex v, double size, int color, boolean mono) {
			double r = size * DOT_RADIUS;
			draw.solid(color);
			draw.circle(v, r);
		}

		void model(Model3D model, Vertex p, Library lib, double size) {
			model.item(new Model3D.SVGObject(p, 0xffffff, lib.object(Sport
					.instance().string("ball_3d")), size));

		}
	}

	static class Fullerene extends BallType {
		private Sprite svg;

		Fullerene(int i, Library lib) {
			super(i, 1);
			// If the library entry has no sprite, svg stays null and both icon and draw handle
			// that case.
			svg = lib.object("ball2d").sprite();
		}

		@Override
		void icon(Canvas canvas, double x, double y, double w, double h) {
			if (svg != null) {
				double size = w * .05;
				svg.draw(canvas, x + w / 2, y + h / 2, size, size);
			}
		}

		@Override
		void draw(Draw draw, Vertex v, double size, int color, boolean mono) {
			// In monochrome mode, or without a sprite, this falls back to a plain dot in the
			// caller's color.
			if (svg != null && !mono)
				draw.sprite(svg, v, size * .01);
			else {
				double r = size * DOT_RADIUS;
				draw.solid(color);
				draw.circle(v.x, v.y, r);
			}
		}
	}

	static class OrangeDot extends BallType {
		OrangeDot(int i) {
			super(i, 10);
		}

		@Override
		void icon(Canvas canvas, double x, double y, double w, double h) {
			double size = w * .35;
			canvas.stroke(2);
			canvas.solid(ORANGE);
			canvas.circle(x + w / 2, y + h / 2, size);
			canvas.color(0xe0e0e0);
			canvas.circle(x + w / 2, y + h / 2, size);
		}

		@Override
		void draw(Draw draw, Vertex v, double size, int color, boolean mono) {
			double r = size * DOT_RADIUS;
			// The orange fill is drawn first so that the 0.05 m outline in the caller's color
			// stays visible on top of it.
			draw.solid(ORANGE);
			draw.circle(v, r);
			draw.stroke(.05, Draw.Unit.METER);
			draw.color(color);
			draw.circle(v, r);
		}
	}
}
