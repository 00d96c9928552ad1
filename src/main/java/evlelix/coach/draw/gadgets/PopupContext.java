/*
 * Sprite context that reuses the sprite's window and context, laid out by a PopupLayout at x, y.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.PopupLayout;
import evlelix.core.widget.Sprite;

public class PopupContext extends Sprite.Context 
{
	public PopupContext(Sprite sprite, int x, int y)
	{
		super(sprite.context().window(), sprite.context(), new PopupLayout(sprite, x, y));
	}
}
