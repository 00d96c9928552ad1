package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

// Arc - part of field Stripe
//
public class Arc extends Stripe
{ double thickness;  // line thickness
  double radius;     // arc radius, in metres
  double begin;      // initial angle, in radians
  double sweep;      // drawing angle, in radians, can be negative
  public int parts;  // number of 3d curve segments
  VertexCalculator calculator;
  Vertex center;
  double from;

  Arc( Group parent,VertexCalculator calculator,double radius,double begin,double sweep)
 { super( parent );
   this.calculator=calculator; this.radius=radius;
   this.begin=Math.PI*begin/180.0; this.sweep=Math.PI*sweep/180.0;
   from=begin; center=new Vertex(); }

 @Override void calculate( double width,double length,boolean exchange )
  { center=calculator.vertex( width,length,exchange ); 
    from=exchange ? begin-Math.PI/2.0:begin;
   } 
    
 @Override void draw( Canvas canvas,double offset_x,double offset_y,double angle,double scale,int color)
  { Vertex vertex=transform(center,offset_x,offset_y,angle,scale);
    canvas.arc(vertex.x,vertex.y,radius*scale,from,sweep); }

 @Override void draw( Draw draw,int color)
  { draw.arc(center,radius,from,sweep); }

 @Override
 void build( Model3D model3D,int color, double size,int parts)
  { model3D.floor( new Model3D.Arc(center,radius,from,sweep,color,size)); }
 }
