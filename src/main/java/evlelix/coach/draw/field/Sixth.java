/*
 * Builds a dashed outline of two quarter arcs, one around the center shifted forward by front and
 * one around the center shifted back, joined by a straight dashed line of length 2 × front.
 * calculate stores each dash as a start/end pair, and the three draw and build methods replay
 * those pairs. Nothing is drawn until calculate has run.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;

public class Sixth extends Stripe
{
	VertexCalculator center;
	/**
	 * front is half the length of the straight part, radius is the arc radius, and dash is the
	 * target dash length.
	 */
	double front;
	double radius;
	double dash;
	boolean reversed;
	boolean closed;

	/**
	 * starts[i] and ends[i] form one dash and are filled together, so the two arrays have the same
	 * length.
	 */
	Vertex[] starts;
	Vertex[] ends;

	Sixth(Group group,VertexCalculator center,double front,double radius,double dash,boolean reversed)
	{
		super(group);
		this.center = center;
		this.front = front;
		this.radius = radius;
		this.dash = dash;
		this.reversed = reversed;
	}

	@Override
	void calculate(double w,double h,boolean landscape)
	{
		// Center
		Vertex ce = center.vertex(w,h,landscape);

		// Walk
		ArrayList<Vertex> list1 = new ArrayList<>();
		ArrayList<Vertex> list2 = new ArrayList<>();
		Vertex last;
		// The offset runs along x in portrait and along y in landscape, and reversed flips its
		// sign.
		double dx = (reversed ? -1 : 1) * (landscape ? 0 : front);
		double dy = (reversed ? 1 : -1) * (landscape ? front : 0);

		// If the arc would pass w/2 - front, it starts where radius·cos equals that distance;
		// otherwise it spans a full quarter turn.
		double angle = w / 2 - front < radius ? Math.acos((w / 2 - front) / radius) : 0;
		double degree = landscape ? (reversed ? Math.PI / 2 : Math.PI * 3 / 2) : (reversed ? Math.PI : 0);

		// Draw arc
		double angle1 = degree +(Math.PI / 2);
		last = new Vertex(ce.x + dx + Math.cos(angle1) * radius,ce.y + dy + Math.sin(angle1) * radius);
		double angle2 = degree + angle;
		
		int count = (int)Math.round(radius * ((Math.PI / 2) - angle) / dash);
		// An odd count puts a dash at both ends of the arc: count 5 gives dashes at steps 0–1, 2–3
		// and 4–5.
		if(count % 2 == 0) count++;
		double da = ((Math.PI / 2) - angle) / count;
		
		for(int d = 0;d < 2;d++) 
		{
			for(int c = 0;c <= count;c += 2)
			{
				for(int d2 = 0;d2 < 2;d2++)
				{
					double dx2 = Math.cos(angle2) * radius;
					double dy2 = Math.sin(angle2) * radius;
					double x = ce.x + dx + dx2;
					double y = ce.y + dy + dy2;
					if(d2 == 0) list1.add(new Vertex(x,y));
					else list2.add(new Vertex(x,y));
					angle2 += da;
				}
			}
			
			// Stepping back lands on degree+π/2, and flipping the offset continues the second
			// quarter around the mirrored center.
			angle2 -= da;
			dx *= -1;
			dy *= -1;
			
		}
		
		// Dash line
		int count2 = (int)Math.round(front * 2 / dash);
		// By now dx and dy have been negated twice, so they have their original sign again. With
		// count2 = 5, the dashes fall at steps 1–2 and 3–4, which leaves gaps next to the dashes
		// at the arc ends.
		if(count2 % 2 == 0) count2++;
		double dx2 = 2 * dx / count2;
		double dy2 = 2 * dy / count2;
		
		for(int c = 1;c < count2;c += 2)
		{
			for(int d2 = 0;d2 < 2;d2++)
			{
				last.x -= dx2;
				last.y -= dy2;
				if(d2 == 0) list1.add(new Vertex(last));
				else list2.add(new Vertex(last));
			}
		}

		starts = list1.toArray(new Vertex[list1.size()]);
		ends = list2.toArray(new Vertex[list2.size()]);
	}

	@Override
	void draw(Canvas canvas,double x,double y,double h,double f,int color)
	{
		if(starts == null) return;
		for(int i = 0;i < starts.length;i++)
		{
			Vertex v1 = transform(starts[i],x,y,h,f);
			Vertex v2 = transform(ends[i],x,y,h,f);
			canvas.line(v1.x,v1.y,v2.x,v2.y);
		}
	}

	@Override
	void draw(Draw draw,int color)
	{
		if(starts == null) return;
		for(int i = 0;i < starts.length;i++) draw.line(starts[i],ends[i]);
	}


	@Override
	void build(Model3D model,int color,double lineWidth,int id)
	{
		if(starts == null) return;
		for(int i = 0;i < starts.length;i++) model.floor(new Model3D.Line(starts[i],ends[i],color,lineWidth));
	}
}
