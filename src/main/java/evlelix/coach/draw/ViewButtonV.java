/*
 * A control that paints its bitmap inset by a small margin and runs action() on any click, always
 * reporting the click as handled.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;

public abstract class ViewButtonV extends Control {

	protected Bitmap bitmap;
	protected int margin;

	public ViewButtonV(Sprite.Context context, String icon) {
		this(context, new Bitmap(icon, 0.3));
	}

	public ViewButtonV(Sprite.Context context, Bitmap icon) {
		super(context);
		this.bitmap = icon;
		// The margin is subtracted on both sides, so the image spans w - 2 * margin.
		margin = inch(0.02);
	}

	@Override
	public boolean click(Sprite.Vector pos, Sprite.Click click) {
		action();
		return true;
	}

	@Override
	public void draw(Canvas canvas, int w, int h) {
		canvas.image(bitmap, margin, margin, w - 2 * margin, h - 2 * margin);

	}

	public abstract void action();

}
