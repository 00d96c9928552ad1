/*
 * Holds the state of a single-line text field drawn inside a Sprite: the text, a caret index
 * (carret) and a selection anchor (selected), with the selection spanning between them and empty
 * when they are equal. Edits go through insert and delete, which check valid() before committing,
 * then refresh(), which marks pixel positions stale and invalidates the owner. The next draw()
 * recomputes caret pixels and the horizontal scroll offset lazily. Pointer input maps x
 * coordinates to character indices: grab places caret and anchor together, and drag moves only the
 * caret, which extends the selection.
 */
package evlelix.core.widget;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Clipboard;
import evlelix.core.widget.skin.Box;

public class EditorOld
{
	private Sprite owner;
	private int x,y,width,height;
	private int font;
	private String value;
	private int carret,selected;
	/**
	 * Pixel positions of caret and anchor within the text, and offset, the horizontal scroll (0 or
	 * negative) applied to the text.
	 */
	private int carretpos,selectedpos,offset;
	private int hspace,vspace;
	private Box carretbox;
	private int color;
	private Sprite.Vector drag;
	private Bitmap buffer;
	private Canvas measurer;
	private boolean left,render;

	public EditorOld(Sprite owner)
	{
		this.owner=owner;
		left=true;
		value="";
		carret=0;
		selected=0;
		offset=0;
		carretpos=0;
		selectedpos=0;
		hspace=3;
		vspace=2;
		x=y=width=height=0;
		font=12;
		render=true;
		color=0;
		carretbox=new Box()
		{
			@Override public void draw(Canvas canvas,double x,double y,double width,double height)
			{
				if(width<2) width=2;
				canvas.color(0x80000000);
				canvas.box(x,y,width,height);
			}
		};
	}

	public String value()
	{
		return value;
	}

	public void value(String s)
	{
		// Assigning a value puts both caret and anchor at the end, which clears the selection, and
		// resets the scroll.
		if(valid(s))
		{
			value=s;
			offset=0;
			carret=selected=s.length();
			refresh();
		}
	}

	public boolean valid(String value)
	{
		return true;
	}

	public void move(int x,int y,int width,int height)
	{
		this.x=x;
		this.y=y;
		this.width=width;
		this.height=height;
	}

	public void font(int font)
	{
		this.font=font;
	}

	public void left(boolean state)
	{
		left=state;
	}

	public void color(int rgb)
	{
		color=rgb;
	}

	public void carret(Box box)
	{
		carretbox=box;
	}

	public void animate(double delta)
	{
		carretbox.animate(delta);
		owner.invalidate();
	}

	public void draw(Canvas canvas,boolean separate)
	{
		int hspace2=width-2*hspace;
		canvas.clip(x,y,width,height);
		canvas.font(font);
		if(render)
		{
			render(canvas);
			render=false;
		}
		// With separate set, the caret or selection box is drawn under the text, and its ends are
		// clamped to the visible width hspace2.
		if(separate)
		{
			if(carret==selected)
			{
				int dx=offset+carretpos;
				carretbox.draw(canvas,x+hspace+dx,y+vspace,1,height-2*vspace);
			}
			else
			{
				int i,i2;
				if(carretpos<selectedpos)
				{
					i=carretpos+offset;
					i2=selectedpos+offset;
				}
				else
				{
					i=selectedpos+offset;
					i2=carretpos+offset;
				}
				if(i<0) i=0;
				if(i>hspace2) i=hspace2;
				if(i2<0) i2=0;
				if(i2>hspace2) i2=hspace2;
				carretbox.draw(canvas,x+hspace+i,y+vspace,i2-i,height-2*vspace);
			}
			canvas.color(color);
			// The baseline y+(height+ascent-descent)/2 centres the text's glyph box vertically.
			canvas.text(value,x+hspace+offset,y+(height+canvas.ascent()-canvas.descent())/2);
		}
		else
		{
			// The non-separate path drops the cached measuring bitmap and draws unscrolled text,
			// aligned left or right.
			buffer=null;
			measurer=null;
			canvas.color(color);
			if(left) canvas.text(value,x+hspace,y+(height+canvas.ascent()-canvas.descent())/2);
			else canvas.text(value,x+hspace+hspace2-canvas.width(value),y+(height+canvas.ascent()-canvas.descent())/2);
		}
		canvas.clip();
	}

