/*
 * Stores a sketch's layer number and copies it into sketch.layer whenever it changes, when a
 * sketch exists. This covers the constructors, load, modify, set, undo and redo, so the sketch and
 * the property stay in step.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

public class LayerProperty extends AbstractProperty {

	protected static final String LAYER = "layer";

	protected int value;

	/**
	 * Both the value and sketch.layer take the source's value.
	 */
	public LayerProperty(LayerProperty property, Sketch sketch) {
		super(property, sketch);
		value = property.value;
		if (sketch != null) {
			sketch.layer = property.value;
		}
	}

	public LayerProperty(Plan plan, Sketch sketch) {
		this(plan, sketch, 0);
	}

	public LayerProperty(Plan plan, Sketch sketch, int defolt) {
		super(plan, LAYER, sketch);
		this.value = defolt;
		if (sketch != null) {
			sketch.layer = defolt;
		}
	}

	/**
	 * Unlike the defolt constructor, this reads the layer from the Atom, falling back to defolt.
	 */
	public LayerProperty(Plan plan, Sketch sketch, Atom atom, int defolt) {
		super(plan, LAYER, sketch);
		load(atom, defolt);
	}

	public int value() {
		return value;
	}

	/**
	 * Saves under the fixed key "layer" rather than name.
	 */
	public void save(Atom atom) {
		atom.set(LAYER, value);
	}

	public void load(Atom atom) {
		load(atom, 0);
	}

	public void load(Atom atom, int value) {
		this.value = atom.integer(LAYER, value);
		if (sketch != null) sketch.layer = this.value;
	}

	/**
	 * An undoable change: it records history first, then updates value and sketch.layer and
	 * refreshes the sketch.
	 */
	public void modify(int value) {
		if (this.value != value) {
			model.modify(new LayerHistory(value));
			this.value = value;
			if (sketch != null) sketch.layer = value;
			impact();
		}
	}

	/**
	 * Changes the layer with no history entry and no refresh.
	 */
	public void set(int value) {
		this.value = value;
		if (sketch != null) sketch.layer = value;
	}

	protected class LayerHistory extends History {
		int original;
		int last;
		public LayerHistory(int last) {
			super(id);
			original = value;
			this.last = last;
		}
		/**
		 * Undo and redo also restore sketch.layer, but they do not call impact.
		 */
		@Override
		public void undo() {
			value = original;
			if (sketch != null) sketch.layer = original;
		}
		@Override
		public void redo() {
			value = last;
			if (sketch != null) sketch.layer = last;
		}
		@Override
		public Sketch sketch() {
			return sketch;
		}
	}

}
