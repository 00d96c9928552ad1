/*
 * Lays out a template's option choices as a row of icon squares, shows which are selected and
 * turns a click into new option bits.
 */
package evlelix.coach.draw.field;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;
import java.util.List;

public class Variants
{
	Template template;
	ArrayList<Choice> choices;
	ArrayList<Choice> dividers;
	int items;

	Variants(Template template)
	{
		this.template = template;

		this.choices = new ArrayList<>();
		this.dividers = new ArrayList<>();
		this.items = 0;
	}

	void register(Choice choice)
	{
		if(choice.icon == null)
		{
			dividers.add(choice);
		}
		else
		{
			// Each icon spans two width units, and a one-unit gap opens when the mask changes, so
			// masks A, A, B get x = 0, 2, 5; choices without icons are kept apart as dividers.
			if(choices.size() > 0 && choices.get(choices.size() - 1).mask != choice.mask) items++;
			choice.x = items; items += 2;
			choices.add(choice);
		}
	}

	public Template template() { return template; }
	
	public void draw(Canvas canvas,int x,int y,int width,int options)
	{
		int inch = Utility.inch(0.04);
		int size = width * 2;
		
		for(Choice choice:choices)
		{
			if(choice.icon != null)
			{
				// A choice counts as selected when the masked options equal its bits exactly.
				if((options & choice.mask) == choice.bits)
				{
					canvas.color(0xFF0000);
					canvas.box(x + choice.x * width,y,size,size);
				}

				choice.icon.draw(canvas,x + choice.x * width + inch,y + inch,size - 2 * inch,size - 2 * inch);
			}
		}
	}

	public int click(Sprite.Vector vector,int x,int y,int width,int options)
	{
		int size = width * 2;
		
		for(Choice choice:choices)
		{
			if(choice.icon != null)
			{
				int cx = x + choice.x * width;
				if(vector.x >= cx && vector.x < cx + size && vector.y >= y && vector.y < y + size)
				{
					// Single choices toggle their mask bits, while others clear the mask and set
					// their bits; a miss returns -1.
					return choice.single ? options ^ choice.mask : (options & ~choice.mask | choice.bits);
				}
			}
		}

		return -1;
	}
	
	public List<Choice> dividers() { return dividers; }
}
