package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.skin.Box;

/**
 * Custom style button which shows a label beneath an image (or instead of
 * it). The caption is vertically centered in the strip below the image; a
 * caption too wide for the button is split into two lines at its first space.
 */
public class ButtonLabelTile extends Button.Label {

	private Box icon;
	private Caption caption;

	/**
	 * Create a button which has a caption and no icon.
	 */
	public ButtonLabelTile(Caption caption) {
		this(caption, null);
	}

	/**
	 * Create a button which has no caption and has icon.
	 */
	public ButtonLabelTile(Box icon) {
		this(null, icon);
	}

	/**
	 * Create a button which has caption and icon as well.
	 */
	public ButtonLabelTile(Caption caption, Box icon) {
		this.icon = icon;
		this.caption = caption;
	}

	public void caption(String s) {
		caption = new Caption(s);
	}
	
	public void caption(Caption caption) {
		this.caption = caption;
	}

	public void icon(Box icon) {
		this.icon = icon;
	}

	public void draw(Canvas canvas, double width, double height, int color, Font font, boolean highlighted) {
		double h2 = font.size() * 3.2;
		double d = (0.1 * h2);

		if (icon != null) icon.draw(canvas, d, d, width - 2 * d, height - h2 - d);

		if (caption != null) {
			canvas.font(font);
			canvas.color(color);
			String text = caption.value();
			double w2 = canvas.width(text);
			int f = text.indexOf(' ');
			if (w2 > width - 2 * d && f > 0) {
				String l1 = text.substring(0, f);
				String l2 = text.substring(f + 1);
				double fy = height - h2 + canvas.ascent() + canvas.descent();
				for(int i = 0; i < 2; i++) {
					String l = (i == 0) ? l1 : l2;
					canvas.text(l, (width - canvas.width(l)) / 2, fy);
					fy += canvas.ascent() + canvas.descent();
				}
			}
			else {
				canvas.text(text, (width - w2) / 2, height + (canvas.ascent() - canvas.descent() - h2) / 2);
			}
		}
	}
}
