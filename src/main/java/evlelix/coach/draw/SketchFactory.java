/*
 * Contract for building a Sketch from a Plan and an Atom.
 */
package evlelix.coach.draw;

import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

public interface SketchFactory {
  public Sketch instantiate(Plan plan, Atom savedClass);
}
