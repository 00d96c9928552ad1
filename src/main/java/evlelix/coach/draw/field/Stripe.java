/*
 * Abstract field marking that joins its Group on construction, computes its geometry from field
 * size, then draws to a canvas, a Draw or a 3D model.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public abstract class Stripe
{
	Stripe(Group group)
	{
		group.add(this);
	}

	abstract void calculate(double w,double h,boolean landscape);
	abstract void draw(Canvas canvas,double x,double y,double h,double f,int color);
	abstract void draw(Draw draw,int color);
	abstract void build(Model3D model,int width,double lineWidth,int id);

	/**
	 * Scales by f, shifts by x and y, then mirrors about h: v=(3,10), f=2, y=5, h=50 gives y2=25
	 * and a returned y of 75.
	 */
	Vertex transform(Vertex v,double x,double y,double h,double f)
	{
		double y2 = (v.y * f) + y;
		return new Vertex((v.x * f) + x,h - (y2 - h));
	}
}
