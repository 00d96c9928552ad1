/*
 * Stores an int value saved to and loaded from an Atom under its name and changed undoably through
 * modify. Height, Length and Skin only fix that name, so a key is read and written consistently.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

public class IntegerProperty extends AbstractProperty {

	protected int value;

	public IntegerProperty(IntegerProperty property, Sketch sketch) {
		super(property, sketch);
		value = property.value;
	}

	public IntegerProperty(Plan plan, String name, Sketch sketch) {
		this(plan, name, sketch, 0);
	}

	public IntegerProperty(Plan plan, String name, Sketch sketch, int value) {
		super(plan, name, sketch);
		this.value = value;
	}

	public IntegerProperty(Plan plan, String name, Sketch sketch, Atom atom, int value) {
		super(plan, name, sketch);
		load(atom, value);
	}

	public int value() {
		return value;
	}

	public void save(Atom atom) {
		atom.set(name, value);
	}

	/**
	 * Sets the value directly, with no history entry and no sketch refresh.
	 */
	public void load(int value) {
		this.value = value;
	}

	/**
	 * A missing entry in the Atom loads as 0.
	 */
	public void load(Atom atom) {
		load(atom, 0);
	}

	public void load(Atom atom, int value) {
		this.value = atom.integer(name, value);
	}

	/**
	 * Needs a model from a non-null plan; an unchanged value records nothing.
	 */
	public void modify(int value) {
		if (this.value != value) {
			// The history is created before the assignment so it keeps the previous value as
			// original.
			model.modify(new IntegerHistory(value));
			this.value = value;
			impact();
		}
	}

	/**
	 * Uses the key "height".
	 */
	public static class Height extends IntegerProperty {
		protected static final String HEIGHT = "height";
		public Height(IntegerProperty.Height property, Sketch sketch) {
			super(property, sketch);
		}
		public Height(Plan plan, Sketch sketch) {
			super(plan, HEIGHT, sketch);
		}
		public Height(Plan plan, Sketch sketch, int value) {
			super(plan, HEIGHT, sketch, value);
		}
		public Height(Plan plan, Sketch sketch, Atom atom, int value) {
			super(plan, HEIGHT, sketch, atom, value);
		}
	}

	/**
	 * Uses the key "length".
	 */
	public static class Length extends IntegerProperty {
		protected static final String LENGTH = "length";
		public Length(IntegerProperty.Length property, Sketch sketch) {
			super(property, sketch);
		}
		public Length(Plan plan,  Sketch sketch) {
			super(plan, LENGTH, sketch);
		}
		public Length(Plan plan,  Sketch sketch, int value) {
			super(plan, LENGTH, sketch, value);
		}
		public Length(Plan plan, Sketch sketch, Atom atom, int value) {
			super(plan, LENGTH, sketch, atom, value);
		}
	}

	/**
	 * Uses the key "skin".
	 */
	public static class Skin extends IntegerProperty {
		protected static final String SKIN = "skin";
		public Skin(IntegerProperty.Skin property, Sketch sketch) {
			super(property, sketch);
		}
		public Skin(Plan plan,  Sketch sketch) {
			super(plan, SKIN, sketch);
		}
		public Skin(Plan plan,  Sketch sketch, int value) {
			super(plan, SKIN, sketch, value);
		}
		public Skin(Plan plan, Sketch sketch, Atom atom, int value) {
			super(plan, SKIN, sketch, atom, value);
		}
	}

	/**
	 * Undo and redo restore the int directly and do not call impact.
	 */
	protected class IntegerHistory extends History {
		int original;
		int last;
		public IntegerHistory(int last) {
			super(id);
			original = value;
			this.last = last;
		}
		@Override
		public void undo() {
			value = original;
		}
		@Override
		public void redo() {
			value = last;
		}
		@Override
		public Sketch sketch() {
			return sketch;
		}
	}

}
