/*
 * Hook that receives each rendered slide with its caption and text.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;

public abstract class SlideAssembler {
  public abstract void slide(Bitmap bitmap, String caption, String text);
}
