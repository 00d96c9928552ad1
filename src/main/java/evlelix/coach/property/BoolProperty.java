/*
 * Holds a boolean value that can be saved to and loaded from an Atom under its name, and changed
 * through modify with an undoable history entry.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

public class BoolProperty extends AbstractProperty {

	protected boolean value;

	public BoolProperty(BoolProperty property, Sketch sketch) {
		super(property, sketch);
		value = property.value;
	}

	public BoolProperty(Plan plan, String name, Sketch sketch, boolean value) {
		super(plan, name, sketch);
		this.value = value;
	}

	public BoolProperty(Plan plan, String name, Sketch sketch, Atom atom, boolean defolt) {
		super(plan, name, sketch);
		load(atom, defolt);
	}

	public boolean value() {
		return value;
	}

	public void save(Atom atom) { 
		atom.set(name, value);
	}

	/**
	 * Plain load sets the value without recording history or refreshing the sketch.
	 */
	public void load(boolean value) {
		this.value = value;
	}

	public void load(Atom atom, boolean value) {
		this.value = atom.bool(name, value);
	}

	/**
	 * Needs a model, so the property must have been built with a non-null plan; an unchanged value
	 * records nothing.
	 */
	public void modify(boolean value) {
		if (this.value != value) {
			// The history is built before the assignment so that BoolHistory captures the old
			// value as original.
			model.modify(new BoolHistory(value));
			this.value = value;
			impact();
		}
	}

	/**
	 * Undo and redo only swap the stored value; they do not call impact.
	 */
	protected class BoolHistory extends History {
		boolean original;
		boolean last;
		public BoolHistory(boolean last) {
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
