/*
 * A button whose label is a Renderer that draws an icon above a caption of one or two lines. The
 * update overloads change the icon or caption inside the current renderer, while update(Renderer)
 * replaces the renderer and hands it to label.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class LabelButton extends Button
   {
   /**
    * Height passed to Box.icon when the icon is given by name.
    */
   protected static final double LABEL_BUTTON_ICON_SIZE=0.35;
   protected Renderer renderer;
   
   public LabelButton(Sprite.Context context,Box icon,String title)
      {
      this(context,icon,title,null);
      }

   public LabelButton(Sprite.Context context,Box icon,String title,Group group)
      {
      super(context,group);
      label(renderer=new Renderer(icon,title));
      }
   
   public LabelButton(Sprite.Context context,String icon,String title)
      {
      this(context,icon,title,null);
      }

   public LabelButton(Sprite.Context context,String icon,String title,Group group)
      {
      super(context,group);
      label(renderer=new Renderer(icon,title));
      }
   
   public LabelButton(Sprite.Context context,Renderer renderer,Group group)
      {
      super(context,group);
      this.renderer=renderer;
      label(this.renderer);
      }
   
   public void update(Caption title,Box icon)
      {
      // Does nothing when the button was built with a null renderer.
      if (renderer!=null) renderer.update(title,icon);
      }
   
   public void update(Caption title)
      {
      if (renderer!=null) renderer.update(title);
      }
   
   public void update(Box icon)
      {
      if (renderer!=null) renderer.update(icon);
      }

   public void update(Renderer renderer)
      {
      label(this.renderer=renderer);
      }
   
   public static class Renderer extends Button.Label
      {
      protected Box icon;
      protected DoubleLineTitle caption;
      
      public Renderer(Box icon,String caption)
         {
         this.icon=icon;
         this.caption=new DoubleLineTitle(caption);
         }
      
      public Renderer(String icon,String caption)
         {
         // A null icon name leaves the icon null, and draw then skips it.
         if (icon!=null) this.icon=Box.icon(icon,0,LABEL_BUTTON_ICON_SIZE);
         this.caption=new DoubleLineTitle(caption);
         }
      
      public void update(Caption title,Box icon)
         {
         this.icon=icon;
         this.caption=new DoubleLineTitle(title);
         }
      
      public void update(Box icon)
         {
         this.icon=icon;
         }

      public void update(Caption label)
         {
         caption=new DoubleLineTitle(label);
         }

      @Override public void draw(Canvas canvas,double w,double h,int color,Font font,boolean pressed)
         {
         draw(canvas,0,0,w,h,color,pressed);
         }

      public void draw(Canvas canvas,double x,double y,double w,double h,int color,boolean pressed)
         {
         // Below half an inch of width only the icon is drawn, filling the whole area.
         if (w<inch(0.5))
            {
            if (icon!=null) icon.draw(canvas,x,y,w,h);
            }
         else
            {
            caption.check();
            double padding=0;
            // With h=100 the icon is 57 square, the font 22 high and each text line band
            // (100-57)/2=21.5 high, as padding is zero.
            double size=h*0.57;
            double fontsize=h*0.22;
            double lh=(h-size-3*padding)/2; 
            if (icon!=null) icon.draw(canvas,x+(w-size)/2,y+padding,size,size);
            canvas.color(color);
            canvas.font(fontsize);
            // Vertically centres the first baseline in the band below the icon, using ascent minus
            // descent as the text height.
            double ty=y+size+2*padding+(lh+canvas.ascent()-canvas.descent())/2;
            // A single-line caption moves down half a band, so it sits centred in the space of
            // both lines; otherwise the second line goes one band below the first.
            if (caption.second==null) ty+=lh/2;
            else canvas.text(caption.second,x+(w-canvas.width(caption.second))/2,ty+lh);
            canvas.text(caption.first,x+(w-canvas.width(caption.first))/2,ty);
            }
         }
      }
   }
