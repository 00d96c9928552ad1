/*
 * A top-level part with no parent. It takes its model directly and keeps an id, an index and an
 * active flag, which starts true. By default a sketch is persistent, reports no background or
 * foreground layer (-1) and has nothing to update.
 */
package evlelix.core.draw;

import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

import java.util.List;

public abstract class Sketch extends Part 
{
	protected int id;
	protected int index;
	protected boolean active;
	
	public Sketch(Model model)
	{
		super(null);
		this.model = model;
		id = 0;
		index = 0;
		active = true;
	}

	public int id()
	{
		return id;
	}
	
	public boolean active()
	{
		return active;
	}
	
	public boolean persistent()
	{
		return true;
	}
	
	public void update()
	{}

	public int background()
	{
		return -1;
	}

	public int background(Draw draw, int mask, boolean selection)
	{
		return 0;
	}

	public int foreground()
	{
		return -1;
	}

	public void foreground(Draw draw, int mask, boolean selection)
	{}
	
	public void animate(Draw draw, int layer, double amount, double t, Path path)
	{
		// The sketch draws with mask 1 only when amount is at least 0.65 from zero. For example,
		// 0.7 or -0.7 draws and 0.5 does not.
		if (amount <= -0.65 || amount >= 0.65)
			draw(draw, 1, false);
	}

	public abstract List<Element> elements();
	public abstract boolean inner(Vertex point);
	public abstract void save(Atom atom);
	public abstract Sketch copy();
	public abstract void rotate(double angle, double small, boolean full);
	public void impact()
	{}
}
