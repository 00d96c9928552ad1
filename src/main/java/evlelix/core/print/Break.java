package evlelix.core.print;

import evlelix.core.platform.Canvas;

/**
 * Simple page break. Used by header and footer to trigger automatic paging.
 * Use the descendent Page to force a page break at a specified position.
 * 
 */
public class Break extends Part
{
   public Break()
   {
      headerbreak = true;
   }

   @Override
   public int height( int width, int dpi )
   {
      return 0;
   }

   @Override
   public void draw( Canvas canvas, int left, int top, int width, int height, int dpi, int count, int index )
   {}

}
