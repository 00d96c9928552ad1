/*
 * A button showing the field width×length, rounded, in metres or yards, above a small unit line
 * and a caption. Grab marks it pushed; drag, drop and release clear that; click also clears it.
 * The pushed flag picks which skin box draws. A click clears the plan's tool and, when the
 * template is sizeable, opens the size slider next to the button. update rebuilds the boxes from
 * the skin and calls refresh, which recomputes the label from the plan.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Plan;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

// Clickable field dimensions button, drawn depending on pressed state. Click
// opens slider for field size when the template is sizeable
//
public class DimensionButton extends Control
  { protected Box normal,active,frame;
    protected boolean pushed;
    protected String label,unit;
    protected Caption caption;
    protected DimensionSlider slider;
    protected Plan plan;

    public DimensionButton( Sprite.Context context,Plan plan )
     { super(context); this.plan=plan; pushed=false; label=""; unit="";
       slider=new DimensionSlider(window().dialog(),plan);
       caption=Environment.caption("drawer_bp_size");
       update();
      }    

    @Override public void grab( Sprite.Vector vector ) 
     { pushed=true; invalidate(); }
    
    /**
     * Moving while pressed cancels the pressed look instead of tracking the pointer.
     */
    @Override public void drag( Sprite.Vector vector ) 
     { release(); }
    
    @Override public void drop( Sprite.Vector vector ) 
     { release(); }
    
    @Override public void release()
     { if (pushed) { pushed=false; invalidate(); } }
    
    /**
     * The click is always consumed.
     */
    @Override public boolean click( Sprite.Vector vector,Sprite.Click click ) 
     { plan.tool(null); if (plan.field().template().sizeable()) slider.around(this);
       pushed=false; invalidate(); 
       return true; }
    
    @Override public void update() 
     { super.update();
       Skin skin=context.skin(); 
       normal=Box.build("box",skin.button()); active=Box.build("box",skin.active());  
       refresh();
      }

    public void refresh()
     { if (plan!=null)
        { Template template=plan.field().template();
          double width=template.width().value(),length=template.length().value();
          if (plan.texts().metric()) unit="m";
            else { unit="yd"; width=width/0.9144; length=length/0.9144; }
          label=Long.toString(Math.round(width))+"\u00d7"+Long.toString(Math.round(length)); 
          invalidate();
         }
     }

    @Override public void draw( Canvas canvas,int width,int height)
     { Skin skin=context.skin();
       if (pushed) active.draw(canvas,0.0,0.0,width,height); else normal.draw(canvas,0.0,0.0,width,height); 
       canvas.color(skin.button().foreground());
       canvas.font(skin.font()); int dh=(int)(1.5*canvas.descent());
       // Three baselines at half, three-quarter and full height, each raised by 1.5 × descent.
       int y1=(int)(height*0.5)-dh,y2=(int)(height*0.75)-dh,y3=height-dh;

       canvas.text(label,(width-canvas.width(label))/2,y1);
       canvas.font(skin.small());
       canvas.text(unit,  (width-canvas.width(unit))/2, y2);
       String caption=this.caption.value(); canvas.text(caption,(width-canvas.width(caption))/2,y3);
      }
   }
