package evlelix.core.print;

import evlelix.core.platform.Canvas;

/**
 * Paper contents are found on the pages of a paper.
 * 
 */
public abstract class Part
{
   boolean header = false;
   boolean headerbreak = false;
   boolean pagebreak = false;

   int height = 0;

   public boolean discardable()
   {
      return false;
   }

   /**
    * Returns part height. Called in context with the job width and print dpi of 72.
    * 
    * @param width
    *           Page width.
    * @param dpi
    *           Draw resolution in dots per inch.
    * @return Height.
    */
   public abstract int height( int width, int dpi );

   /**
    * Draw content. 72 dpi is used for the print output,
    * width and height defines the bounding box for the painting.
    * 
    * @param canvas
    * @param left
    * @param top
    * @param width
    * @param height
    * @param dpi
    * @param count
    *           Page count.
    * @param index
    *           Page number: 1-...
    */
   public abstract void draw( Canvas canvas, int left, int top, int width, int height, int dpi, int count, int index );
}
