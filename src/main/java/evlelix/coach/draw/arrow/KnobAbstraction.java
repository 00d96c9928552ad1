/*
 * Base for the decorations at either end of an arrow. instantiate maps codes 0 to 7 to single
 * shared instances, so every arrow using a kind shares one object. Each knob reports its code, how
 * far it extends for a given size, and whether it is an arrowhead. It can also draw itself in 2D,
 * build itself into a 3D model and draw a preview icon.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public abstract class KnobAbstraction {
	// 0: none
	// 1: stick
	// 2: arrow
	// 3: arrowstick
	// 4: circle
	// 5: arc
	// 6: doublestick
	// 7: V

	public static final int NONE       = 0x00;
	public static final int STICK      = 0x01;
	public static final int ARROW      = 0x02;
	public static final int ARROWSTICK = 0x03;
	public static final int CIRCLE     = 0x04;
	public static final int ARC        = 0x05;
	public static final int DOUBLESTICK= 0x06;
	public static final int V          = 0x07;

	static final KnobAbstraction none = new KnobNone();
	static final KnobAbstraction stick = new KnobStick();
	static final KnobAbstraction arrow = new KnobArrow();
	static final KnobAbstraction arrowstick = new KnobArrowStick();
	static final KnobAbstraction circle = new KnobCircle();
	static final KnobAbstraction arc = new KnobArc();
	static final KnobAbstraction doublestick = new KnobDoubleStick();
	static final KnobAbstraction v = new KnobV();

	/**
	 * Codes outside 0 to 7 fall back to none, so a byte taken from any packed type yields a knob.
	 */
	public static KnobAbstraction instantiate(int type) {
		switch(type) {
		case NONE: return none;
		case STICK: return stick;
		case ARROW: return arrow;
		case ARROWSTICK: return arrowstick;
		case CIRCLE: return circle;
		case ARC: return arc;
		case DOUBLESTICK: return doublestick;
		case V: return v;
		}
		return none;
	}

	public abstract int code();
	public abstract double offset(double size);
	/**
	 * The default stroke width is 5% of the size; the 3D builds use it.
	 */
	public double thickness(double size) {
		return size*0.05;
	}
	public abstract boolean arrow();
	public abstract void render(Draw draw, double size, Vertex a, Vertex b, int color, boolean grayscale);
	public abstract void build(Model3D model, ArrowShape projection, boolean first, Vertex a, Vertex b, int color);
	/**
	 * As ArrowIcon calls it, a negative size draws a begin knob and a positive size an end knob.
	 * The return value, taken as absolute, is how far the line is pulled back.
	 */
	public abstract double icon(Canvas canvas, double x, double y, double size);

}
