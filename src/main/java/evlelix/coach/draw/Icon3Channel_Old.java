/*
 * Draws an icon built from a three-channel mask prototype, coloured with a fixed foreground value
 * and the values returned by ColorButton.lastColor() and lastGadget(). The built icon is cached
 * and rebuilt only when either of those values changes or nothing has been built yet.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.skin.Box;

public class Icon3Channel_Old extends Box
   {
   /**
    * Shared by all instances and computed once, on the first construction, while it is still
    * negative.
    */
   protected static int margin=-1;
   protected Box.Mask3ChannelImagePrototype prototype;
   protected int foreground;
   protected int shirt;
   protected int line;
   protected Box icon;

   public Icon3Channel_Old(String file)
      {
      if (margin<0) margin=Utility.inch(0.03);
      foreground=14737632;
      prototype=new Box.Mask3ChannelImagePrototype(file,margin);
      }
      
   @Override public void draw(Canvas canvas,double x,double y,double w,double h)
      {
      if (icon==null || shirt!=ColorButton.lastColor() || line!=ColorButton.lastGadget())
         {
         shirt=ColorButton.lastColor();
         line=ColorButton.lastGadget();
         icon=prototype.build(foreground,line,shirt);
         }
      icon.draw(canvas,x,y,w,h);
      }
   }