	/**
	 * Measures text on a private 2x2 bitmap canvas that is created on demand, because no drawing
	 * canvas is available during pointer handling.
	 */
	private int position2Index(double x)
	{
		if(buffer==null)
		{
			buffer=new Bitmap(2,2);
			measurer=buffer.canvas();
		}
		measurer.font(font);
		int pixels=measurer.width(value);
		x-=offset;
		int length=value.length();
		// x is made relative to the scrolled text; points left of it give index 0 and points past
		// its full width give the length.
		if(x<0||length==0) return 0;
		if(x>pixels) return value.length();
		int i1,i2,i3,x1,x2,x3;
		i1=0;
		i2=0;
		i3=length;
		x3=x1=x2=-100000;
		// Binary search over prefix widths; x1/x2 keep the previous probe's width and index so the
		// closer of the last two probes can be chosen.
		while(true)
		{
			x2=i2;
			x1=x3;
			i2=(i1+i3)/2;
			if(i2>=length) i2=length-1;
			x3=measurer.width(value.substring(0,i2));
			if(i1>=i2||i2>=i3) break;
			if(x<x3) i3=i2;
			else i1=i2;
		}
		// At the last character, the full length wins when x is nearer to the end of the whole
		// text than to the start of that character.
		if(i2==length-1&&Math.abs(x-pixels)<Math.abs(x-x3)) i2=length;
		else if(Math.abs(x-x1)<Math.abs(x-x3)) i2=x2;
		return i2;
	}

	private int index2Position(Canvas canvas,int width,int index)
	{
		if(index<=0) return 0;
		// An index beyond the text maps to the full width that was passed in.
		if(index>value.length()) return width;
		return canvas.width(value.substring(0,index));
	}

	private void render(Canvas canvas)
	{
		int hspace2=width-2*hspace;
		int dspace=height;
		// dspace is the margin the caret keeps from either edge when scrolling, equal to height
		// but capped at half the visible width.
		if(2*dspace>hspace2) dspace=hspace2/2;
		int tw=canvas.width(value);
		carretpos=index2Position(canvas,tw,carret);
		selectedpos=(carret==selected?carretpos:index2Position(canvas,tw,selected));
		if(hspace2>=tw)
		{
			offset=0;
		}
		else
		{
			if(carretpos<dspace) offset=0;
			else if(offset+carretpos<dspace) offset=dspace-carretpos;
			if(carretpos>tw-dspace) offset=hspace2-tw;
			else if(offset+carretpos>hspace2-dspace) offset=hspace2-dspace-carretpos;
		}
	}

	private void refresh()
	{
		render=true;
		owner.invalidate();
	}

	private void copy()
	{
		if(carret==selected)
		{
			// With no selection, the whole value is copied.
			Clipboard.string(value);
		}
		else
		{
			int a=Math.min(carret,selected);
			int b=Math.max(carret,selected);
			Clipboard.string(value.substring(a,b));
		}
	}

	/**
	 * Replaces the selection, or inserts at the caret, and leaves the caret just after the added
	 * text; nothing changes if valid rejects the result.
	 */
	private void insert(String add)
	{
		String _value=null;
		int _carret=carret;
		if(carret==selected)
		{
			if(carret==0) _value=add+value;
			else if(carret>=value.length()) _value=value+add;
			else _value=value.substring(0,carret)+add+value.substring(carret);
			_carret=carret+add.length();
		}
		else
		{
			int a=Math.min(carret,selected);
			int b=Math.max(carret,selected);
			if(a==0)
			{
				if(b>=value.length()) _value=add;
				else _value=add+value.substring(b);
				_carret=add.length();
			}
			else
			{
				if(b>=value.length()) _value=value.substring(0,a)+add;
				else _value=value.substring(0,a)+add+value.substring(b);
				_carret=a+add.length();
			}
		}
		if(_value!= null&&valid(_value))
		{
			value=_value;
			carret=_carret;
			selected=carret;
			refresh();
		}
	}

