package evlelix.core.print;

/**
 * Page break. Unlike the use of a simple break a page will cause
 * a hard page break.
 * 
 */
public class Page extends Break
{
   public Page()
   {
      pagebreak = true;
   }
}
