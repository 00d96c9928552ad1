/*
 * Holds a snap result: the mouse position, a copy of the snapped point and the element that was
 * hit. part and draw treat a null element as nothing to report.
 */
package evlelix.core.draw;

import evlelix.core.geometry.Vertex;

public class Snap 
{
	private Vertex mouse, point; 
	private Element element;

	public Snap(Vertex mouse, Vertex point, Element element)
	{
		this.mouse = mouse;
		this.point = new Vertex(point);
		this.element = element;
	}
	
	public Vertex mouse()
	{
		return mouse;
	}

	public Part part()
	{
		return element == null ? null : element.part();
	}

	public Vertex point()
	{
		return point;
	}

	public Element element()
	{
		return element;
	}

	public void draw(Draw draw)
	{
		if (element != null)
			element.draft(draw, point);
	}
}
