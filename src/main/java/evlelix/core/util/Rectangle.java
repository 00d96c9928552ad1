package evlelix.core.util;

/**
 * Rectangle support unscaled.
 */

public class Rectangle
 {
 public double x;
 public double y;
 public double width;
 public double height;

 public int flag;

 public Rectangle()
  {
  height = width = y = x = 0;
  flag = 0;
  }

 /**
  * @param x
  *         X position
  * @param y
  *         Y position
  * @param width
  *         Rectangle width
  * @param height
  *         Rectangle height
  */
 public Rectangle(double x, double y, double width, double height)
  {
  this.x = x;
  this.y = y;
  this.width = width;
  this.height = height;
  flag = 0;
  }

 /**
  * @param x
  *         X position
  * @param y
  *         Y position
  * @param width
  *         Rectangle width
  * @param height
  *         Rectangle height
  * @param flag
  *         Flag internally used
  */
 public Rectangle(double x, double y, double width, double height, int flag)
  {
  this.x = x;
  this.y = y;
  this.width = width;
  this.height = height;
  this.flag = flag;
  }

 /**
  * @param rec
  *         Source rectangle
  */
 public Rectangle(Rectangle rec)
  {
  x = rec.x;
  y = rec.y;
  width = rec.width;
  height = rec.height;
  flag = rec.flag;
  }

 /**
  * @return Most left horizontal position
  */
 public double left()
  {
  return width < 0 ? x + width : x;
  }

 /**
  * @return Most right horizontal position
  */
 public double right()
  {
  return width < 0 ? x : x + width;
  }

 /**
  * @return Most top vertical position
  */
 public double top()
  {
  return height < 0 ? y + height : y;
  }

 /**
  * @return Most bottom vertical position
  */
 public double bottom()
  {
  return height < 0 ? y : y + height;
  }

 /**
  * @param px
  *         X value
  * @param py
  *         Y value
  * @return True when point is contained into rectangle
  */
 public boolean hit(double px, double py)
  {
  if ( x <= px && px < x + width && y <= py && py < y + height )
   return true;
  return false;
  }

 /**
  * @param r
  *         Rectangle to be compared
  * @return True when rectangle is the same
  */
 public boolean same(Rectangle r)
  {
  return same( r, 1 );
  }

 /**
  * @param r
  *         Rectangle to be compared
  * @param dif
  *         Tolerance of difference
  * @return True when rectangle is the same or closer enough
  */
 public boolean same(Rectangle r, double dif)
  {
  if ( Math.abs( x - r.x ) < dif && Math.abs( width - r.width ) < dif && Math.abs( y - r.y ) < dif && Math.abs( height - r.height ) < dif )
   return true;
  return false;
  }
 }
