/*
 * Draws a bitmap into a box, scaling it to fit and cropping it according to an alignment. The draw
 * method compares the bitmap's pixels per box unit on each axis and then makes a single texture
 * call, whose target and source rectangles depend on the alignment.
 */
package evlelix.core.widget.skin;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.util.Rectangle;

/**
 * A poster is a box that displays an image within its bounding box.
 * If the image does not fit exactly, the given alignment setting
 * indicates which portion of the image to show.
 */
public class Poster extends Box {

  public enum Align { TOP, BOTTOM, LEFT, RIGHT, CENTER }

  /**
   * Image drawn by draw; a null or invalid bitmap makes draw return without drawing.
   */
  protected Bitmap bitmap;
  protected Align align;

  /**
   * Constructor from a path to an image file.
   */
  public Poster(String path, Align align) {
    this(new Bitmap(path), align);
  }

  /**
   * Constructor from a bitmap.
   */
  public Poster(Bitmap bitmap, Align align) {
    this.bitmap = bitmap;
    this.align = align;
  }

  @Override
  public void draw(Canvas canvas, double x, double y, double width, double height) {
    if (bitmap == null || bitmap.valid() == false || !(width > 0.0) || !(height > 0.0))
      return;
    double bitmapWidth = bitmap.width();
    double bitmapHeight = bitmap.height();
    // Bitmap pixels per box unit along each axis
    double scaleX = bitmapWidth / width;
    double scaleY = bitmapHeight / height;
    double sourceHeight = bitmapHeight;
    // These are the height when the bitmap fits the box width, and the width when it fits the box
    // height.
    double targetHeight = bitmapHeight / scaleX;
    double sourceWidth = bitmapWidth;
    double targetWidth = bitmapWidth / scaleY;
    switch (align) {
    case TOP:
      // The bitmap is scaled to the box width and clipped at the box height. For a 100x400 bitmap
      // in a 100x100 box, scaleX is 1 and targetHeight is 400, so both heights become 100 and only
      // the top 100 rows are drawn; a shorter result leaves the rest of the box empty.
      if (targetHeight > height) {
        targetHeight = height;
        sourceHeight = height * scaleX;
      }
      canvas.texture(bitmap, new Rectangle(x, y, width, targetHeight),
                             new Rectangle(0.0, 0.0, bitmapWidth, sourceHeight));
      break;
    case BOTTOM:
      if (targetHeight > height) {
        targetHeight = height;
        sourceHeight = height * scaleX;
      }
      // Both rectangles are anchored to the bottom, so any cropping removes the top of the bitmap.
      canvas.texture(bitmap, new Rectangle(x, y+height-targetHeight, width, targetHeight),
                             new Rectangle(0.0, bitmapHeight-sourceHeight, bitmapWidth, sourceHeight));
      break;
    case LEFT:
      // This mirrors TOP along the other axis: the bitmap is fitted to the box height, and any
      // excess width is cut from the right.
      if (targetWidth > width) {
        targetWidth = width;
        sourceWidth = width * scaleY;
      }
      canvas.texture(bitmap, new Rectangle(x, y, targetWidth, height),
                             new Rectangle(0.0, 0.0, sourceWidth, bitmapHeight));
      break;
    case RIGHT:
      if (targetWidth > width) {
        targetWidth = width;
        sourceWidth = width * scaleY;
      }
      // Both rectangles are anchored to the right edge, so any cropping removes the left of the
      // bitmap.
      canvas.texture(bitmap, new Rectangle(x+width-targetWidth, y, targetWidth, height),
                             new Rectangle(bitmapWidth-sourceWidth, 0.0, sourceWidth, bitmapHeight));
      break;
    case CENTER:
      // The box is filled and the axis with more excess is cropped evenly on both sides. For a
      // 200x100 bitmap in a 100x100 box, scaleX is 2 and scaleY is 1, so sourceWidth becomes 100
      // and the source rectangle starts at x 50.
      if (scaleX > scaleY)
        sourceWidth = width * scaleY;
      else
        sourceHeight = height * scaleX;
      canvas.texture(bitmap, new Rectangle(x, y, width, height),
                             new Rectangle((bitmapWidth-sourceWidth)/2.0,
                                           (bitmapHeight-sourceHeight)/2.0, sourceWidth, sourceHeight));
      break;
    } 
  }

}
