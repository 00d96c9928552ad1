/*
 * Base for 3D sketches that build a short title from typed keys. A subclass renders it through
 * title().
 */
package evlelix.coach.draw;

import evlelix.core.draw.Model;

public abstract class TitleSketch extends Sketch3D {
  
  /**
   * Most characters the buffer accepts. It starts at 3, and subclasses may change it.
   */
  protected int titleLengthLimit;
  
  public TitleSketch(Model model) {
    super(model);
    titlebuffer = "";
    titleLengthLimit = 3;
  }
  
  public abstract void title(String title);

  /**
   * A control character trims or clears the buffer. A printable one starts a new buffer after a
   * 3000 ms pause and is dropped once the limit is reached. For example, typing 1 then 2 gives
   * "12", and a 5 typed four seconds later gives "5".
   */
  public void key(char ch) {
    long now = System.currentTimeMillis();
    if (ch < ' ') {
      // Character 0 deletes the last character. Any other control character, or 0 on a
      // one-character buffer, empties it.
      if (ch == 0 && titlebuffer.length() > 1) {
        titlebuffer = titlebuffer.substring(0, titlebuffer.length() - 1);
      } else {
        titlebuffer = "";
      }
      title(titlebuffer);
    } else { 
      if (titletime + 3000 < now) {
        titlebuffer = "";
      }
      
      if (titlebuffer.length() < titleLengthLimit) {
        titlebuffer += ch;
        title(titlebuffer);
      }
    }
    // Updated even when a character is dropped, so continued typing at the limit keeps the buffer.
    titletime = now;
  }

  private long titletime = 0;
  private String titlebuffer;
 }
