/*
 * Marks a ring of fixed radius whose centre comes from the calculator on each calculate. It is
 * drawn scaled and transformed on a Canvas, in field units through Draw, or as a floor circle in
 * Model3D. Before calculate runs, the centre is a default Vertex.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

// Circle - part of field Stripe
//
public class Circle extends Stripe
{ double radius;
  VertexCalculator calculator;
  Vertex center;

Circle( Group parent,VertexCalculator calculator,double radius)
 { super( parent ); this.calculator=calculator; this.radius=radius; center=new Vertex(); }

@Override 
 void calculate( double width,double length,boolean exchange ) 
  { center=calculator.vertex(width,length,exchange); }

@Override 
 void draw( Canvas canvas,double offset_x,double offset_y,double angle,double scale,int color)
  { Vertex c=transform(center,offset_x,offset_y,angle,scale);
  	// Only the radius is scaled here; transform handles the offset, angle and scale of the centre.
  	canvas.circle(c.x,c.y,radius*scale); }

@Override
 void draw( Draw draw,int color)
 { draw.circle(center,radius); }

 @Override void build( Model3D model3D,int color,double size,int parts )
  { model3D.floor( new Model3D.Circle(center,radius,color,parts,size)); }
}
