/*
 * A hidden popup with a caption row and two buttons, worded yes/no or ok/cancel depending on the
 * confirm flag. open centres it in the window and shows it. Each button closes the panel and then
 * calls yes or no, which subclasses override to act on the answer.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

public class ConfirmPanel extends Grid
{
	protected static final double MARGIN = 0.1;
	protected static final double ITEM = 0.32;
	protected static final double BUTTON = 0.8;
	
	protected Frame title;
	protected int width, height, banner;
	
	public ConfirmPanel (Sprite.Context context, String text) 
	{
		this (context, text, true);
	}

	public ConfirmPanel (Sprite.Context context, String text, boolean confirm) 
	{
		// The panel gets its own popup-domain context with a null layout, so open positions it by
		// hand. The stored height below, 3 margins plus 2 items, matches the non-zero rows of this
		// array.
		super (new Sprite.Context (context.window (), context, new Sprite.NullLayout ()).domain ("popup"),
			array (inch (MARGIN), -1, inch (BUTTON), 
				inch (MARGIN), inch (BUTTON), -1, inch (MARGIN)),
			array (inch (MARGIN), 0, 0, inch (ITEM),
				inch (MARGIN), inch (ITEM), inch (MARGIN)));
		visible (false);
		banner = Sport.instance ().integer ("highlight_background");

		width = inch (3.5);
		height = 3 * inch (MARGIN) + 2 * inch (ITEM);
		title = new Frame (grid (1, 3, 5, 1), 
			new evlelix.core.widget.skin.Label.Single (context.skin (), 
				Environment.caption (text), evlelix.core.widget.skin.Label.Align.CENTER));
		final ConfirmPanel self = this;
		new Button (cell (2, 5), new Button.Single (
			Environment.caption (confirm ? "answer_yes" : "answer_ok"))) 
		{
			@Override
			public void action ()
			{
				// Closing first means yes() runs with the popup already removed from the window.
				window ().close (self);
				self.yes ();
			}
		};
		new Button (cell (4, 5), new Button.Single (
			Environment.caption (confirm ? "answer_no" : "answer_cancel"))) 
		{
			@Override
			public void action ()
			{
				window ().close (self);
				self.no ();
			}
		};
	}

	public void yes ()
	{
		// override
	}

	public void no ()
	{
		// override
	}

	public void open ()
	{
		// Integer centring: a 1000-pixel window and a 350-pixel panel give x = 325.
		int x = (context.window ().width () - width) / 2;
		int y = (context.window ().height () - height) / 2;
		move (x, y, width, height);
		window ().open (this);
	}

	@Override
	public void draw (Canvas canvas, int width, int height) 
	{
		final Skin skins = context.skin ();
		// The panel is filled with the banner color and outlined in the frame color, with an
		// optional shading outline one pixel in. The background then covers all but a 4-pixel rim.
		canvas.solid (banner);
		canvas.box (0, 0, width, height);
		canvas.color (skins.frame ());
		canvas.box (0, 0, width, height);
		int shading = skins.shading ();
		if (shading != -1)
		{
			canvas.color (shading);
			canvas.box (1, 1, width - 2, height - 2);
		}
		canvas.solid (skins.background ());
		canvas.box (4, 4, width - 8, height - 8);
	}
}
