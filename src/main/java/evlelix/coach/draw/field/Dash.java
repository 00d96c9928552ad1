/*
 * Turns the polyline through the calculator points into dash segments using a repeating pattern.
 * Even pattern entries are drawn and odd entries are gaps. calculate fills the parallel
 * starts/ends arrays, and every render path returns early until that has happened.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

// Class Dash - part of field Stripe
//
public class Dash extends Stripe
{ public static final double DASHED[]={0.3,0.3},
                      DASHPOINTPOINT[]={0.3,0.1,0.1,0.1,0.1,0.1};
  double dashes[];

  VertexCalculator calculators[];
  Vertex starts[],ends[];

	Dash( Group parent,double dashes[],VertexCalculator... calculators )
		{ super(parent); this.dashes=dashes; this.calculators=calculators; }

  @Override void calculate(double width,double length,boolean exchange )
  	{ List<Vertex> sv=new ArrayList<Vertex>(),ev=new ArrayList<Vertex>();
  	  double len=dashes[0]; int j=0;

  	  Vertex ln=calculators[0].vertex(width,length,exchange);
  	  for (int i=1;i<calculators.length;i++)
  	  	{ Vertex ln1=calculators[i].vertex(width,length,exchange);
  	  	  double dist=ln1.distance(ln),d=0.0;
  	  	  // Legs of 0.05 or less emit nothing and keep the pattern position, but ln still
  	  	  // advances.
  	  	  if (dist>0.05)
  	  	    while (d<dist)
  	  	  	 { if (j%2==0) 
  	  	  	   	 { double t1=(d+len)/dist; ev.add(Vertex.middle(ln,ln1,t1<1.0?t1:1.0));
  	  	  	  	  	 sv.add(Vertex.middle(ln,ln1,d/dist)); }
  	  	  	  	 d+=len; j++; if (j>=dashes.length) j=0; len=dashes[j];
  	  	  	     } 
  	  	  ln=ln1;
  	  	 }

  	  // Both lists gain exactly one entry per dash, so indices match.
  	  starts=sv.toArray(new Vertex[sv.size()]); ends=ev.toArray(new Vertex[ev.size()]);
   }
  		
  @Override 
  void draw( Canvas canvas,double offset_x,double offset_y,double angle,double scale,
  	         int color)
  	{ if (starts==null) return;
	  for (int i=0;i<starts.length;i++)
  	  { Vertex s=transform( starts[i],offset_x,offset_y,angle,scale ),
  	       	   e=transform( ends[i],offset_x,offset_y,angle,scale ); 
  	    canvas.line(s.x,s.y,e.x,e.y); } }
  	
  @Override
  void draw( Draw draw,int color)
  	{ if (starts==null) return;
      for (int i=0;i<starts.length;i++) draw.line( starts[i],ends[i] ); }

  @Override void build(Model3D model3D,int color,double size,int parts) 
   { if (starts==null) return;
     for (int i=0;i<starts.length;i++) 
      model3D.floor( new Model3D.Line(starts[i],ends[i],color,size)); }
  }
