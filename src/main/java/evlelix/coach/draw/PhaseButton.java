/*
 * A button split into two halves that steps the plan's current scene back or forward. It shows the
 * position as a superscript-over-subscript fraction between arrow glyphs. Grab records which half
 * was pressed and cancels the press when no scene exists in that direction. Drag or drop clears
 * the press, and click moves the scene by the recorded half and rebuilds the label. The pressed
 * half is drawn with the active skin box.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

public class PhaseButton extends Control 
{
	private static char[] sup = {0x2070,0x00b9,0x00b2,0x00b3,0x2074,0x2075,0x2076,0x2077,0x2078,0x2079};
	private static char[] sub = {0x2080,0x2081,0x2082,0x2083,0x2084,0x2085,0x2086,0x2087,0x2088,0x2089};

	protected Box normal, active, frame;
	protected int pushed;
	
	protected String label;
	
	protected Plan plan;
	
	public PhaseButton(Sprite.Context context, Plan plan) 
	{
		super(context);
		this.plan = plan;
		pushed = 0;
		
		label = "";
		
		update();
	}
	
	public void grab(Vector pos)
	{
		// pushed is 0 for none, 1 for the left half and 2 for the right half.
		pushed = pos.x < width() / 2 ? 1: 2; 
		
		switch(pushed) {
		
			case 1: if(plan.scene() == 0) pushed = 0; break;
			case 2: if(plan.scene() + 1 >= plan.scenes()) pushed = 0; break;		
		}
		if(pushed != 0) invalidate();
	}

	public void drag(Vector pos) 
	{
		release();
	}

	public void drop(Vector pos)
	{
		release();
	}
	
	public void release()
	{
		if(pushed != 0) {
			
			pushed = 0;
			
			invalidate();
		}
	}
	
	public boolean click(Vector pos, Click click)
	{
		// The plan's tool is cleared on every click, even when no half is pressed.
		plan.tool(null);
		
		switch(pushed) {

			case 1: plan.scene(plan.scene() - 1); break;
			case 2: plan.scene(plan.scene() + 1); break;			
		}
		
		refresh();
		
		pushed = 0;
		invalidate();
		return true;
	}
	
	public void update()
	{
		super.update();
		
		Skin skin = context.skin();
		
		normal = Box.build("box", skin.button());
		active = Box.build("box", skin.active());
		
		refresh();
	}
			
	public static String convert(int scene, int last) 
	{
		StringBuffer buf = new StringBuffer();
		convert(buf, scene, last);
		return buf.toString();
	}	
	
	public static void convert(StringBuffer buf, int scene, int last) 
	{		
		// The scene is shown one-based, so scene 0 of 12 writes digit 1 from the upper table and
		// digits 1 and 2 from the lower one.
		convert(buf, sup, scene + 1);
		
		buf.append('\u2044');
		
		convert(buf, sub, last);
	}
	
	private static void convert(StringBuffer buf, char[] unicode, int value) 
	{		
		// Only the last two digits are written, so 123 renders as digits 2 and 3.
		if(value > 9) buf.append(unicode[value / 10 % 10]);
		
		buf.append(unicode[value % 10]);
	}
	
	public void refresh() 
	{
		if(plan != null) {
			
			int scene = plan.scene();
			int last = plan.scenes();
			
			// The left glyph changes when the scene is 0, and the right one when no later scene
			// exists.
			StringBuffer buf = new StringBuffer(scene != 0 ? "\u25C0  " : "\u25C1  ");
			
			convert(buf, scene, last);
			
			buf.append(scene + 1 < last? "  \u25B6" : "  \u25B7");
			
			label = buf.toString();
			
			invalidate();
		}
	}
	
	@Override
	public void draw(Canvas canvas, int width, int height) 
	{
		Skin skin = context.skin();
		
		int middle = width / 2;
		
		switch(pushed) {
		
		case 0: normal.draw(canvas, 0, 0, width, height); break;
		case 1:
			active.draw(canvas, 0, 0, middle, height);
			normal.draw(canvas, middle, 0, middle, height);
			break;
		case 2:
			normal.draw(canvas, 0, 0, middle, height);
			active.draw(canvas, middle, 0, middle, height);
			break;
		}
		
		canvas.color(skin.button().foreground());
		canvas.font(skin.font(), height*0.4);
		
		canvas.text(label, (width - canvas.width(label))/2, (height + canvas.ascent() - canvas.descent())/2);
	}
}
