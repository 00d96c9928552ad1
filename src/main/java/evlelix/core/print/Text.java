package evlelix.core.print;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;

/**
 * Text is a simple line of text. The text does not support multi-lines, linebreaks, etc..
 * 
 */
public class Text extends Part
{
   /**
    * Content of the part.
    */
   protected String text;
   protected int color;
   /**
    * Font. May be null.
    */
   protected Font font;
   /**
    * Size in inch.
    */
   protected double size;
   /**
    * Spacing.
    */
   protected double spacing;

   /**
    * Simple text with default color and font.
    * 
    * @param text
    *           Content.
    * @param size
    *           Size in inch.
    * @param spacing
    *           Spacing.
    */
   public Text( String text, double size, double spacing )
   {
      this( text, 0x202020, null, size, spacing );
   }

   /**
    * Text with alternative font and default color.
    * 
    * @param text
    *           Content.
    * @param size
    *           Size in inch.
    * @param spacing
    *           Spacing.
    */
   public Text( String text, Font font, double size, double spacing )
   {
      this( text, 0x202020, font, size, spacing );
   }

   /**
    * Text.
    * 
    * @param text
    *           Content.
    * @param size
    *           Size in inch.
    * @param spacing
    *           Spacing.
    */
   public Text( String text, int color, Font font, double size, double spacing )
   {
      this.text = text;
      this.color = color;
      this.font = font;
      this.size = size;
      this.spacing = spacing;
   }

   @Override
   public int height( int width, int dpi )
   {
      return ( int )( size * dpi * spacing );
   }

   @Override
   public void draw( Canvas canvas, int left, int top, int width, int height, int dpi, int count, int index )
   {
      // set color
      canvas.color( color );

      // set font
      if ( font == null )
         canvas.font( size * dpi );
      else
         canvas.font( font, size * dpi );

      // print string
      canvas.text( text, left, top + height - canvas.descent() );
   }
}
