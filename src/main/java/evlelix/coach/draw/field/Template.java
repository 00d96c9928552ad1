/*
 * Base for field templates: subclasses supply edge calculators through build(), and groups
 * registered through add() fold their layer bits into uses. calculate() hands every group the
 * current width, length and orientation and returns the bounds of the edges. The draw and build
 * methods then select the groups whose layer shares a bit with the requested options. The static
 * F, R, A and M helpers compose calculators so that positions scale with field size.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

public abstract class Template
{
	/**
	 * Construction
	 */
	
	String name = "";
	String category = "";
	ArrayList<Group> groups;
	Variants variants;
	boolean landscape = false;

	Dimension width;
	Dimension length;

	VertexCalculator[] edges;

	int basic;
	int sample;
	int main;
	int aux;
	int blances = 1;
	int uses;
	int background = 0x404040;

	int[] skins;

	/**
	 * build() runs here, after groups and variants exist but before any subclass field
	 * initializers have run.
	 */
	Template()
	{
		groups = new ArrayList<>();
		variants = new Variants(this);
		edges = build();
	}

	abstract int sample(int options);
	abstract VertexCalculator[] build();

	public int background() { return background; }

	//
	// Helper to validate selections
	//
	
	void skins(int... skins)
	{
		// Non-positive entries become basic; the given array itself is updated and kept.
		for(int i = 0;i < skins.length;i++)
			if(skins[i] <= 0)
				skins[i] = basic;
		
		this.skins = skins;
	}
	
	int validate(int options,int group)
	{
		// Negative options select the stored skin for the group, or basic when no skins are set or
		// the index is out of range.
		if(options < 0)
			return skins == null || group < 0 || group >= skins.length ? basic : skins[group]; 
		
		// Only layers that some group uses count, and both a low-nibble bit and a higher bit must
		// survive: with uses=0x31, options 0x11 returns 0x11 but 0x01 returns basic.
		int mask = options & uses;
		if((mask & 0xF) == 0) return basic;
		if((mask & 0x7FFFFFF0) == 0) return basic;
		
		return mask;
	}
	
	/**
	 * Exports
	 */
	
	public String name() { return name; }
	public String category() { return category; }


	public boolean landscape() { return landscape; }
	public boolean portrait() { return !landscape; }

	public Dimension width() { return width; }
	public Dimension length() { return length; }

	public boolean sizeable() { return width.sizeable() || length.sizeable(); }

	public boolean blanco(int options)
	{
		if((options & blances) != 0) return true;
		return false;
	}

	/**
	 * Templating
	 */

	double focus = 70;
	double distance = 160;
	double font = 1.0;
	
	Bounds calculate()
	{
		// Bounds come only from the edge calculators, not from the groups, which just receive the
		// current size and orientation.
		for(Group g:groups)
			g.calculate(width.value,length.value,landscape);

		Bounds bounds = new Bounds();

		for(VertexCalculator calculator:edges)
		{
			Vertex vertex = calculator.vertex(width.value,length.value,landscape);
			bounds.add(vertex);
		}

		return bounds;
	}

	void draw(Canvas canvas,double x,double y,double size)
	{
		draw(canvas,sample,x,y,size,0.5,0.5,1.0);
	}

	void draw(Canvas canvas,int color,double x,double y,double size,double offx,double offy,double scale)
	{ 
		int options = color | main;
		double pad = size * ((offx < -.09) || (offy < -.09) ? .15 : .05);
		// factor fits 90% of size along the tighter dimension, then applies scale: size 100, width
		// 60 and length 90 give sx=1.5, sy=1.0 and factor 1.0.
		double sx = (size * 0.9) / width.value();
		double sy = (size * 0.9) / length.value();
		double factor = (sx < sy ? sx : sy) * scale;
		double s2 = width.value() * factor;
		double s3 = length.value() * factor;

		// In landscape the horizontal offset is mirrored, and the two origins are swapped below
		// because the vertices are rotated.
		if(landscape)
			offx = 1.0 - offx;

		// Offsets under 0.05 pin to the pad and those over 0.95 pin to the far side; otherwise
		// that fraction sits at the centre, so with the numbers above and offsets of 0.5,
		// ox=50-30=20 and oy=50-45=5.
		double ox = offx < 0.05 ? pad : (offx > 0.95 ? size - pad - s2 : size / 2 - s2 * offx);
		double oy = offy < 0.05 ? pad : (offy > 0.95 ? size - pad - s3 : size / 2 - s3 * offy);

		double fx,fy;
		if(landscape)
		{
			fx = x + oy;
			fy = y + ox;
		}
		else
		{
			fx = x + ox;
			fy = y + oy;
		}

		// A group draws only when its layer shares a bit with the colour or main bits, and each
		// group is told whether the blances bit is set.
		for(Group g:groups)
			if((g.layer & options) != 0)
				g.draw(canvas,(options & blances) != 0,fx,fy,y + size / 2,factor);
	}

	void draw(Draw draw,int color,boolean floor)
	{
		// Here aux layers join main, and only groups whose floor flag matches the request are
		// drawn.
		int options = color | (main | aux);
		for(Group g:groups)
			if(g.floor == floor && (g.layer & options) != 0)
				g.draw(draw,(options & blances) != 0);
	}
	
	void build(Model3D model,int color)
	{
		// Same layer selection as the Draw path but with no floor filter, so floor and non-floor
		// groups alike go into the model.
		int options = color | (main | aux);
		for(Group g:groups)
			if((g.layer & options) != 0)
				g.build(model,(options & blances) != 0);
	}

	/**
	 * Utility - Group factory methods
	 */
	
	/** Add group to list **/

	void add(Group group)
	{
		groups.add(group);
		// uses accumulates every layer added, and validate() masks options against it.
		uses |= group.layer;
	}

	// D(width / length)
	static VertexCalculator F(double width,double length)
	{
		return new VertexCalculator()
		{
			@Override
			Vertex vertex(double w,double h)
			{
				// Vertex at the given fractions of width and length, so F(1,0) on a 60 by 90 field
				// is (60,0).
				return new Vertex(w * width,h * length);
			}
		};
	}

	// D(width / length)
	static VertexCalculator R(double width,double length,VertexCalculator c)
	{
		return R(width,length,0,c);
	}

	static VertexCalculator R(final double width,final double length,final double offset,final VertexCalculator c)
	{
		return new VertexCalculator()
		{
			@Override
			Vertex vertex(double w,double l)
			{
				Vertex v = c.vertex(w,l);
				// Adds fixed offsets to the wrapped calculator's vertex and stores offset as the
				// third coordinate.
				return new Vertex(v.x + width,v.y + length,offset);
			}
		};
	}

	// Fix
	static VertexCalculator A(double x,double y)
	{
		return new VertexCalculator()
		{
			@Override
			Vertex vertex(double w,double h)
			{
				return new Vertex(x,y);
			}
		};
	}

	// Midle
	static VertexCalculator M(VertexCalculator f,VertexCalculator t)
	{
		return M(f,t,.5);
	}

	/**
	 * Algorithmic helper methods
	 */
	
	// Middle
	static VertexCalculator M(final VertexCalculator f,final VertexCalculator t,final double ratio)
	{
		return new VertexCalculator()
		{
			@Override
			Vertex vertex(double w,double h)
			{
				Vertex v1 = f.vertex(w,h);
				Vertex v2 = t.vertex(w,h);
				// ratio goes to Vertex.middle between the two resolved vertices; the two-argument
				// form uses 0.5.
				return Vertex.middle(v1,v2,ratio);
			}
		};
	}

	VertexCalculator[] frame()
	{
		VertexCalculator[] array = new VertexCalculator[4];

		array[0] = F(0,0);
		array[1] = F(1,0);
		array[2] = F(1,1);
		array[3] = F(0,1);

		return array;
	}

	VertexCalculator[] frame(double width)
	{
		VertexCalculator[] array = new VertexCalculator[4];

		// Each corner is pushed outward by width along both axes.
		array[0] = R(-width,-width,F(0,0));
		array[1] = R(+width,-width,F(1,0));
		array[2] = R(+width,+width,F(1,1));
		array[3] = R(-width,+width,F(0,1));

		return array;
	}

	// Each side start and end frame
	VertexCalculator[][] sides(double distance)
	{
		VertexCalculator[][] array = new VertexCalculator[4][];

		// Each side lists a point beyond its start corner, the two corners, then a point beyond
		// its end corner; sides 0 and 1 lie on y=0 and y=length, sides 2 and 3 on x=0 and x=width.
		array[0] = new VertexCalculator[4];
		array[0][0] = R(-distance,-distance,F(0,0));
		array[0][1] = F(0,0);
		array[0][2] = F(1,0);
		array[0][3] = R(+distance,-distance,F(1,0));

		array[1] = new VertexCalculator[4];
		array[1][0] = R(-distance,+distance,F(0,1));
		array[1][1] = F(0,1);
		array[1][2] = F(1,1);
		array[1][3] = R(+distance,+distance,F(1,1));

		array[2] = new VertexCalculator[4];
		array[2][0] = R(-distance,-distance,F(0,0));
		array[2][1] = F(0,0);
		array[2][2] = F(0,1);
		array[2][3] = R(-distance,+distance,F(0,1));

		array[3] = new VertexCalculator[4];
		array[3][0] = R(+distance,-distance,F(1,0));
		array[3][1] = F(1,0);
		array[3][2] = F(1,1);
		array[3][3] = R(+distance,+distance,F(1,1));
		
		return array;
	}

	/*
	 * Basic box renderers
	 */

	protected Box color(final int color)
	{
		return new Box()
		{
			@Override
			public void draw(Canvas canvas,double x,double y,double w,double h)
			{
				canvas.solid(color);
				canvas.box(x,y,w,h);
			}
		};
	}

	protected Box horizontal(final int color1,final int color2)
	{
		return new Box()
		{
			@Override
			public void draw(Canvas canvas,double x,double y,double w,double h)
			{
				canvas.solid(color1);
				canvas.box(x,y,w,h);
				canvas.solid(color2);
				// color1 fills the whole box first, then color2 covers the half starting at y +
				// h/2.
				canvas.box(x,y + h / 2,w,h / 2);
			}
		};
	}

	protected Box vertical(final int color1,final int color2)
	{
		return new Box()
		{
			@Override
			public void draw(Canvas canvas,double x,double y,double w,double h)
			{
				canvas.solid(color1);
				canvas.box(x,y,w,h);
				canvas.solid(color2);
				canvas.box(x + w / 2,y,w / 2,h);
			}
		};
	}

	protected Box diagonal(final int color1,final int color2)
	{
		return new Box()
		{
			@Override
			public void draw(Canvas canvas,double x,double y,double w,double h)
			{
				canvas.solid(color1);
				canvas.box(x,y,w,h);
				canvas.solid(color2);

				double xx[] = new double[3];
				double yy[] = new double[3];
				// The triangle has its right angle at (x+w-1, y+h-1), inset one unit from the
				// right and bottom edges.
				xx[0] = x + w - 1; yy[0] = y;
				xx[1] = xx[0]; yy[1] = y + h - 1;
				xx[2] = x; yy[2] = yy[1];

				canvas.polygon(xx,yy);

			}
		};
	}
}
