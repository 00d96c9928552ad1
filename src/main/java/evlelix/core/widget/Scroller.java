/*
 * Tracks press, drag and release over a sprite, either panning its content or moving a scrollbar
 * thumb, then continues fast drags as a decaying fling. A caller calls grab on press, drag for
 * each movement delta, and drop or release on lift; grab picks panning (DRAG) or thumb dragging
 * (SCROLL) from where the press lands. Panning and fling steps reach subclasses through the
 * abstract move(int,int), thumb positions through scroll(double), and fling bounds through begin
 * and done. Flings and the scrollbar fade-out counter run as tasks on the shared Context timer and
 * synchronize on this instance with grab, stop and moving.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Sprite.Context;
import evlelix.core.widget.Sprite.Vector;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;

import java.util.TimerTask;

import static evlelix.core.widget.Sprite.dpi;
import static evlelix.core.widget.Sprite.inch;

public abstract class Scroller
{
  /**
   * Axis that a drag has locked onto; direction stays 0 until one is chosen.
   */
  private static final int H = 1;
  private static final int V = 2;

  /**
   * Values of mode, set by grab; 0 means no gesture is in progress.
   */
  private static final int DRAG = 1;
  private static final int SCROLL = 2;

  /**
   * Milliseconds: a fling needs the gesture to have lasted longer than this and to have moved
   * within this long before the drop.
   */
  private static final long window = 100;
  /**
   * Distance in inches, scaled by dpi, that both locks the drag axis and is the least movement a
   * fling needs.
   */
  private static final double limit = 0.5;

  /**
   * Each 40 ms fling tick multiplies velocity by brake, and the fling ends once both components
   * fall below stopper.
   */
  private static final double brake = 0.9;
  private static final int fps = 25;
  private static final int stopper = 4;

  protected Sprite owner;
  /**
   * swap marks when next was last rotated into move, start when the movement now held in move
   * began, and last the latest drag event.
   */
  protected long swap;
  protected long start;
  protected long last;

  /**
   * move sums movement since start and next since swap; in SCROLL mode move is instead the pressed
   * point, whose y follows the finger.
   */
  protected Vector move;
  protected Vector next;

  protected Type type;

  protected boolean running;
  protected int direction;
  /**
   * Countdown of 250 ms fade ticks; the bar is drawn while it is above zero.
   */
  protected int visible;
  protected int mode;
  /**
   * Scrollbar thickness in pixels, 0.15 inch; also the margin kept at each end of the track in
   * scroll and the minimum thumb length.
   */
  protected int width;

  protected Box box;

  public Scroller (Sprite sprite, Type type, Brush brush)
  {
    owner = sprite;
    this.type = type;
    move = new Vector ();
    next = new Vector ();
    start = 0;
    swap = 0;
    running = false;
    mode = 0;
    direction = 0;
    visible = 0;
    width = inch (0.15);
    
    update (brush);
  }

  /**
   * Rebuilds the thumb painter with the brush colours captured at this call, so a changed brush
   * needs another call.
   */
  public void update (Brush brush)
  {
    final int scrlbkg = brush.background ();
    final int scrlfrg = brush.foreground ();

    box = new Box ()
    {
      public void draw (Canvas canvas, double x, double y, double w, double h)
      {
        canvas.color (scrlfrg);
        canvas.box (x, y, w, h);
        canvas.solid (scrlbkg);
        canvas.box (x + 1, y + 1, w - 2, h - 2);
      }
    };
  }

  /**
   * Returns true only when the press hits the scrollbar strip on the right; in the content area it
   * arms DRAG but still returns false. A press inside the upper or lower bands clears the mode,
   * and any press stops a running fling because its task sees running false on its next tick.
   */
  public boolean grab (Vector p, int upper, int lower, int side)
  {
    synchronized (this)
      {
        if (type != Type.NONE)
          {
            running = false;
            direction = 0;

            if (p.y <= upper || p.y >= owner.height () - lower)
              {
                mode = 0;
                return false;
              }

            if (p.x < owner.width () - width - side)
              {
                mode = DRAG;
                move = new Vector ();
                next = new Vector ();
                long now = System.currentTimeMillis ();
                start = now;
                swap = now;
                last = now;
              }
            else
              {
                mode = SCROLL;
                // The press point itself is kept so later drag deltas move its y along the track.
                move = p;
                scroll ((int)move.y, upper, lower);
                return true;
              }
          }
        return false;
      }
    }

  /**
   * In DRAG mode content moves opposite to the finger along one axis per event; in SCROLL mode the
   * accumulated y is mapped to a scroll fraction.
   */
  public void drag (Vector delta, int upper, int lower)
    {
    switch (mode)
      {
      case DRAG :
        {
          last = System.currentTimeMillis ();

          // Every 200 ms next becomes move, so move covers only the last 200 to 400 ms and a fling
          // reflects recent speed rather than the whole gesture.
          if (last - swap > 200)
            {
              move = next;
              next = new Vector ();
              start = swap;
              swap = last;
            }

          move.x += delta.x;
          move.y += delta.y;
          next.x += delta.x;
          next.y += delta.y;

          // Until next exceeds half an inch on an axis (x checked first), each event follows its
          // larger delta component; after that the locked axis is used for every event.
          if (direction == 0)
            {
              double min = limit * dpi ();
              if (min < Math.abs (next.x))
                {
                  direction = H;
                }
              else if (min < Math.abs (next.y))
                {
                  direction = V;
                }

              if (Math.abs (delta.x) > Math.abs (delta.y))
                {
                move (-delta.x, 0.0);
                }
              else
                {
                move (0.0, -delta.y);
                }
            }
          else if (direction == H)
            {
            move (-delta.x, 0.0);
            }
          else
            {
            move (0.0, -delta.y);
            }
        }
        break;

      case SCROLL :
        {
          move.y += delta.y;
          scroll ((int)move.y, upper, lower);
        }
        break;
      }
    }

  /**
   * Starts a fling only for a DRAG gesture; mode is cleared either way.
   */
  public void drop ()
  {
    if (mode == DRAG)
      {
      long now = System.currentTimeMillis ();

      // Example: a 300 ms stroke that last moved 20 ms ago qualifies if its distance on an axis
      // the type allows passes half an inch.
      if (now - start > window
          && now - last < window
          && ( (type != Type.VERTICAL && Math.abs (move.x) > limit * dpi ())
               || (type != Type.HORIZONTAL
                   && Math.abs (move.y) > limit * dpi ()))
          )
        {
        // The smaller axis is zeroed so the fling runs straight; with equal components both stay.
        if (Math.abs (move.x) > Math.abs (move.y))
          {
          move.y = 0;
          }

        if (Math.abs (move.x) < Math.abs (move.y))
          {
          move.x = 0;
          }

        running = true;
        begin ();

        Context.timer ().schedule (new TimerTask ()
        {
          // Velocity in pixels per tick: 200 px over 400 ms gives 37.5 * 200 / 400 = 18.75, which
          // decays by 0.9 each tick and stops after 15 moves, once it is about 3.9.
          double velocityX =
              (type == Type.VERTICAL ? 0 : (37.5 * move.x)
               / (now - start));
          double velocityY =
              (type == Type.HORIZONTAL ? 0 : (37.5 * move.y)
               / (now - start));

          public void run ()
          {
          synchronized (Scroller.this)
            {
            // stop or a new grab clears running; the task then cancels itself and still calls
            // done, so every begin gets a matching done.
            if (running)
              {
              if (Math.abs (velocityX) < stopper
                  && Math.abs (velocityY) < stopper)
                {
                running = false;
                cancel ();
                done ();
                Context.timer ().purge ();
                return;
                }

              velocityX = brake * velocityX;
              velocityY = brake * velocityY;

              move (-velocityX, -velocityY);
              }
            else
              {
              cancel ();
              done ();
              Context.timer ().purge ();
              }
            }
          }
        }
                                                  , 40, 40);
        }
      }

    mode = 0;
    }

  public void release ()
  {
    mode = 0;
  }

  public void stop ()
  {
    synchronized (this)
      {
        running = false;
      }
  }

  public boolean running ()
  {
    return running;
  }

  public boolean visible ()
  {
    if (visible > 0)
      return true;
    return false;
  }

  /**
   * Maps a pixel y to a 0..1 fraction of the track, leaving width pixels at each end: height 500,
   * upper 20, lower 30 and width 20 give split 410, and p 245 gives (245 - 20 - 20) / 410 = 0.5.
   * Values past the ends clamp to 0 or 1; a track with no room does nothing.
   */
  private void scroll (int p, int upper, int lower)
  {
    double split = owner.height () - upper - lower - 2 * width;

    if (split > 0)
      {
      double val = ( (p - upper - width) / split);

      if (val < 0)
        {
        val = 0;
        }

      if (val > 1)
        {
        val = 1;
        }

      moving ();
      scroll (val);
      }
    }

  /**
   * Hook receiving the fraction chosen by thumb dragging; the default ignores it.
   */
  public void scroll (double d)
  {
  }

  /**
   * Restarts the ten-tick countdown; the fade task is scheduled only when the count was zero, and
   * once it runs out the owner is invalidated so the bar is redrawn hidden.
   */
  public void moving ()
  {
    synchronized (this)
      {
        if (visible == 0)
          {
            Context.timer ().schedule (new TimerTask ()
              {
                public void run ()
                {
                  synchronized (Scroller.this)
                    {
                      if (visible > 0)
                        {
                          visible--;
                        }
                      else
                        {
                          cancel ();
                          Context.timer ().purge ();
                          visible = 0;
                          owner.invalidate ();
                        }
                    }
                }
              }

              , 250, 250);
          }
        visible = 10;
      }
  }

  /**
   * Truncates to whole pixels, so a step under one pixel moves nothing.
   */
  private void move (double x, double y)
  {
    moving ();
    move ((int)x, (int)y);
  }

  public abstract void move (int dx, int dy);

  public void begin ()
  {
  }

  public void done ()
  {

  }

  /**
   * Draws a thumb sized by the visible share when content exceeds the track: split 400 and total
   * 1000 give len 400 * 400 / 1000 = 160, and at 300 places it at upper + 240 * 300 / 600 = upper
   * + 120. Returns whether anything was drawn.
   */
  public boolean draw (Canvas canvas,
                       int total,
                       int at,
                       int upper,
                       int lower,
                       int side)
  {
    if (box != null && visible > 0)
      {
        double split = owner.height () - upper - lower;

        if (total > split && split > 0 && at >= 0 && at < total)
          {
            double len = split * split / total;
            if (len < width)
              {
                len = width;
              }

            box.draw (canvas,
                      owner.width () - width - side,
                      upper + (split - len) * (at) / (total - split), width,
                      len);
            return true;
          }
      }
    return false;
  }

  /**
   * Item-based variant with many items visible out of total: split 400, total 50 and many 10 give
   * len 80, and at 20 places it at upper + 320 * 20 / 40 = upper + 160. A many below 1 counts as
   * 1.
   */
  public boolean draw (Canvas canvas,
                       int total,
                       int at,
                       int many,
                       int upper,
                       int lower,
                       int side)
  {
    if (box != null && visible > 0 && many < total)
      {
        double split = owner.height () - upper - lower;

        if (many < 1)
          {
            many = 1;
          }

        if (split > 0 && at >= 0 && at < total)
          {
            double len = split * many / total;
            if (len < width)
              {
                len = width;
              }

            box.draw (canvas,
                      owner.width () - width - side,
                      upper + (split - len) * (at) / (total - many), width,
                      len);
            return true;
          }
      }
    return false;
  }

  /**
   * With NONE, grab ignores every press.
   */
  public static enum Type { HORIZONTAL, VERTICAL, BOTH, NONE }
}
