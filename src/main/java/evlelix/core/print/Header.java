package evlelix.core.print;

/**
 * Header. Header is printed on top of each page.
 * 
 */
public abstract class Header extends Part
{
   public Header()
   {
      header = true;
   }
}
