/*
 * Base for on-screen elements: each Sprite holds a Context that links it to its owning container,
 * form, skin and layout. The constructor asks the context's layout to place the sprite, then
 * refreshes the context and picks a background box. Pointer events that the sprite does not
 * consume climb the owner chain, most with the point shifted by the sprite's x() and y() into the
 * owner's coordinates. Commands sent by any sprite travel to the root of that chain. Nested helper
 * classes supply the point type and several layouts.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.List;
import java.util.Timer;

public abstract class Sprite
{
  public static double dpi ()
  {
    return Utility.dpi ();
  }

  public static int inch (double n)
  {
    return Utility.inch (n);
  }

  public static int inch (double n, int add)
  {
    return Utility.inch (n, add);
  }

  /**
   * Codes from the space character upward count as letters, so control codes below it are
   * rejected.
   */
  public static boolean letter (char c)
  {
    if (c >= 0x20)
      return true;
    return false;
  }

  protected Context context;
  protected Box background;
  protected boolean modal;
  public boolean enabled;

  public static class Context
  {
    /**
     * Created lazily on first call and then shared by every context.
     */
    private static Timer timer = null;
    public static Timer timer ()
    {
      if (timer == null)
        timer = new Timer ("Sprite.Context.Timer");
      return timer;
    }

    private Context parent;
    private Form form;
    private Container owner;
    private Skin skin;
    private String domain;
    private Layout layout;

    /**
     * Root context: no parent or owner, so update() never replaces this form or skin.
     */
    public Context (Form form)
    {
      this.form = form;
      skin = Environment.skin ();
      domain = "";
      layout = new NullLayout ();
    }

    public Context (Container owner, Context parent, Layout layout)
    {
      this (owner, parent, layout, "");
    }

    /**
     * The parent must be non-null here, because both branches read it.
     */
    public Context (Container owner, Context parent, Layout layout,
                    String domain)
    {
      this.parent = parent;
      this.owner = owner;
      this.layout = layout;
      // A non-empty domain picks a sub-skin of the parent's skin; otherwise the parent's domain
      // and skin are inherited.
      if (domain != null && domain.length () > 0)
        {
          domain (domain);
        }
      else
        {
          this.domain = parent.domain;
          this.skin = parent.skin;
        }

      // Copies the form from the parent and searches the skin again, so the result always follows
      // the parent's current skin.
      update ();
    }

    public Container owner ()
    {
      return owner;
    }

    public Form form ()
    {
      return form;
    }

    public Window window ()
    {
      return form.window ();
    }

    public String domain ()
    {
      return domain;
    }

    /**
     * Needs a parent whose skin is searched; a null domain changes nothing, and the context is
     * returned for chaining.
     */
    public Context domain (String domain)
    {
      if (domain != null)
        {
          this.domain = domain;
          skin = parent.skin.search (domain);
        }

      return this;
    }

    public void layout (Layout layout)
    {
      this.layout = layout;
    }

    public Layout layout ()
    {
      return layout;
    }

    public void update ()
    {
      if (parent != null)
        {
          form = parent.form;
          skin = parent.skin.search (domain);
        }
    }

    public Skin skin ()
    {
      return skin;
    }

    /**
     * With a null layout the sprite is left where it is.
     */
    public void move (Sprite sprite, Object psg)
    {
      if (layout != null)
        layout.move (this, sprite, psg);
    }

    public void move (Sprite sprite)
    {
      if (layout != null)
        layout.move (this, sprite);
    }

    public void arange ()
    {
      if (layout != null)
        layout.arange (this);
    }
  }

  public static class Vector
  {
    public double x;
    public double y;

    public Vector ()
    {
      y = x = 0;
    }

    public Vector (double x, double y)
    {
      this.x = x;
      this.y = y;
    }

    public Vector (Vector vector)
    {
      x = vector.x;
      y = vector.y;
    }

    /**
     * Euclidean distance; from (0,0) to (3,4) it is 5.
     */
    public double distance (Vector vector)
    {
      return distance (vector.x, vector.y);
    }

    public double distance (double x, double y)
    {
      x = this.x - x;
      y = this.y - y;
      return Math.sqrt (x * x + y * y);
    }

    /**
     * Arithmetic returns a new Vector and leaves this one unchanged.
     */
    public Vector add (double x, double y)
    {
      return new Vector (this.x + x, this.y + y);
    }

    public Vector add (Vector vector)
    {
      return new Vector (x + vector.x, y + vector.y);
    }

    public Vector sub (double x, double y)
    {
      return new Vector (this.x - x, this.y - y);
    }

    public Vector sub (Vector vector)
    {
      return new Vector (x - vector.x, y - vector.y);
    }

    public Vector neg ()
    {
      return new Vector ( -x, -y);
    }
  }

  public static abstract class Layout
  {
    /**
     * The extra argument is ignored by default and placement falls back to the two-argument move.
     */
    public void move (Context context, Sprite sprite, Object psg)
    {
      move (context, sprite);
    }

    public abstract void move (Context context, Sprite sprite);
    public void arange (Context context)
    {
    }
  }

  public static class NullLayout extends Layout
  {
    public void move (Context context, Sprite sprite)
    {
    }
  }

  /**
   * Places every sprite at the same fixed rectangle, whatever the owner's size.
   */
  public static class RasterLayout extends Layout
  {
    private int x, y;
    private int width, height;

    public RasterLayout (int x, int y, int width, int height)
    {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }

    public void move (Context context, Sprite sprite)
    {
      sprite.move (x, y, width, height);
    }
  }
  ;

  public static abstract class FrameLayout extends Layout
  {
    public abstract int frame ();
    /**
     * Insets the sprite by frame() on each side of the owner. An owner of 100x50 with frame 5
     * gives (5,5,90,40). Needs an owner, and the size is not clamped when the owner is smaller
     * than twice the frame.
     */
    public void move (Context context, Sprite sprite)
    {
      int pad = frame ();
      int padd = pad * 2;
      sprite.move (pad, pad, context.owner.width () - padd, context.owner.height () - padd);
    };
  }

  public static class ClientLayout extends Layout
  {
    private int frame;
    /**
     * A frame of 0 makes the sprite fill the owner exactly.
     */
    public ClientLayout ()
    {
      frame = 0;
    }

    public ClientLayout (int frame)
    {
      this.frame = frame;
    }

    public void move (Context context, Sprite sprite)
    {
      int padd = 2 * frame;
      sprite.move (frame, frame, context.owner.width () - padd, context.owner.height () - padd);
    };
  }

  public Sprite (Context context)
  {
    this.context = context;

    // The layout places the sprite before enabled, modal and the background are set, and before
    // any subclass constructor body runs.
    context.move (this);

    enabled = true;
    modal = false;

    update ();

    // Built after update() so the refreshed skin is used.
    background = Box.build ("flat", context.skin);
  }

  public Context context ()
  {
    return context;
  }

  /**
   * Without an owner nothing happens.
   */
  public void remove ()
  {
    if (context.owner != null)
      context.owner.remove (this);
  }

  public void focusable (List<Control> collect)
  {
  }

  public boolean barCodeHandler ()
  {
    return false;
  }

  public void barCode (String code)
  {
  }

  /**
   * Paints the background over mx by my, then the sprite's own drawing. It resets the origin and
   * calls clip() until it returns false, then lets the owner paint its foreground over this
   * sprite's rectangle.
   */
  protected void render (Canvas canvas, int mx, int my  )
  {
    if (background != null)
      background.draw (canvas, 0, 0, mx, my);
    draw (canvas, mx, my);
    canvas.origin (0, 0);
    while (canvas.clip ())
      {
      }

    if (context.owner () != null)
      context.owner ().foreground (this, canvas, x (), y (), mx, my);
  }

  public void background (Box back)
  {
    background = back;
  }

  public void background (int color)
  {
    background = Box.plane (color);
  }

  public Box background ()
  {
    return background;
  }

  public Box bubble ()
  {
    return null;
  }

  public void draw (Canvas canvas, int mx, int my)
  {
  }

  /**
   * The top argument is not passed on; the owner is asked with this sprite, and with no owner the
   * answer is false.
   */
  protected boolean grabBubble (final Sprite top)
  {
    return context.owner () == null ? false : context.owner ().grabBubble (this);
  }

  /**
   * A point (3,4) in a sprite at (10,20) reaches the owner as (13,24).
   */
  public void grab (Vector p)
  {
    if (context.owner () != null)
      context.owner ().grab (new Vector (p.x + x (), p.y + y ()));
  }

  /**
   * Unlike grab and drop, the point is forwarded unchanged.
   */
  public void drag (Vector p  )
  {
    if (context.owner () != null)
      context.owner ().drag (p);
  }

  public void drop (Vector p)
  {
    if (context.owner () != null)
      context.owner ().drop (new Vector (p.x + x (), p.y + y  ()));
  }

  public void release ()
  {
    if (context.owner () != null)
      context.owner ().release ();
  }

  public void hover (Vector p  )
  {
    if (context.owner () != null)
      context.owner ().hover (p);
  }

  protected boolean clickBubbleTop (Vector p, Click kind)
  {
    return context.owner () != null ? context.owner ().clickBubbleTop (new Vector (p.x + x (), p.y  + y  ()), kind) : false;
  }

  /**
   * The sprite's own click gets the first chance; only if it returns false does the event go to
   * the owner, shifted into the owner's coordinates.
   */
  protected void clickBubble (Vector p , Click kind)
  {
    if (!click (p, kind))
      if (context.owner () != null)
        context.owner ().clickBubble (new Vector (p.x + x (), p.y + y  ()), kind);
  }

  public boolean click (Vector p, Click kind)
  {
    return false;
  }

  public void roll (Vector p, int dir )
  {
    if (context.owner () != null)
      context.owner ().roll (new Vector (p.x + x (), p.y + y () ), dir);
  }

  public void zoom (Vector p, double zoom  )
  {
    if (context.owner () != null)
      context.owner ().zoom (new Vector (p.x + x (), p.y + y  ()), zoom);
  }

  public void rotate (Vector p, double rotate  )
  {
    if (context.owner () != null)
      context.owner ().rotate (new Vector (p.x + x (), p.y + y  ()), rotate);
  }

  public void command (int kind, Object param)
  {
  }

  public void shutdown ()
  {
  }

  public boolean exit ()
  {
    return true;
  }

  public void update ()
  {
    context.update ();
  }

  /**
   * Compares the effective state before the change with the requested flag, and invalidates only
   * when they differ.
   */
  public void enabled (boolean en)
  {
    boolean now = enabled ();
    enabled = en;
    if (now != en)
      invalidate ();
  }

  /**
   * True only when this flag is set, the sprite is visible and every ancestor up the owner chain
   * is enabled.
   */
  public boolean enabled ()
  {
    return enabled && visible () ? ( context.owner == null ? true : context.owner.enabled ()) : false;
  }

  public abstract void move (int x, int y);
  public abstract void move (int x, int y, int sx, int sy);
  protected Vector childMove (int x, int y)
  {
    return null;
  }
  public Vector fit ()
  {
    return null;
  }
  /**
   * Diagonal size in inches: 300 by 400 pixels at 100 dpi gives 500/100 = 5.
   */
  public double diameter ()
  {
    double x = width ();
    double y = height ();
    return Math.sqrt (x * x + y * y) / Utility.dpi ();
  }


  public abstract int x ();
  public abstract int y ();
  public abstract int width ();
  public abstract int height ();
  public abstract void invalidate ();
  public abstract void visible (boolean on);
  public abstract boolean visible ();
  public abstract Vector location ();

  public Form form ()
  {
    return context.form ();
  }

  public Window window ()
  {
    return context.window ();
  }

  protected void sendCommand (int kind, Object param)
  {
    command (kind, param);
  }

  public void send (int kind)
  {
    send (kind, null);
  }

  /**
   * Walks owners up to the topmost sprite, which handles the command through sendCommand and
   * command.
   */
  public void send (int kind, Object param)
  {
    Sprite el = this;
    while (el.context.owner != null)
      el = el.context.owner;
    el.sendCommand (kind, param);
  }

  public enum Click
  {
    SINGLE,
    DOUBLE,
    LONG;
  }

  /**
   * Defaults to this sprite's own escape(), which declines with false unless overridden.
   */
  protected boolean escapeWalk ()
  {
    return escape ();
  }

  public boolean escape ()
  {
    return false;
  }

}
