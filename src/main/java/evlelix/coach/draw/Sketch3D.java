/*
 * Base for sketches in a 3D preview: subclasses build their graphics into a Model3D and move to a
 * vertex, while animationPosition picks an intermediate point, straight or along a Path.
 */
package evlelix.coach.draw;

import evlelix.core.draw.Model;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;

public abstract class Sketch3D extends Sketch {

  // Preview colors
  protected static final int COLOR_GHOST_FRAME = 0xA0FFFFFF;
  protected static final int COLOR_GHOST_FILL = 0x60FFFFFF;
  protected static final int COLOR_GHOST_TEXT = 0xC0FFFFFF;

  /**
   * Counterparts of the colors above as black with low alpha.
   */
  protected static final int WHITE_GHOST_FRAME = 0x38000000;
  protected static final int WHITE_GHOST_FILL = 0x18000000;
  protected static final int WHITE_GHOST_TEXT = 0x40000000;

  public Sketch3D(Model model) {
    super(model);
  }
  
  /** Creates graphical representation of this sketch */
  public abstract void build(Model3D model3d, int width3d);

  /** Moves sketch to new position. */
  public void move(Vertex to) { move(to, false); }
  public abstract void move(Vertex to, boolean adjust);
  
  /**
   * The default ignores the color and reports ColorButton.firstColor().
   */
  public void color(int color) { }
  public int color() { return ColorButton.firstColor(); }
  
  // -------------------------------------------------------------------------
  
  /** Computes sketch position for intermediate action animation */
  public Vertex animationPosition(Vertex begin, Vertex end, Path path, double position, boolean shadow) {
    // Positions within 0.01 of either end snap to that end, so 0.005 returns begin itself.
    if (position < 0.01) {
      return begin;
    }
    if (position > 0.99) {
      return end;
    }
    
    if (path == null) {
      return Vertex.middle(begin, end, position);
    }
    
    // A shadow takes the path point with no begin, paired with begin's offset from the path start.
    if (shadow) {
      return new Vertex(
          path.position(position, null, end), 
          Vertex.substract(begin, path.begin()));      
    } else {
      return path.position(position, begin, end);
    }
  }
}
