/*
 * Computes field vertices from width and height, rotating (x,y) to (y, w-x) for landscape.
 */
package evlelix.coach.draw.field;

import evlelix.core.geometry.Vertex;

public abstract class VertexCalculator
{
	abstract Vertex vertex(double w,double h);

	Vertex vertex(double w,double h,boolean landscape)
	{
		Vertex v = vertex(w,h);
		return landscape ? new Vertex(v.y,w - v.x,v.z) : v;
	}
}
