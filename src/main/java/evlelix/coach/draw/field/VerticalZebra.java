/*
 * Zebra marking that fills the horizontal span between two calculated points with alternating
 * rectangles, rebuilt by calculate() and then drawn as polygons or added to the model floor.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

public class VerticalZebra extends Stripe
{
	static final double STEP  = 5.0;
	
	VertexCalculator from;
	VertexCalculator to;
	
	Vertex rectangles[][];

	VerticalZebra(Group group,VertexCalculator from,VertexCalculator to)
	{
		super(group);
		
		this.from = from;
		this.to = to;
	}

	@Override
	void calculate(double w,double h,boolean landscape)
	{
		Vertex v1 = this.from.vertex(w,h,landscape);
		Vertex v2 = this.to.vertex(w,h,landscape);

		double left = v1.x < v2.x ? v1.x : v2.x;
		double right = v1.x > v2.x ? v1.x : v2.x;
		
		// Each rectangle is STEP wide with an equal gap after it and the last one is clipped at
		// right, so x from 0 to 23 gives count 3 and strips 0-5, 10-15 and 20-23.
		int count = (int)Math.ceil(Math.abs(v1.x - v2.x) / 2.0 / STEP);
		this.rectangles = new Vertex[count][];
		
		for(int i = 0;i < count;i++)
		{
			this.rectangles[i] = new Vertex[4];
			
			// Every strip spans the full height from v1.y to v2.y, with corners ordered left-v1,
			// left-v2, end-v2, end-v1.
			this.rectangles[i][0] = new Vertex(left,v1.y);
			this.rectangles[i][1] = new Vertex(left,v2.y);
			
			double p = left + STEP;
			double end = p < right ? p : right;
			
			this.rectangles[i][2] = new Vertex(end,v2.y);
			this.rectangles[i][3] = new Vertex(end,v1.y);
			
			left = p + STEP;
		}
	}

	@Override
	void draw(Canvas canvas,double x,double y,double h,double f,int color)
	{
		// Nothing is drawn until calculate() has run.
		if(rectangles == null) return;
		
		double xx[] = new double[4];
		double yy[] = new double[4];

		for(Vertex[] rectangle:rectangles)
		{
			for(int i = 0;i < 4;i++)
			{
				Vertex v = transform(rectangle[i],x,y,h,f);
				xx[i] = v.x;
				yy[i] = v.y;
			}
			
			canvas.polygon(xx,yy);
		}
	}

	@Override
	void draw(Draw draw,int color)
	{
		if(rectangles == null) return;
		
		for(Vertex[] rectangle:rectangles)
		{
			draw.polygon(rectangle);
		}
	}

	@Override
	void build(Model3D model,int width,double lineWidth,int id)
	{
		if(rectangles == null) return;
		
		for(Vertex[] rectangle:rectangles)
		{
			model.floor(new Model3D.Path(rectangle,width,lineWidth,id,true));
		}
	}
}
