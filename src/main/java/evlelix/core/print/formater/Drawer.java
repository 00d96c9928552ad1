package evlelix.core.print.formater;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;

/**
 * Draw area with paper and and elements. When displayed the current zoom setting and the paper
 * size will be used to draw a scaled copy of the elements (together with the paper).
 * 
 */
public class Drawer extends Control
{
   /**
    * Actual drawing step. Elements are drawn if they are active in this step.
    * Editor start = 1.
    */
   protected int step;

   protected Palette palette;

   protected Page page;
   protected ArrayList<Element> elements;

   protected Element selected;

   protected Element grabed;
   protected Dragger dragger;

   /**
    * Constructor.
    * 
    * @param context
    */
   public Drawer( Sprite.Context context )
   {
      this( context, new Palette() );
   }

   /**
    * Constructor.
    * 
    * @param context
    * @param palette
    */
   public Drawer( Sprite.Context context, Palette palette )
   {
      super( context );

      buffered( true );

      step = 1;

      this.palette = palette; // use single instance

      // define page
      page = new Page();

      // define elements
      elements = new ArrayList<Element>();

      elements.add( new Rectangle( 10, 10, 50, 35, 0x000000, 0.3 ) );
      elements.add( new Rectangle( 50, 50, 20, 35, 0xd000, 1 ) );

      center();
   }

   /**
    * Center drawer.
    */
   public void center()
   {
      page.center(width(), height() );
      
      invalidate();
   }

   @Override
   public void move( int left, int top, int width, int height )
   {
   	// recenter on dimension change only
      if ( page != null && page.centered() ) 
      	page.center( width, height );

      super.move( left, top, width, height );
   }

   @Override
   public void zoom( Sprite.Vector position, double step )
   {}

   @Override
   public void grab( Sprite.Vector initial )
   {
      dragger = null;
   }

   @Override
   public void drag( Sprite.Vector delta )
   {}

   @Override
   public void drop( Sprite.Vector to )
   {}

   public void release( Sprite.Vector from )
   {}

   @Override
   public boolean click( Sprite.Vector position, Sprite.Click count )
   {
      return true;
   }

   @Override
   public void draw( Canvas canvas, int width, int height )
   {
    	canvas.solid( palette.drawerBackground );
      canvas.box( 0, 0, width, height );
      
      // paint page
      double paper_width = page.screen( page.width );
      double paper_height = page.screen( page.height );

      // clear area
      canvas.solid( palette.drawerBackground );
      canvas.box( 0, 0, width, height );

      // clear and draw paper border
      canvas.solid( palette.pageBackground );
      canvas.box( page.center.x, page.center.y, paper_width, paper_height );

      canvas.color( palette.pageFrame );
      canvas.box( page.center.x, page.center.y, paper_width, paper_height );

      // draw elements on top
      for ( Element element : elements )
         if ( element.active( step ) )
         {
            Point pos = page.screen( element.left, element.top );
            double elem_width = page.screen( element.right - element.left );
            double elem_height = page.screen( element.bottom - element.top );

            // line rulers
            if ( selected == element )
            {
               // mark element rulers
               canvas.color( palette.snapRuler );
               
               canvas.line( 0, pos.y, width, pos.y );
               canvas.line( 0, pos.y + elem_height, width, pos.y + elem_height );
               canvas.line( pos.x, 0, pos.x, height );
               canvas.line( pos.x + elem_width, 0, pos.x + elem_width, height );

               // draw element as selected
               if ( palette.selectedBackground != -1 )
               {
               	canvas.solid( palette.selectedBackground );
                  canvas.box( pos.x, pos.y, elem_width, elem_height );
               }
               
               canvas.color( palette.selectedFrame );
            }
            else
            	canvas.color( palette.elementFrame );

            canvas.box( pos.x, pos.y, elem_width, elem_height );
            element.draw( canvas, page, pos.x, pos.y, elem_width, elem_height );

            canvas.stroke(1);
         }
   }
}
