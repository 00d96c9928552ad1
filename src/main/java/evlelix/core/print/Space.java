package evlelix.core.print;

import evlelix.core.platform.Canvas;

/**
 * Space. Spacing is a discardable part.
 *
 */
public class Space extends Part
{
   /**
    * Space in inch.
    */
   protected double space;

   /**
    * Create empty space.
    * 
    * @param space
    *           Size in inch.
    */
   public Space( double space )
   {
      this.space = space;
   }

   @Override
   public boolean discardable()
   {
      return true;
   }

   @Override
   public int height( int width, int dpi )
   {
      return ( int )( space * dpi );
   }

   @Override
   public void draw( Canvas canvas, int left, int top, int width, int height, int dpi, int count, int index )
   {}

}
