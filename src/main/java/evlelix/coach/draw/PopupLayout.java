/*
 * Places a popup panel next to an activator sprite, clipped to the window. It puts the panel below
 * the activator when it fits, otherwise above it. When neither fits, it goes beside the activator
 * on the side facing the screen centre, centred vertically. The activator is the anchor unless a
 * move hint supplies another sprite.
 */
package evlelix.coach.draw;

import evlelix.core.widget.Sprite;
import evlelix.core.widget.Window;

public class PopupLayout extends Sprite.Layout {

	protected Sprite anchor;
	protected Sprite activator;

	protected int width;
	protected int height;

	/**
	 * the box takes the specified dimensions, clipped to the window size
	 */
	public PopupLayout(Sprite anchor, int width, int height) {
		this.anchor = anchor;
		this.width = width;
		this.height = height;
		activator = anchor;
	}

	public void anchor(Sprite anchor) {
		this.anchor = anchor;
		activator = anchor;
	}

	@Override
	public void move(Sprite.Context context, Sprite panel, Object hint) {
		// A sprite hint replaces the activator until the next hinted move or anchor call.
		activator = (hint instanceof Sprite) ? (Sprite) hint : anchor;
		move(context, panel);
	}
	@Override
	public void move(Sprite.Context context, Sprite panel) {
		{
			Window window = context.window();
			int screenWidth = window.width();
			int screenHeight = window.height();

			// The requested size is shrunk to the window, so the later edge clamps can always
			// succeed.
			int w = screenWidth < width ? screenWidth : width;
			int h = screenHeight < height ? screenHeight : height;
			int way = 0;

			// Activator position in window coordinates, so it can be compared with screenWidth and
			// screenHeight.
			Sprite.Vector around = activator.location().sub(window.location());
			double y = around.y + activator.height() - 1;
			// The minus one makes the panel overlap the activator's last row. way 90 marks below
			// and 270 marks above. 0 means neither fits vertically.
			if (y + h <= screenHeight) {
				way = 90;
			} else if ((y = around.y - h + 1) >= 0) {
				way = 270;
			}

			double x;
			if (way == 0) {
				// An activator centred right of the screen middle gets the panel on its left,
				// otherwise on its right.
				if (around.x + activator.width() / 2 > screenWidth / 2) {
					x = around.x - w + 1;
					if (x < 0) x = 0;
				} else {
					way = 180;
					x = around.x + activator.width() - 1;
					if (x + w > screenWidth) x = screenWidth - w;
				}

				// center vertically on anchor
				y = around.y + activator.height() / 2 - h / 2;
				if (y + h > screenHeight) y = screenHeight - h;
				if (y < 0) y = 0;

			} else {
				// align the right edge with the activator
				x = around.x + activator.width() - w;
				if (x + w > screenWidth) x = screenWidth - w;
				if (x < 0) x = 0;
			}
			// Coordinates are truncated to whole pixels.
			panel.move((int) x, (int) y, w, h);
		}
	}

}
