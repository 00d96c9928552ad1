/*
 * Wraps an AWT component as a Sprite and turns its raw mouse, wheel and focus events into
 * sprite-level calls such as grab, drag, drop, click, hover, zoom and roll. The default component
 * is a null-layout Container whose paint draws the optional wallpaper first and then this sprite's
 * render output. A single Mouse object carries state from press to move to release: the press
 * picks the target and records position and time, moves past a small radius turn into drags, and
 * the release decides between drop and a click kind. Geometry queries read straight from the
 * component, and answer 0 when it is null.
 */
package evlelix.core.widget;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.SwingUtilities;

public class Control extends Sprite implements MouseMotionListener, MouseListener, MouseWheelListener
{
	protected Component component;
	protected Wallpaper wallpaper;

	protected double zoomStepRate;
	protected Mouse mouse;

	public Control(Context context)
	{
		this(context,null);
	}

	public Control(Context context,Object options)
	{
		super(context);

		this.mouse = new Mouse();

		// Runs while the superclass constructor chain is still active, so an override sees
		// subclass fields that have not been initialised yet; the bounds start off-screen until
		// the first move.
		component = createControl(options);
		component.setBounds(-100,0,10,10);

		component.addMouseMotionListener(this);
		component.addMouseListener(this);
		component.addMouseWheelListener(this);

		if(context.owner()!= null) context.owner().add(this);

		component.setBackground(new Color(context.skin().background()));

		// Checked once here, so focus listeners are wired only if focusable() already returns true
		// during construction.
		if(focusable())
		{
			focusComponent().setFocusable(true);
			focusComponent().addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
					context().owner().focusedChild(Control.this);
					context().window().setFocused(Control.this);
					Control.this.focus(true);
				}

				public void focusLost(FocusEvent e)
				{
					Control.this.focus(false);
				}
			});
		}
		// Wheel zoom multiplies by this factor when scrolling up and by its inverse (about 0.952)
		// when scrolling down.
		zoomStepRate=1.05;
	}

	public java.awt.Component component()
	{
		return component;
	}

	public Object locker()
	{
		// The AWT tree lock serialises clickTarget lookups against component tree changes; the
		// sprite itself is used only when there is no component.
		return (component==null?this:component.getTreeLock());
	}

	public void focus(boolean state)
	{
	}

	public void next()
	{
		context.form().focusNext();
	}

	public void previous()
	{
		context.form().focusPrevious();
	}

	public boolean focusable()
	{
		return false;
	}

	public void focusable(List<Control> list)
	{
		if(focusable()&&visible()) list.add(this);
	}

	protected java.awt.Component focusComponent()
	{
		return component;
	}

	public void front()
	{
		if(context.owner()!= null) ((java.awt.Container)context.owner().component()).setComponentZOrder(component,0);
	}

	protected Component createControl(Object options)
	{
		return createControl();
	}

	protected java.awt.Component createControl()
	{
		java.awt.Container container=new java.awt.Container()
		{
			private static final long serialVersionUID = 1L;
			@Override public void paint(java.awt.Graphics g)
			{
				bufferdraw(g);
				super.paint(g);
			}
			@Override public void update(java.awt.Graphics g)
			{
				paint(g);
			}
		};
		container.setLayout(null);
		return container;
	}

	@Override public void background(int rgb)
	{
		super.background(null);
		if(component!= null) component.setBackground(new Color(rgb));
	}

	public void buffered(boolean state)
	{
	}

	public void buffered(Bitmap bitmap,boolean stretch)
	{
		background=null;
		wallpaper=new Wallpaper(bitmap,stretch);
	}

	public boolean buffered()
	{
		return false;
	}

	protected class Wallpaper
	{
		protected Bitmap wallpaper;
		protected boolean stretch;

		public Wallpaper(Bitmap bitmap,boolean stretch)
		{
			// In non-stretch mode a bitmap wider than screenWidth*dpi is scaled down to that
			// width, e.g. a limit of 1000 and a width of 2000 scale by 0.5.
			double dpi=Utility.screenWidth()*Utility.dpi();
			double compare=bitmap.width();
			wallpaper=(!stretch&&dpi<compare?bitmap.scale(dpi/compare):bitmap);
			this.stretch=stretch;
		}

		public void draw(java.awt.Graphics2D g,int width,int height)
		{
			if(wallpaper!=null&&wallpaper.valid()&&width>1&&height>1)
			{
				if(stretch)
				{
					double w=wallpaper.width();
					double h=wallpaper.height();
					// Stretch mode crops to fill: width 200 and height 100 over a 400x400 bitmap
					// give 0.5 > 0.25, so part=200 source rows with offset=100, and rows 100..300
					// fill the whole area.
					if(width/w>height/h)
					{
						int part=(int)(w*height/width);
						int offset=(int)((h-part)/2);
						g.drawImage(wallpaper.bitmap(),0,0,width,height,0,offset,(int)w,offset+part,null);
					}
					else
					{
						int part=(int)(h*width/height);
						int offset=(int)((w-part)/2);
						g.drawImage(wallpaper.bitmap(),0,0,width,height,offset,0,offset+part,(int)h,null);
					}
				}
				else
				{
					// Non-stretch mode fills with the component background and draws the bitmap at
					// natural size, centred horizontally and anchored at the top.
					int w=(int)wallpaper.width();
					int h=(int)wallpaper.height();
					g.setColor(component.getBackground());
					g.fillRect(0,0,width,height);
					int offset=(width-w)/2;
					g.drawImage(wallpaper.bitmap(),offset,0,offset+w,h,0,0,w,h,null);
				}
			}
		}

	}

	protected void bufferdraw(java.awt.Graphics g)
	{
		int width=component.getWidth();
		int height=component.getHeight();
		// The wallpaper goes down first so that render() paints over it; sync() flushes the
		// drawing to the screen.
		if(wallpaper!= null) wallpaper.draw((java.awt.Graphics2D)g,width,height);
		render(new Canvas((java.awt.Graphics2D)g,subpixels()),width,height);
		Toolkit.getDefaultToolkit().sync();
	}

	public boolean subpixels()
	{
		return false;
	}

	public Bitmap shot()
	{
		Bitmap result=new Bitmap(width(),height());
		Canvas canvas=result.canvas();
		component.paintAll(canvas.graphics());
		canvas.drop();
		return result;
	}

	public void invalidate()
	{
		if(component.isShowing()) component.repaint();
	}

	public void move(int x,int y)
	{
		if(component!= null) component.setLocation(x,y);
	}

	public void move(int x,int y,int width,int height)
	{
		if(component!= null)
		{
			component.setBounds(x,y,width,height);
			// childMove may report a different size, and the bounds are reapplied only when both
			// its x and y differ from the requested size.
			Vector vector=childMove(width,height);
			if(vector!= null&&vector.x!=width&&vector.y!=height) component.setBounds(x,y,(int)vector.x,(int)vector.y);
		}
	}

	public void arange()
	{
		if(component!= null)
		{
			int width=width();
			int height=height();
			Vector vector=childMove(width,height);
			if(vector!= null&&vector.x!=width&&vector.y!=height) component.setBounds(x(),y(),(int)vector.x,(int)vector.y);
		}
	}

	public int x()
	{
		return (component==null?0:component.getX());
	}

	public int y()
	{
		return (component==null?0:component.getY());
	}

	public int width()
	{
		return (component==null?0:component.getWidth());
	}

	public int height()
	{
		return (component==null?0:component.getHeight());
	}

	public Vector location()
	{
		if(component!=null&&component.isShowing())
		{
			Point point=component.getLocationOnScreen();
			return new Vector(point.x,point.y);
		}
		return new Vector(0,0);
	}

	public void visible(boolean state)
	{
		component.setVisible(state);
		// The context is told to move this control once it becomes visible, so layout is applied
		// when it is shown.
		if(state) context.move(this);
	}

	public boolean visible()
	{
		return component.isVisible();
	}

	public boolean showing()
	{
		return component.isShowing();
	}

	protected Sprite clickTarget(int x,int y)
	{
		return this;
	}

	public void mouseMoved(MouseEvent e)
	{
		mouseDragged(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		if(mouse.down)
		{
			// Distance from the last recorded screen position; while not yet dragging, that is the
			// press position.
			Vector d=new Vector(e.getXOnScreen()-mouse.position.x,e.getYOnScreen()-mouse.position.y);
			// A drag starts once the squared distance exceeds radius2 (9): an offset of (2,2)
			// gives 8 and stays a press, while (3,1) gives 10 and starts a drag.
			if(!mouse.drag) mouse.drag=(d.x*d.x+d.y*d.y>mouse.radius2);
			if(mouse.drag)
			{
				// The stored position moves with each drag event, so every later d is the delta
				// since the previous event.
				mouse.position.x=e.getXOnScreen();
				mouse.position.y=e.getYOnScreen();
				if(d.x!=0||d.y!=0) mouse.target.drag(d);
			}
		}
		else mouse.target.hover(new Vector(e.getX(),e.getY()));
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		mouse.right=SwingUtilities.isRightMouseButton(e);
		if(mouse.right||SwingUtilities.isLeftMouseButton(e))
		{
			synchronized(locker())
			{
				mouse.target=clickTarget(e.getX(),e.getY());
			}
			// Squared distance from the previous press, used with the time below to detect a
			// double press.
			int dx=(int)mouse.position.x-e.getXOnScreen();
			int dy=(int)mouse.position.y-e.getYOnScreen();
			int length=dx*dx+dy*dy;
			mouse.position.x=e.getXOnScreen();
			mouse.position.y=e.getYOnScreen();
			Vector position;
			if(mouse.target==this)
			{
				position=new Vector(e.getPoint().x,e.getPoint().y);
			}
			else
			{
				// When a child sprite is hit, the point is made relative to that child's origin.
				position=new Vector(e.getPoint().x-mouse.target.x(),e.getPoint().y-mouse.target.y());
			}
			long current=System.currentTimeMillis();
			// A second press within delay (400 ms) and within radius2 of a single press becomes
			// count 2; anything else starts a new count of 1.
			if(mouse.count==1&&current-mouse.time<mouse.delay&&length<=mouse.radius2) mouse.count=2;
			else mouse.count=1;
			// If grabBubble consumes the press, the state is reset so the matching release
			// dispatches nothing (count 0).
			if(mouse.target.grabBubble(mouse.target))
			{
				mouse.count=0;
				mouse.time=0;
				mouse.down=false;
			}
			else
			{
				mouse.time=current;
				mouse.down=true;
				mouse.target.grab(new Vector(position));
			}
		}
		else
		{
			mouse.count=0;
			mouse.down=false;
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		// count is 0 after a consumed press or a press with another button, and then the release
		// only clears the flags.
		if(mouse.count>0)
		{
			Vector position;
			if(mouse.target==this)
			{
				position=new Vector(e.getPoint().x,e.getPoint().y);
			}
			else
			{
				position=new Vector(e.getPoint().x-mouse.target.x(),e.getPoint().y-mouse.target.y());
			}
			if(mouse.right)
			{
				// A right-button release always counts as a LONG click; the top-level handler is
				// tried first and clickBubble runs only when it declines.
				if(!mouse.target.clickBubbleTop(position,Click.LONG)) mouse.target.clickBubble(position,Click.LONG);
			}
			else if(mouse.drag)
			{
				mouse.target.drop(position);
			}
			else
			{
				Click click;
				long current=System.currentTimeMillis();
				if(mouse.count==1)
				{
					// time was set at press, so a left press held 500 ms or more gives LONG rather
					// than SINGLE.
					if(current-mouse.time<mouse.delay) click=Click.SINGLE;
					else click=Click.LONG;
				}
				else click=Click.DOUBLE;
				mouse.time=current;
				if(!mouse.target.clickBubbleTop(position,click)) mouse.target.clickBubble(position,click);
			}
		}
		mouse.drag=false;
		mouse.down=false;
		mouse.right=false;
	}

	public void mouseEntered(MouseEvent e)
	{
		mouse.target.hover(new Vector(e.getX(),e.getY()));
	}

	public void mouseExited(MouseEvent e)
	{
		hover(null);
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// Only the sign of the rotation is used; several notches in one event act as one step.
		int count=e.getWheelRotation();
		if(count!=0)
		{
			if(context.form().ctrl())
			{
				mouse.target.zoom(new Vector(e.getPoint().x,e.getPoint().y),count<0?zoomStepRate:1/zoomStepRate);
			}
			else
			{
				mouse.target.roll(new Vector(e.getPoint().x,e.getPoint().y),(count<0?-1:1));
			}
		}
	}

	/**
	 * Per-control pointer state shared by the press, move and release handlers; radius2 is a
	 * squared pixel distance and delay is in milliseconds.
	 */
	private class Mouse
	{
		public int radius2=9;
		public int delay=400;
		public Vector position;
		public long time;
		public boolean down;
		public boolean drag;
		public boolean right;
		public int count;
		public Sprite target;
		public Mouse()
		{
			init();
		}
		public void init()
		{
			target=Control.this;
			position=new Vector();
			time=0;
			right=false;
			drag=false;
			down=false;
			count=0;
		}
	}

}
