package evlelix.core.print.formater;

import evlelix.core.platform.Canvas;

/**
 * Line rulers are used for rules that apply to either the x- or y-axis only.
 * 
 */
public class LineRuler extends Ruler
{
   protected Point begin;
   protected Point end;
   protected boolean vertical;

   /**
    * Public constructor. Both points must have the same x or y location.
    * 
    * @param begin
    *           Point to use for starting off the ruler.
    * @param end
    *           Point to use for ending the ruler.
    */
   public LineRuler( Point begin, Point end )
   {
      this.begin = begin;
      this.end = end;
      this.vertical = Math.abs( begin.x - end.x ) < 0.001 ? true : false;
   }

   @Override
   public Snap hit( Point to, Page page )
   {
      double dpmm;

      // check if ruler is vertical
      if ( vertical )
      {
         dpmm = Math.abs( begin.x - to.x ); // dist in dmm between to and "this" rule

         // check if the distance lies within the threshold
         if ( dpmm <= page.snap )
            return new Snap( to, new Point( begin.x, to.y ), Snap.Type.VERTICAL, dpmm );
      }
      else // must be horizontal
      {
         dpmm = Math.abs( begin.y - to.y ); // dist in dmm between to and "this" rule

         // check if the distance lies within the threshold
         if ( dpmm <= page.snap )
            return new Snap( to, new Point( to.x, begin.y ), Snap.Type.HORIZONTAL, dpmm );
      }

      return null;
   }

   /**
    * Draw.
    * 
    * @param canvas
    * @param page
    * @param palette
    */
   public void draw( Canvas canvas, Page page, Palette palette )
   {
   }
}
