/*
 * Draws a color swatch in a box: either a filled circle with a dark outer ring and a light inner
 * ring, or an attached sprite tinted with the color. Each constructor calls set last, so the
 * derived shades and the sprite tint apply to whichever sprite it assigned.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class ColorSample extends Box
{
	protected int color, dark, light;
	protected SingleSprite sprite;

	public ColorSample (ColorSample sample, int color)
	{
		if (sample.sprite != null)
			sprite = new SingleSprite (sample.sprite);
		set (color);
	}

	public ColorSample (int color)
	{
		set (color);
	}

	public ColorSample (int color, Library library, String name)
	{
		if (library != null && name != null)
			sprite = library.object (name).sprite ();
		set (color);
	}

	public void set (int color)
	{
		dark = ColorButton.shadow (color);
		light = ColorButton.shine (color);
		this.color = color;
		if (sprite != null)
		{
			sprite.color (color);
			sprite.frame (dark);
		}
	}

	@Override
	public void draw (Canvas canvas,
			double x, double y, double width, double height)
	{
		double mx = x + width / 2;
		double my = y + height / 2;
		if (sprite == null)
		{
			double r = 0.4 * width;
			canvas.solid (color);
			canvas.circle (mx, my, r);
			canvas.stroke (1);
			canvas.color (dark);
			canvas.circle (mx, my, r);
			canvas.color (light);
			canvas.circle (mx, my, r - 1);
		}
		else
		{
			// The scale factor is 0.6 × width / 32. For width 64 this gives 1.2, so the sprite
			// draws at 1.2 times its own size.
			double scale = 0.6 * width / 32;
			sprite.draw (canvas, mx, my, scale, scale);
		}
	}
}
