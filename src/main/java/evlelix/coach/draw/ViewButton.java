/*
 * Abstract button for the view toolbar. It holds an icon, a hover caption, a width and a
 * visibility bit mask. ViewButtonPanel sets visible, center and offset when it lays out its
 * buttons. Sizes and the highlight colour are static and computed once, when the first button is
 * created.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public abstract class ViewButton {

  protected static final double VIEW_BUTTON_SIZE = 0.6;

  protected static int size = 0;
  protected static int space = 0;
  protected static int margin = 0;
  protected static int highlight = 0;

  public static enum Align { LEFT, RIGHT, CENTER };    
  protected Box icon;
  protected boolean visible;   
  protected boolean center;
  protected int mask;
  protected int width;
  protected int offset;
  protected Caption caption;

  public ViewButton(int widths, int visibility, String icon, String caption) {
    // The size shared by all buttons is computed once, from the first constructor call.
    if (size == 0) {
      size = Utility.inch(0.45);      
      space = Utility.inch(0.05);
      margin = Utility.inch(0.05);      
      highlight = Sport.instance().integer("highlight_background");
    }     
    // Bits matched against the panel's mask. A button shows when any bit is shared.
    this.mask = visibility;       
    this.icon = Box.icon(icon);
    // widths counts half-size units, so 2 gives one full 0.45-inch button and 1 gives half of one.
    width = widths * size / 2;
    visible = true;    
    this.caption = Environment.caption(caption);
  }  

  public abstract void action();

  /**
   * Empty hooks for buttons that track presses. x is relative to the button's left edge.
   */
  public void grab(int x) { }
  public void drag(Sprite.Vector x) { }
  public void release() { }

  public  void highlight(Canvas canvas, int x, int y, int height) {
    canvas.solid(highlight);
    canvas.box(x, y, width, height);
  }

  public void draw(Canvas canvas, int x, int y, int height) {
    icon.draw(canvas, x, y, width, height);
  }

  public boolean visible() {
    return visible;
  }
}
