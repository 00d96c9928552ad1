/*
 * Base class for the drawable parts of a model: each part holds its parent, its owning model, a
 * bounds box and public layer and selection flags. Subclasses give the name and the drawing and
 * drafting code.
 */
package evlelix.core.draw;

import evlelix.core.geometry.Bounds;

public abstract class Part 
{
	protected Part parent;
	protected Model model;
	protected Bounds bounds;

	public int layer; 
	public boolean selected;
	
	public Part(Part parent)
	{
		this.parent = parent;
		// A part takes its model from its parent, so a part with no parent has a null model until
		// a subclass sets it.
		if (parent != null)
			this.model = parent.model;

		bounds = new Bounds();
		layer = 0;
		selected = false;
	}

	public Part parent()
	{
		return parent;
	}
	
	public Bounds bounds()
	{
		return bounds;
	}

	public Model model() 
	{
		return model;
	}

	/**
	 * Without a model this does nothing.
	 */
	public void invalidate()
	{
		if (model != null)
			model.invalidate();
	}

	public Tool tool(Element stamp) 
	{
		return null;
	}
	
	public abstract String name();
	public abstract void draw(Draw draw, int mask, boolean selection);
	public abstract void draft(Draw draw);
}
