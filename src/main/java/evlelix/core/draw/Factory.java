/*
 * Abstract hook that builds a Sketch from a kind string and an Atom.
 */
package evlelix.core.draw;

import evlelix.core.util.Atom;

public abstract class Factory {

	public abstract Sketch instantiate(String kind, Atom atom);

}
