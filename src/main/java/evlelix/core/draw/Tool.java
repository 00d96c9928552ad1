/*
 * A base input tool whose handlers do nothing, while grab and click return true to say the event
 * was handled. active binds the tool to a Set and takes that set's draw and model, so it must run
 * before invalidate or a handler uses them.
 */
package evlelix.core.draw;

import evlelix.core.geometry.Vertex;

public class Tool 
{
	protected Set set;
	protected Draw draw;
	protected Model model;
	protected Element element;
	
	public Element element()
	{
		return element;
	}
	
	public void invalidate()
	{
		model.invalidate();
	}
	
	public void cancel()
	{}

	public void reset()
	{}

	public void active(Set set, Element stamp)
	{
		element = stamp;
		this.set = set;
		draw = set.draw;
		model = set.model;
	}
	
	public boolean grab(Vertex point, boolean clone)
	{
		return true;
	}

	public void drag(Vertex point)
	{}

	public void drop(Vertex point)
	{}

	public boolean click(Vertex mouse, boolean mod1, boolean mod2)
	{
		return true;
	}
	
	public void roll(Vertex wheel, int amount)
	{}
	
	public void zoom(Vertex position, double factor)
	{}

	public void draft(Draw draw)
	{}
}
