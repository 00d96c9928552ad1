package evlelix.coach.draw;

import evlelix.core.draw.Sketch;

/**
 * Reads and changes a chosen property of a sketch.
 */
public abstract class ChoiceModifySketch {
	public abstract void modify(Sketch sketch, String key);
	public abstract String value(Sketch sketch);
}
