package evlelix.core.print.formater;

import evlelix.core.platform.Utility;

/**
 * Page.
 * 
 */
public class Page
{
   // snap distance in mm
   protected static final double SNAP_DISTANCE = 2.5;

   protected Point center; // screen pos
   protected double width; // page width in mm
   protected double height; // page height in mm

   protected double zoom;
   protected double snap; // snap in screen mm

   protected boolean centered;

   public Page()
   {
      this( 100, 100 );
   }

   /**
    * Public constructor.
    * 
    * @param width
    *           Unzoomed page width in mm.
    * @param height
    *           Unzoomed page height in mm.
    */
   public Page( int width, int height )
   {
      this.width = width;
      this.height = height;
      this.center = new Point();

      zoom( 1 );
      centered = true;
   }

   public boolean centered()
   {
      return centered;
   }

   public void zoom( double zoom )
   {
      this.zoom = zoom;

      snap = Utility.dpmm() * SNAP_DISTANCE * zoom;
   }

   public void center( int width, int height )
   {
      // use 0.5/0.1 as a border
      int min_size = Utility.inch( 0.5 );

      // check if the drawer is large enough to show a part
      // of the page, we use 0.5" as the smallest visible chunk
      if ( width < min_size || height < min_size )
      {
         center.x = center.y = 0;
         zoom = 1;
      }
      else // resize page
      {
         // scale page to fit into the container
         int border = Utility.inch( 0.1 ); // 0.1"
         double x_zoom = ( width - border ) / this.width;
         double y_zoom = ( height - border ) / this.height;

         // select minimum
         zoom = x_zoom < y_zoom ? x_zoom : y_zoom;

         // center page
         center.x = ( width - ( this.width * zoom ) ) / 2;
         center.y = ( height - ( this.height * zoom ) ) / 2;
      }

      centered = true;
   }

   public Point screen( Point metric )
   {
      return new Point( metric.x * zoom + center.x, metric.y * zoom + center.y );
   }

   public Point screen( double metric_x, double metric_y )
   {
      return new Point( metric_x * zoom + center.x, metric_y * zoom + center.y );
   }

   public double screen( double metric )
   {
      return metric * zoom;
   }

   public Point metric( Point screen )
   {
      return new Point( ( screen.x - center.x ) / zoom, ( screen.y - center.y ) / zoom );
   }

   public Point metric( double screen_x, double screen_y )
   {
      return new Point( ( screen_x - center.x ) / zoom, ( screen_y - center.y ) / zoom );
   }

   public double metric( double screen )
   {
      return screen / zoom;
   }
}
