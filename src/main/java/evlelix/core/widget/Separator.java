/*
 * A skin-drawn separator bar whose box is rebuilt from the context skin on each update and
 * stretched over the whole area given to draw.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class Separator extends Patch
{
  private Box bar;

  public Separator (Context context)
  {
    super (context);
  }

  public void update ()
  {
    super.update ();

    // Rebuilt on every update so a changed skin or domain reaches the bar.
    bar = Box.build ("separator", context.skin ());
  }

  public void draw (Canvas canvas, int width, int height)
  {
    bar.draw (canvas, 0, 0, width, height);
  }
}
