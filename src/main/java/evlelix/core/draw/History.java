/*
 * Base for undoable steps that carry a property id, a time and a treshold. bulk opens a shared
 * moment, so steps created before commit all take the same time, and commit closes it.
 */
package evlelix.core.draw;

public abstract class History {

	public static final long REGULAR_TRESHOLD = 100;
	public static final long MOUSE_TRESHOLD = 500;
	public static final long TYPING_TRESHOLD = 1000;

	protected static long moment;

	public static void bulk() {
		if (moment == 0) {
			moment = System.currentTimeMillis();
		}
	}

	public static void commit() {
		moment = 0;
	}

	protected int property;
	protected long time;
	protected long treshold;

	public History(int property) {
		this(property, REGULAR_TRESHOLD);
	}

	public History(int property, long treshold) {
		this.property = property;
		this.treshold = treshold;
		// Takes the open bulk moment if there is one, otherwise the current time.
		time = moment == 0 ? System.currentTimeMillis() : moment;
	}

	public abstract void undo();

	public abstract void redo();

	public Sketch sketch() {
		return null;
	}

	public void update() {
		// The base sketch is null, so update does nothing unless a subclass returns a sketch.
		if (!(sketch() == null)) {
			sketch().update();
		}
	}

}
