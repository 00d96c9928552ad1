/*
 * Holds a single child sprite and pans it inside the slider's bounds. Offsets are clamped so the
 * child never leaves a gap at the right or bottom edge and never moves past the top-left corner.
 * drag and roll move the child directly, while the Context returned by scroll lays a child out
 * with its offset reset to 0 on any axis the type does not scroll. Animator is a separate fling
 * helper: grab, drag and drop measure recent movement, then feed decaying steps to animate on the
 * shared timer until they fall below a threshold or stop is called.
 */
package evlelix.core.widget;

import java.util.TimerTask;

public class Slider extends Panel
{
  public static enum Type { HORIZONTAL, VERTICAL, BOTH }

  /**
   * The only child; add replaces any previous one.
   */
  private Sprite child;
  private Type type;

  public Slider (Context context)
  {
    this (context, Type.BOTH);
  }

  public Slider (Context context, Type type)
  {
    super (context);
    this.type = type;
  }

  /**
   * Shifts the child by p and clamps x to [ww - w, 0] and y likewise: ww 300, w 800, x -100 and
   * p.x -600 give -700, clamped to -500. A child smaller than the viewport ends at 0, since the
   * second check wins. The type is not consulted here.
   */
  public void drag (Vector p)
  {
    if (child == null) return;

    int x = child.x ();
    int y = child.y ();
    int w = child.width ();
    int ww = width ();
    int h = child.height ();
    int hh = height ();
    int nx = x + (int)p.x;
    int ny = y + (int)p.y;

    if (nx + w < ww)
      nx = ww - w;
    if (nx > 0)
      nx = 0;

    if (ny + h < hh)
      ny = hh - h;
    if (ny > 0)
      ny = 0;

    if (x != nx || y != ny)
      {
        child.move (nx, ny);
        child.invalidate ();
      }
  }

  public void drop (Vector p)
  {
    invalidate ();
  }

  /**
   * Moves a quarter of the viewport height per call: a dir below 0 moves the child down toward 0,
   * otherwise up, stopping where its bottom meets the viewport's; with hh 400 a step is 100
   * pixels.
   */
  public void roll (Vector p, int dir)
  {
    if (child == null) return;

    int y = child.y ();
    int h = child.height ();
    int hh = height ();

    int ny = y;

    if (dir < 0)
      ny = y + hh / 4;
    else
      {
        ny = y - hh / 4;
        if (ny + h < hh)
          ny = hh - h;
      }

    if (ny > 0)
      ny = 0;

    if (ny != y)
      child.move (child.x (), ny);
  }

  public Context scroll ()
  {
    // The layout first passes the slider's size to the four-argument move, then reads the child's
    // resulting size to clamp its offset.
    return new Context (this, context (), new Layout ()
    {
      public void move (Context context, Sprite sprite)
      {
        int ox = sprite.x ();
        int oy = sprite.y ();
        int mx = width ();
        int my = height ();
        int nx = ox;
        int ny = oy;
        sprite.move (ox, oy, mx, my);
        int w = sprite.width ();
        int h = sprite.height ();

        // The axis the type does not scroll is pinned to 0; BOTH keeps both offsets.
        switch (type)
          {
          case HORIZONTAL :
            ny = 0;
            break;

          case VERTICAL :
            nx = 0;
            break;
          }

        if (nx + w < mx)
          nx = mx - w;
        if (nx > 0)
          nx = 0;

        if (ny + h < my)
          ny = my - h;
        if (ny > 0)
          ny = 0;

        sprite.move (nx, ny);
      }
    });
  }

  protected void add (Sprite sprite)
  {
    if (child != null)
      child.remove ();

    super.add (sprite);
    child = sprite;
  }

  /**
   * Tracks a drag the same way as Scroller's DRAG mode but without axis locking or zeroing the
   * smaller axis; callers call grab, then drag for each delta, then drop.
   */
  public static abstract class Animator
  {
    private static final long window = 100;
    private static final double limit = 0.5;

    private static final double brake = 0.9;
    private static final int fps = 25;
    private static final int stopper = 4;

    private long swap;
    long start;
    private long last;

    Vector move;
    private Vector next;

    Type type;
    boolean running;

    public Animator (Type type)
    {
      this.type = type;
      move = new Vector ();
      next = new Vector ();
      start = 0;
      swap = 0;
      running = false;
    }

    public void grab ()
    {
      synchronized (this)
        {
          running = false;
          move = new Vector ();
          next = new Vector ();
          long now = System.currentTimeMillis ();
          start = now;
          swap = now;
          last = now;
        }
    }

    public void drag (Vector delta)
    {
      last = System.currentTimeMillis ();

      // Rotating every 200 ms keeps move limited to recent motion.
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
    }

    /**
     * Schedules a 40 ms task only for a stroke older than 100 ms that moved within the last 100 ms
     * and travelled at least half an inch on an allowed axis.
     */
    public void drop ()
    {
      long now = System.currentTimeMillis ();

      if (now - start > window
          && now - last < window
          && ( (type != Type.VERTICAL && Math.abs (move.x) > limit * dpi ())
               || (type != Type.HORIZONTAL
                   && Math.abs (move.y) > limit * dpi ()))
          )
        {

        running = true;

        Context.timer ().schedule (new TimerTask ()
        {
          double velocityX =
              (type == Type.VERTICAL ? 0 : (37.5 * move.x)
               / (now - start));
          double velocityY =
              (type == Type.HORIZONTAL ? 0 : (37.5 * move.y)
               / (now - start));

          public void run ()
          {
          synchronized (Animator.this)
            {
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

              // Steps are negated and truncated to whole pixels; the loop ends before they drop
              // under 4.
              animate ( (int) - velocityX, (int) - velocityY);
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

    /**
     * The running task notices on its next tick, cancels itself and calls done.
     */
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

    public abstract void animate (int dx, int dy);

    /**
     * Hook called once when a fling ends or is stopped.
     */
    public void done ()
  {
  }

  }
}
