/*
 * Links a model, a shared Draw context and the active tool for one control. Pointer input goes
 * through grab, drag, drop and click to the current tool, with the selector tool as the fallback.
 * The bubbled flag records that a gesture went to the selector, so the drag and drop that follow
 * go there too. Screen drawing, printing and animation each prepare the shared Draw and let the
 * model render. Printing and animation then set back the view and printing flag they changed.
 */
package evlelix.core.draw;

import evlelix.coach.draw.AnimationProperties;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

public class Set 
{
	private Sprite control;

	protected Draw draw;
	protected Model model;
	protected Tool tool;
	protected Tool selector;
	protected boolean bubbled;
	
	public Set(Sprite control, Grid grid, Tool selector, Skin skin, Factory factory)
	{
		this.control = control;
		model = new Model(control, skin, factory);
		this.selector = selector;
		tool = selector;
		bubbled = false;
		draw = new Draw(grid);
		// The selector is activated once here. Later tools are activated through tool(Tool,
		// Element).
		selector.active(this, null);
	}

	public Model model()
	{
		return model;
	}

	public Grid grid()
	{
		return draw.grid;
	}

	public void draw(Canvas canvas, int width, int height, int scale, boolean selection)
	{
		// The visible area in model units, found by sending the canvas corners (0,0) and
		// (width,height) through the view.
		Bounds bounds = new Bounds();
		bounds.add(draw.view().meter(new Vertex()));
		bounds.add(draw.view().meter(new Vertex(width, height)));
		
		draw.prepare(canvas, width, height);
		model.draw(draw, bounds, selection);
		// The selector always drafts. The current tool drafts as well only when it is not the
		// selector, so the selector is never drafted twice.
		selector.draft(draw);

		if (tool != selector)
			tool.draft(draw);
		
		cover(draw.canvas(), width, height);
	}

	public void print(Canvas canvas, View view, int width, int height, int scale, boolean selection)
	{
		print(canvas, view, width, height, scale, null, selection);
	}

	public void print(Canvas canvas, View view, int width, int height, int scale, byte [] mask, boolean selection)
	{
		// The caller's mask replaces the model's mask only for this print, and the old mask is put
		// back at the end. A null mask keeps the current one.
		byte [] umask = model.mask;

		if (mask != null)
			model.mask = mask;

		Bounds clip = new Bounds();
		// The view returned here is put back after the model has drawn, so printing leaves the
		// screen view unchanged.
		View uview = draw.view(view); 
		clip.add(view.meter(new Vertex()));
		clip.add(view.meter(new Vertex(width, height)));
		draw.printing(true);
		draw.prepare(width, height, scale);
		model.draw(draw, clip, selection);
		draw.view(uview);
		draw.apply(canvas);
		draw.printing(false);
		
		model.mask = umask;
	}

	public boolean prnting()
	{
		return draw.printing();
	}
	
	public void animate(Canvas canvas, View view, int width, int height, int scale, double [] masks, double t, AnimationProperties properties)
	{
		View uview = draw.view(view); 
		draw.printing(true);
		draw.prepare(width, height, scale);
		model.animate(draw, masks, t, properties);
		draw.view(uview);
		draw.apply(canvas);
		draw.printing(false);
	}
	
	/**
	 * An empty hook, called last in draw, so a subclass can paint over the finished canvas.
	 */
	public void cover(Canvas canvas, int width, int height)
	{}

	public void fit(double reserve)
	{
		if (control != null)
		{
			draw.view().fit(control.width(), control.height(), model.bounds(), reserve);
			model.invalidate();
		}
	}
	
	public void fit()
	{
		fit(0);
	}

	public void update()
	{
		model.update();
	}
	
	public void clear()
	{
		model.clear();
	}
	
	public Bounds bounds()
	{
		return model.bounds();
	}
	
	public View view()
	{
		return draw.view();
	}
	
	public void tool(Tool tool)
	{
		tool(tool, null);
	}
	
	public void tool(Tool tool, Element stamp)
	{
		// Choosing the current tool again does nothing. The old tool is cancelled unless it is the
		// selector, and null picks the selector.
		if (this.tool != tool)
		{
			if (this.tool != selector)
				this.tool.cancel();
			
			this.tool = tool == null ? selector : tool;
			this.tool.active(this, stamp);
			model.invalidate();
		}
	}

	public Tool tool()
	{
		return tool;
	}

	public void cancel()
	{
		tool.cancel();
		tool = selector;
	}
	
	public void grab(Vertex point, boolean clone)
	{
		// A grab without clone stays with the current tool when the tool accepts it or is the
		// selector. Any clone grab, or a grab the tool refuses, goes to the selector and sets
		// bubbled.
		if (!clone && (tool.grab(point, clone) || tool == selector))
			bubbled = false;

		else
		{
			selector.grab(point, clone);
			bubbled = true;
		}
	}

	public void drag(Vertex point)
	{
		if (bubbled)
			selector.drag(point);

		else
			tool.drag(point);
	}

	public void drop(Vertex point)
	{
		if (bubbled)
		{
			selector.drop(point);
			bubbled = false;
		}

		else
			tool.drop(point);
	}
	
	public void click(Vertex mouse, boolean mod1, boolean mod2)
	{
		// After a bubbled grab the click switches to the selector, which is reset and grabs at the
		// mouse before it handles the click.
		if (bubbled)
		{
			tool(null);
			tool.reset();
			tool.grab(mouse, mod2);
			tool.click(mouse, mod1, mod2);
		}

		else 
		{
			// A click that a non-selector tool refuses falls back to the selector, which is reset
			// and then handles the same click.
			if (!tool.click(mouse, mod1, mod2) && tool != selector)
			{
				tool(null);
				tool.reset();
				tool.click(mouse, mod1, mod2);
			}
		}
	}
	
	public Tool selector()
	{
		return selector;
	}
}
