/*
 * A label button that draws a small filled triangle near its right edge after its normal content.
 * The triangle's size, margin and color are static and computed once from the first instance's
 * context. accessory shares them, so other code can draw the same mark.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

public class CustomizableButton extends LabelButton
{
	private static int ddarrowunit, ddarrowmargin, ddarrowcolor;

	public CustomizableButton (Sprite.Context context, String headline, String description,
			Group group)
	{
		super (context, headline, description, group);
		init ();
	}

	public CustomizableButton (Sprite.Context context, LabelButton.Renderer renderer,
			Group group)
	{
		super (context, renderer, group);
		init ();
	}

	private void init ()
	{
		// ddarrowunit doubles as the initialized flag, so later instances reuse the first skin's
		// foreground color.
		if (ddarrowunit == 0)
		{
			ddarrowunit = inch (0.035);
			ddarrowmargin = inch (0.06);
			ddarrowcolor = context.skin ().foreground ();
		}
	}

	@Override
	public void draw (Canvas canvas, int width, int height) 
	{
		super.draw (canvas, width, height);
		accessory (canvas, width, height, 0.4);
	}

	public static void accessory (Canvas canvas, int width, int height, double scale)
	{
		// The base spans two units leftward from cx at height cy, and the apex sits one unit
		// beyond the base's midpoint. A scale of 0.4 puts the base 40% of the way down the height.
		int cy = (int) (scale * height);
		int cx = width - ddarrowmargin;
		double [] x = new double [3], y = new double [3];
		x [0] = cx;
		y [0] = cy;
		x [1] = cx - 2 * ddarrowunit;
		y [1] = cy;
		x [2] = cx - ddarrowunit;
		y [2] = cy + ddarrowunit; 
		canvas.solid (ddarrowcolor);
		canvas.polygon (x, y);
	}
}
