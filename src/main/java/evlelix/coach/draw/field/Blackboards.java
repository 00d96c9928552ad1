/*
 * Places the two team blackboards at positions derived from the field width, length and side
 * exchange, then renders them as flat marks through Draw or as a 3D frame, curtain and target mark
 * in a Model3D. calculate sets the shared base vertices and angle, so it must run before either
 * draw(Draw, int) or build. Until then the vertices are null. The guest board always uses the home
 * angle plus π, so it faces the opposite way.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Model3D;
import evlelix.core.draw.Draw;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

// Class represents blackboards on both team sides.
//
public class Blackboards extends Stripe
  { VertexCalculator home=Template.R( 0.0, 1.22,Template.F(0.5,0.0)); 
    VertexCalculator guest=Template.R( 0.0,-1.22,Template.F(0.5,1.0)); 

    Vertex homeVertex,guestVertex;
    double angle;

    Blackboards( Group parent )
     { super(parent); }

    @Override void calculate( double width,double length,boolean exchange)
     { homeVertex=home.vertex(width,length,exchange);
       guestVertex=guest.vertex(width,length,exchange);
       // Exchange swaps the board orientation between 0 and π/2 radians.
       angle=exchange ? 0.0:Math.PI/2.0;
      }

    /**
     * Draws nothing on a Canvas; blackboards appear only through the Draw and Model3D paths.
     */
    @Override
    void draw( Canvas canvas,double offset_x,double offset_y,double angle,double scale,int color)
     {  }


    @Override void draw(Draw draw,int color)
     { draw(draw,color,homeVertex,angle);
       draw(draw,color,guestVertex,angle+Math.PI);
      }

    /**
     * From the base point it draws a 0.15 stroke along the angle, a ring of radius 0.23 centred
     * 0.38 along, and a board line across it. For example, at angle π/2 (cos 0, sin 1) the stroke
     * runs from (x,y) to (x,y+0.15), the ring is centred at (x,y+0.38), and the board spans
     * x±0.915 at y.
     */
    public void draw(Draw draw,int color,Vertex base,double angle)
     { double line=0.15;      // length of line 
       double center=0.23;    // radius of center ring
       double post=line+center; // distance to ring's center from blackboard's base
       double pw=0.915;       // board offset from base

       double x=base.x,y=base.y;
       double cos=Math.cos(angle), sin=Math.sin(angle);
     
       draw.color(color);      
       draw.stroke(0.1,Draw.Unit.METER,Canvas.Style.ROUND,1.0);
       draw.line(x,y,x+cos*line,y+sin*line);
       draw.circle(x+cos*post,y+sin*post,center);
       // (-sin, cos) is the angle direction turned 90°, so the board line is perpendicular to the
       // stroke and 1.83 long.
       double dx=-sin*pw,dy=cos*pw;
       draw.line(x+dx,y+dy,x-dx,y-dy);
      }

    @Override void build(Model3D model,int color,double size,int parts)
     { build(model,color,homeVertex,angle);
       build(model,color,guestVertex,angle+Math.PI);
      }

    public void build(Model3D model,int color,Vertex base,double angle)
     { double line=0.15;               // length of line 
       double center=0.23;             // radius of center ring
       double post=line+center;        // distance to ring's center from blackboard's base
       double pw=0.915;                // board offset from base
       double ph=0.30;                 // counter offset from base
       double x=base.x,y=base.y;
       double cos=Math.cos(angle), 
              sin=Math.sin(angle);

       double dx=-sin*pw,dy=cos*pw;    // board width 
       double px=-sin*ph,py=cos*ph;    // counter width with direction 
       // Multiplying by 0x1000000 places 0x50 or 0x80 in the top byte, which is ORed with color
       // below. The curtain therefore gets a lower top-byte value than the frames.
       int back=0x50*0x1000000,front=0x80*0x1000000;

       // Board corners span 2.75 to 3.95 in height, giving 1.2 by 1.83.
       Vertex ln=new Vertex(x+dx,y+dy,2.75);
       Vertex lp=new Vertex(x+dx,y+dy,3.95);
       Vertex rn=new Vertex(x-dx,y-dy,2.75);
       Vertex rp=new Vertex(x-dx,y-dy,3.95);

       // floor mark
       model.floor( new Model3D.Edge(new Vertex(x+dx,y+dy),new Vertex(x-dx,y-dy),0x20*0x1000000,0.1));
  
       // counter curtain    
       curtain(model,ln,rn,lp,rp,back|color,color);
        
       // counter shape
       model.item(new Model3D.Edge(ln,lp,0x80*0x1000000|color,0.05));
       model.item(new Model3D.Edge(rn,rp,0x80*0x1000000|color,0.05));
       model.item(new Model3D.Edge(ln,rn,0x80*0x1000000|color,0.05));
       model.item(new Model3D.Edge(lp,rp,0x80*0x1000000|color,0.05));

       // blackboard mark
       model.item(new Model3D.Circle(new Vertex(x+cos*post,y+sin*post,3.05), 
                                     center,color,-1,0.07));

       // The same stroke as the 2D mark, lifted to height 3.05.
       model.item(new Model3D.Edge(new Vertex(x,y,3.05),new Vertex(x+cos*line,y+sin*line,3.05),
                                   color,0.07));

       // The corner variables are reused for the smaller 0.6-wide rectangle between heights 3.05
       // and 3.5.
       ln=new Vertex(x+px,y+py,3.05);
       lp=new Vertex(x+px,y+py,3.5);
       rn=new Vertex(x-px,y-py,3.05);
       rp=new Vertex(x-px,y-py,3.5);

       model.item(new Model3D.Edge(ln,lp,front|color,0.05));
       model.item(new Model3D.Edge(rn,rp,front|color,0.05));
       model.item(new Model3D.Edge(ln,rn,front|color,0.05));
       model.item(new Model3D.Edge(lp,rp,front|color,0.05));
      }

  /**
   * Fills the quad in slices across the l1–r1 width. dt is halved until one slice is at most 1.0
   * long. For a 1.83 width, dt becomes 0.5 and then 0.49995, so t takes the values 0.49995 and
   * 0.9999, producing two slices. Without the 0.9999 factor, t would reach exactly 1.0 and fail
   * t<1.0, leaving half the width unfilled.
   */
  private void curtain(Model3D model,Vertex l1,Vertex r1,Vertex l2,Vertex r2,int color1,int color2)
   {  double len=l1.distance(r1);
      double dt=1.0; while (dt*len>1.0) dt=dt*0.5;
      dt=dt*0.9999;
      Vertex l=new Vertex(l1),l22=new Vertex(l2); 
      for (double t=dt;t<1.0;t=t+dt)
       { Vertex r=Vertex.middle(l1,r1,t); Vertex r22=Vertex.middle(l2,r2,t);
         model.item(new Model3D.Curtain(l,r,l22,r22,color1));
         l=r; l22=r22;
        }
    }
  }
