/*
 * Collapsible panel with a header bar that draws a background strip, a triangle whose direction
 * follows visibility, a top line and the caption. The open or closed state is stored in form
 * preferences under a key built from the name. It is read at construction and written on every
 * visible call. ButtonContext places child sprites on a grid of quarter-width columns and
 * fifth-width rows, and grows the panel's size to fit them.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

public class PanelGroup extends Panel
{
	protected static final String OPEN = "open";
	protected static final String CLOSE = "close";
	
	protected Caption caption;
	protected int offset, head, background;
	protected double size;
	
	protected String prefkey;
	
	public PanelGroup(Context context, final String name) 
	{
		super(context);
		
		caption = Environment.caption(name);
		
		size = 0;
		offset = 0;
		head = inch(0.22);
		
		prefkey = name + "_panel_state";		
		// Only the stored close marker hides the panel; any other stored string shows it.
		visible(!context.form().preferences().string(prefkey).equals(CLOSE));
		background = Sport.instance().integer("highlight_background");
	}
	
	public void visible(boolean val)
	{
		super.visible(val);		
		context.form().preferences().set(prefkey, val ? OPEN : CLOSE);		
	}
	
	public void header(Canvas canvas, int width)
	{
		canvas.solid(background);
		canvas.box(0, offset, width, head);
		canvas.solid(0xE0E0E0);
		
		// dir flips the triangle: with head 40, k is 10, the apex lies 6 units past the bar's
		// middle and the base 10 units back from the apex.
		int dir = visible() ? 1 : -1; 
		int k = head / 4;
		int x = width - head / 2 - k;
		int y = offset + head / 2 + dir * 2 * k / 3;
				
		double[] xs = {x, x -k, x + k};
		double[] ys = {y, y -dir*k, y - dir*k};
		
		canvas.polygon(xs, ys);
		
		canvas.color(0xE0E0E0);
		canvas.line(0, offset, width, offset);
		
		canvas.text(caption.value(), head/2, offset + (head + canvas.ascent() - canvas.descent())/2);
	}
	
	public static class ButtonContext extends Context{
		
		public ButtonContext(final PanelGroup panel, final int x, final int y) 
		{
			super(panel, panel.context, layoutButtonContext(panel, x, y, 1, 1));
		}
		
		public ButtonContext(final PanelGroup panel, final int x, final int y, final int width, final int height) 
		{
			super(panel, panel.context, layoutButtonContext(panel, x, y, width, height));
		}
	}
	
	private static Layout layoutButtonContext(final PanelGroup panel, final int x, final int y, final int width, final int height)
	{
		// size tracks the lowest bottom edge in fifths: a button at y 2 with height 1 raises size
		// to at least 0.6.
		double value = ((double)(y + height)) / 5;
		
		if(panel.size < value) panel.size = value;
		
		return new Layout() 
		{
			public void move(Context context, Sprite sprite) {
				
				// Cell sizes are taken from the owner's width at each move, so placement follows
				// the owner's current width.
				int size = context.owner().width() / 4;
				int space = context.owner().width() / 5;
				
		    	sprite.move(size*x, space*y, width*size, height*space);
			}
		};
	}
}
