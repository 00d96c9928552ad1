/*
 * Toolbar strip that lays out ViewButtons and routes pointer input to them. Buttons added as
 * center form a centred row, and the others stack leftwards from the right edge. visibility()
 * decides which buttons show and assigns their offsets, and X() turns an offset into a position. A
 * press marks a button as pushed, which highlights it, and a click runs its action. Hovering shows
 * the button's caption below it, clamped to the panel.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;

public class ViewButtonPanel extends Panel {

  public ViewButtonPanel(Sprite.Context context) {
    super(context);

    buttons = new ArrayList<ViewButton>();
  }

  public void draw(Canvas canvas, int w, int h) {
    Skin swing = context.skin();
    canvas.color(swing.frame());
    canvas.line(0, 0, w - 2, 0);
    canvas.line(w - 1, 0, w - 1, h);
    canvas.color(swing.shading());
    canvas.line(0, 1, w - 3, 1);         
    canvas.line(w - 2, 1, w - 2, h);         

    // Buttons start at y 2 and use 70% of the height below the frame. The rest holds the caption.
    int s = (int)((h - 2) * 0.7);
    for (ViewButton b : buttons) {
      if (b.visible) {
        int pos = X(b, w);
        if (pushed == b) {
          b.highlight(canvas, pos, 2, s);
        }
        b.draw(canvas, pos, 2, s);
      }
    }

    if (caption != null) {
      canvas.color(swing.foreground());
      canvas.font(swing.font(), swing.font().size() * 0.8);
      int l = canvas.width(caption.value());              
      int x = captionX - l / 2;

      if (x + l > w) {
        x = w - l;
      }
      if (x < 0) {
        x = 0;
      }
      canvas.text(caption.value(), x, height() - canvas.descent() - 2);
    }
  }

  /**
   * The mask as last requested, before the forced bits. refresh() reapplies it so a changed tools
   * preference takes effect.
   */
  int mask = 1;

  ArrayList<ViewButton> buttons;
  int rightWidth;
  int centerWidth;

  public void add(ViewButton b, boolean center) { 
    b.center = center; 
    buttons.add(b); 
  }

  public void refresh() {
    visibility(mask);
  }

  public void visibility(int mask) {
    this.mask = mask;
    // Bit 1 is always visible; bit 2 also shows bit 4 when the tools preference is above 1
    mask |= 1;
    if ((mask & 2) != 0 && Sport.instance().preferences().integer("pref_tools") > 1) { 
      mask |= 4;
    }

    // Centre offsets grow from 0 in adding order. Right offsets are negative and grow from the
    // right edge, so the first right button added sits at the far right.
    centerWidth = 0;
    rightWidth = 0;
    for (ViewButton b : buttons) {
      if ((b.mask & mask) == 0) {
        b.visible = false;
      } else {
        b.visible = true;

        if (b.center) {
          b.offset = centerWidth;
          centerWidth += b.width;
        } else {
          rightWidth -= b.width;
          b.offset = rightWidth;
        } 
      }
    }

    invalidate();
  }

  /**
   * Any previously pushed button is released first. The new button gets x relative to its own left
   * edge.
   */
  public void grab(Sprite.Vector pos) {
    boolean invalidate = false;
    if (pushed != null) {
      pushed.release();
      invalidate = true;
    }
    pushed = hit(pos);
    if (pushed != null) {
      pushed.grab((int)pos.x - X(pushed, width()));
      invalidate = true;
    }
    if (invalidate) {
      invalidate();
    }
  }

  public void drag(Sprite.Vector pos) {
    if (pushed != null) {
      pushed.drag(pos);
    }
  }

  public void drop(Sprite.Vector pos) { release(); }

  public void release() {
    if (pushed != null) {
      pushed.release();
      pushed = null;
      invalidate();
    }
  }

  /**
   * Always consumes the click, whether or not a button was pushed.
   */
  public boolean click(Sprite.Vector pos, Sprite.Click type) {
    if (pushed != null) {
      pushed.action();
      release();
    }  
    return true;
  }

  ViewButton pushed;
  Caption caption;
  int captionX;  

  /**
   * Repaints only when the hovered caption changes.
   */
  public void hover(Sprite.Vector pos) {
    ViewButton h = hit(pos);
    Caption caption = null;

    if (h != null) {
      caption = h.caption;
      captionX = X(h, width()) + h.width / 2;
    }
    if (this.caption != caption) {
      this.caption = caption;
      invalidate();
    }
  }

  /**
   * Hit-tests only visible buttons, over the half-open range from the left edge to the left edge
   * plus width.
   */
  private ViewButton hit(Sprite.Vector pos) {
    if (pos != null) {              
      int w = width();
      for (ViewButton b : buttons) {
        if (b.visible) {
          int pos2 = X(b, w);
          if (pos2 <= pos.x && pos.x < pos2 + b.width) {
            return b;
          }
        }
      }
    }
    return null;
  }

  /**
   * The centre row is centred in the space left of the right row. With w 500, centerWidth 100 and
   * rightWidth -60, it starts at 170, and a right button with offset -30 sits at 470.
   */
  private int X(ViewButton b, int w) {      
    return b.center ?
        (w - centerWidth + rightWidth) / 2 + b.offset :
          w + b.offset;
  }  
}