	/**
	 * Removes only a non-empty range; single-character deletes widen the range by one before
	 * calling this.
	 */
	private void delete()
	{
		String _value=null;
		int _carret=carret;
		if(carret!=selected)
		{
			int a=Math.min(carret,selected);
			int b=Math.max(carret,selected);
			if(a==0)
			{
				if(b>=value.length()) _value="";
				else _value=value.substring(b);
				_carret=0;
			}
			else
			{
				if(b>=value.length()) _value=value.substring(0,a);
				else _value=value.substring(0,a)+value.substring(b);
				_carret=a;
			}
		}
		if(_value!= null&&valid(_value))
		{
			value=_value;
			carret=_carret;
			selected=carret;
			refresh();
		}
	}

	public void key(int key,boolean ctrl)
	{
		// Key codes below 260 are ignored here.
		if(key>=260)
		{
			switch(key)
			{
				case 66307: // caret left
					if(carret>0)
					{
						carret--;
						// With ctrl held, the anchor stays put, so caret moves extend the
						// selection instead of collapsing it.
						if(!ctrl) selected=carret;
						refresh();
					}
					break;
				case 66308: // caret right
					if(carret<value.length())
					{
						carret++;
						if(!ctrl) selected=carret;
						refresh();
					}
					break;
				case 66306: // caret to end
					if(carret<value.length())
					{
						carret=value.length();
						if(!ctrl) selected=carret;
						refresh();
					}
					break;
				case 66305: // caret to start
					if(carret>0)
					{
						carret=0;
						if(!ctrl) selected=carret;
						refresh();
					}
					break;
				case 65794: // delete forward
					if(carret==selected)
					{
						if(carret<value.length())
						{
							// Extending the anchor one character past the caret turns a forward
							// delete into a one-character range delete.
							selected=carret+1;
							delete();
						}
					}
					else delete();
					break;
				case 65795: // delete backward
					if(carret==selected)
					{
						if(carret>0)
						{
							carret--;
							delete();
						}
					}
					else delete();
					break;
				case 262: // cut
					if(carret!=selected)
					{
						copy();
						delete();
					}
					break;
				case 260: // copy
					copy();
					break;
				case 261: // paste
					String s=Clipboard.string();
					if(s!= null&&s.length()>0) insert(s);
					break;
			}
		}
	}

	public boolean hit(Sprite.Vector pos)
	{
		if(pos.x>=x&&pos.x<=x+width&&pos.y>=y&&pos.y<=y+height) return true;
		return false;
	}

	public boolean grab(Sprite.Vector pos)
	{
		if(hit(pos))
		{
			// The pointer x is made relative to the text start (x plus hspace) before it is mapped
			// to an index.
			int index=position2Index(pos.x-x-hspace);
			if(index!=carret||carret!=selected)
			{
				selected=index;
				carret=index;
				refresh();
			}
			// The grab point is kept and mutated in place by later drags, so it accumulates the
			// deltas.
			drag=pos;
			return true;
		}
		drag=null;
		return false;
	}

	public boolean drag(Sprite.Vector vec)
	{
		if(drag!=null)
		{
			drag.x+=vec.x;
			drag.y+=vec.y;
			if(hit(drag))
			{
				int index=position2Index(drag.x-x-hspace);
				// Only the caret follows the drag, so the selection runs from the grab index to
				// the current point.
				if(index!=carret)
				{
					carret=index;
					refresh();
				}
				return true;
			}
		}
		return false;
	}

	public void drop()
	{
		drag=null;
	}

	public void release()
	{
		drag=null;
	}

}
