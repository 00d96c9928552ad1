package evlelix.core.print.formater;

/**
 * Color palette for the objects used in the drawer.
 * 
 * 
 */
public class Palette
{
   protected int drawerBackground = 0x808060;
   protected int pageBackground = 0xf0f0f0;
   protected int pageFrame = 0x202020;
   
   protected int elementFrame = 0x808060;
   
   protected int selectedFrame = 0xb00000;
   /**
    * Background of selected elements. Use -1 for no 
    * background.
    */
   protected int selectedBackground = 0x40ff0000;
   
   protected int snapRuler = 0xd0d0d0;
   protected int snapHit = 0xff0000;
}
