package evlelix.coach.draw.field;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

// Checkbox for a template variant, registers with Variants for drawing and
// mouse handling.                                         
//
public class Choice 
  { Variants variants;
    int bits,mask,x;
    boolean single;
    Box icon;

    // create checkbox, accumulate it's state in variants,
    // icon - image for checkbox
    Choice( Variants variants,int value,int mask,Box icon ) 
     { this.variants=variants;
       bits=value&mask; this.mask=mask; this.icon=icon; single=false;
       variants.register(this);
      }

    Choice( Variants variants,int value,int mask ) { this(variants,value,mask,null); }    

    Choice( Variants variants,int value,Box icon )
     { this(variants,value,value,icon); single=true; }

    public boolean active( int pattern )
     { if ((pattern&mask)==bits) return true; else return false; }

    void draw( Canvas canvas,int pattern,double x,double y,double size )
     { pattern=(variants.template.sample(pattern)&~mask)|bits;
       variants.template.draw(canvas,pattern,x,y,size,0.5,0.0,2.0); }
    }
