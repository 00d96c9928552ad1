package evlelix.coach.draw.arrow;

import evlelix.core.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

// Calculation of arrow's elevation shape.
//
// - parabolic arrow (height.parabola()>0) - arrow shape calculated like a part of parabola
//   |     _.-*-._
//   +---'--------'---+
//
// - otherwise the elevation changes linearly from begin to end height
//
// - flat arrow - no endpoint offsets, edge height follows begin and end height only
public class ArrowShape
	{ ArrowHeight height;
	
	 protected double length;   // arrow line length
	 protected double width;    // parabola width factor
	 protected double scale;
	 protected double width2;   // width squared
	 protected double begin;    // elevation offset at begin
	 protected double end;      // elevation offset at end
	                              
	// create arrow type and calculate endpoints elevation offset
	public ArrowShape( ArrowHeight height,ArrowRenderer renderer )
		{ length=renderer.line.length;
      // short arrows use base height
      if (length<0.5) height=ArrowHeight.base();
      this.height=height; scale=renderer.scale;		          	
      end=0.0; begin=0.0;
      width=height.parabola()/100.0; width2=width*width;
      if (!height.flat())
       { double off1=renderer.begin.offset(renderer.scale),
                off2=renderer.end.offset(renderer.scale);
         double len=length+off1+off2;
         if (renderer.begin.arrow())          
          if (height.parabola()>0)     
           { double x=2.0*off1/length-1.0; x=x*width; begin=(width2-x*x)*length; }
          else begin=(height.end()-height.begin())*(off1/len);   
         if (renderer.end.arrow())         
          if (height.parabola()>0)
           { double x=2.0*off2/length-1.0; x=x*width; end=(width2-x*x)*length; }
          else end=-(height.end()-height.begin())*(off2/len);   
         }  
     }   

	// bottom point coordinate of arrow's top for point pn
  public Vertex bottom( Vertex pn,boolean begin )
  	{ return new Vertex(pn.x,pn.y,begin?height.begin():height.end()); }
  
  // arrow's top point coordinate for point pn
  public Vertex arrow( Vertex pn,boolean begin )
  	{ return new Vertex(pn.x,pn.y,begin?height.begin()+this.begin:height.end()+end); }

  // top point of the arrow above pn, raised by t
  public Vertex top( Vertex pn,double t )
   { double z=(height.end()+height.begin())/2.0;
     if (height.parabola()>0) z=z+length*width2;     
     return new Vertex(pn.x,pn.y,z+t);
    }

  // elevated point pn for position t along the line, 0 - begin, 1 - end
  public Vertex elevate( Vertex pn,double t )
   { double d=0.0;
     if (height.parabola()>0)
      { d=(t*2.0-1.0)*width; d=(width2-d*d)*length; }
     d=d+height.begin()+begin+(height.end()+end-height.begin()-begin)*t;
   return new Vertex(pn.x,pn.y,d);
   }

  // elevation for the whole list of points (with inserting new points), where
  // list of points - parts of line
  public List<Vertex> elevate( List<Vertex> pp )
   { if (pp==null) return null;
     List<Vertex> rp=new ArrayList<Vertex>();
     if (pp.size()==2)
      { Vertex p1=pp.get(0),p2=pp.get(1); 
     
        double s=0.025;                // step limited to 2 units of length
        while (length*s>2.0) s=s*0.5; 
     
        pp=new ArrayList<Vertex>();
        for (double t=0.0;t<1.00001;t=t+s) pp.add(Vertex.middle(p1,p2,t));
       }
     int n=pp.size(); double sc=n-1;
     for (int i=0;i<n;i++) rp.add(elevate(pp.get(i),i/sc));
     return rp;
    }
	}
