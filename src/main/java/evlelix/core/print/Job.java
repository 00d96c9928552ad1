/*
 * Splits the parts into pages and draws one page at a time. arange must run before pages or draw.
 * It clears both lists, lets build refill parts through add, measures the header, the footer and
 * each part, then fills pages up to the area left between header and footer. A part flagged as
 * header is repeated at the top of later pages until a Break resets it, and a Page starts a new
 * page at once.
 */
package evlelix.core.print;

import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Print job is anything that should be printed in one take. It allows the programmer to produce a
 * long document without worrying about the page length. Size of points and pixels is always set to
 * 72 per inch.
 * 
 */
public abstract class Job
{
   Part header;
   Part footer;
   List<Part> parts = new ArrayList<Part>();

   /**
    * Each inner list is one laid-out page; only paging adds to it.
    */
   List<List<Part>> pages = new ArrayList<List<Part>>();;

   /**
    * Set header.
    * 
    * @param header
    *           Page header.
    */
   public void header( final Part header )
   {
      this.header = header;
   }

   /**
    * Set footer.
    * 
    * @param footer
    *           Page footer.
    */
   public void footer( final Part footer )
   {
      this.footer = footer;
   }

   /**
    * Add part.
    * 
    * @param part
    */
   public void add( final Part part )
   {
      parts.add( part );
   }

   /**
    * Assemble print job.
    */
   public abstract void build( int width, int height, int dpi );

   void arange( int width, int height, int dpi )
   {
      // Clearing first means that calling arange again does not add the parts twice.
      pages.clear();
      parts.clear();

      build( width, height, dpi );

      // A missing header or footer becomes a Break whose height stays 0, so the code below never
      // meets null.
      if ( header == null )
         header = new Break();
      else header.height = header.height( width, dpi );

      if ( footer == null )
         footer = new Break();
      else footer.height = footer.height( width, dpi );

      for ( Part part : parts )
         part.height = part.height( width, dpi );

      // For example, height 700 with a 50 header and a 30 footer leaves 620 per page.
      int area = height - header.height - footer.height;

      List<Part> page = new ArrayList<Part>();

      Part head = null;
      int sum = 0;

      for ( int index = 0; index < parts.size(); ++index )
      {
         Part part = parts.get( index );

         if ( part.headerbreak )
         {
            head = null;

            if ( part.pagebreak ) sum = paging( page, null );
         }
         else
         {
            // On overflow a new page starts with the repeated head, and a discardable part such as
            // Space is dropped there.
            if ( sum + part.height > area )
            {
               sum = paging( page, head );

               if ( part.discardable() == false )
               {
                  page.add( part );
                  sum += part.height;
               }
            }
            else
            {
               page.add( part );
               sum += part.height;
            }

            // head is set after the part is placed, so it repeats only on following pages.
            if ( part.header ) head = part;
         }
      }

      // Flushes the last, partly filled page.
      paging( page, null );
   }

   /**
    * An empty page is not stored, so two breaks in a row make no blank page; the returned height
    * becomes the new running sum.
    */
   private int paging( List<Part> page, Part header )
   {
      // fill page
      if ( page.size() > 0 )
      {
         pages.add( new ArrayList<Part>( page ) );
         page.clear();
      }

      // insert header
      if ( header != null )
      {
         page.add( header );

         return header.height;
      }

      return 0;
   }

   int pages()
   {
      return pages.size();
   }

   void draw( Canvas canvas, int left, int top, int width, int height, int dpi, int page )
   {
      if ( page < 0 || page >= pages.size() ) return;

      // fit is the footer's offset from top and caps each part's drawn height.
      int fit = height - footer.height;

      // draw header
      this.header.draw( canvas, left, top, width, this.header.height, dpi, pages.size(), page + 1 );

      // draw footer
      this.footer.draw( canvas, left, top + fit, width, this.footer.height, dpi, pages.size(), page + 1 );

      // draw page
      top += this.header.height;

      for ( Part part : pages.get( page ) )
      {
         if ( fit > 0 )
            part.draw(
               canvas,
               left,
               top,
               width,
               fit < part.height ? fit : part.height,
               dpi,
               pages.size(),
               page + 1 );

         top += part.height;
      }
   }
}
