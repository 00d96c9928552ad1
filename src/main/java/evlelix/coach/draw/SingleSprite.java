/*
 * Recolors only the body brush of an SVG sprite. fill returns the stored color for that brush, and
 * frame returns the stored frame color when it is not -1; every other brush gets the defaults
 * passed in.
 */
package evlelix.coach.draw;

import evlelix.core.svg.Sprite;
import evlelix.core.util.Atom;

public class SingleSprite extends Sprite {
	private static int hBody = Sprite.brush("body");
	protected int color, frame;
	
	public SingleSprite(SingleSprite sprite) {
		super(sprite);
		color = -1;
		frame = -1;
	}
	
	public SingleSprite(SingleSprite sprite, int color) {
		super(sprite);
		this.color = color;
		this.frame = -1;
	}

	/**
	 * This constructor leaves color and frame at 0, so the body frame uses 0 rather than the
	 * default.
	 */
	public SingleSprite(Atom settings) {
		super(settings);
	}
	
	public void color(int color) {
		this.color = color;
	}

	public void frame(int color) {
		this.frame = color;
	}

	@Override
	public int fill(int brush, int fill) {
		return (brush == hBody ? color : fill);
	}
	
	@Override
	public int frame(int brush, int frame) {
		return (brush == hBody && this.frame != -1 ? this.frame : frame);
	}

}
