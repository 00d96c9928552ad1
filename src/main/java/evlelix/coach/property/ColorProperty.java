/*
 * Stores a colour int under the key "color", together with a derived variant returned when
 * value(true) is called. Every change, including undo and redo, goes through load(int) so the two
 * stay in step.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

public class ColorProperty extends AbstractProperty {

	protected static final String COLOR = "color";

	protected int value;
	/**
	 * Equals value, except that near-white colours map to dark grey.
	 */
	protected int blanca;

	public ColorProperty(ColorProperty property, Sketch sketch) {
		super(property, sketch);
		value = property.value;
		blanca = property.blanca;
	}

	public ColorProperty(Plan plan, Sketch sketch) {
		this(plan, sketch, 0);
	}

	public ColorProperty(Plan plan, Sketch sketch, int defolt) {
		super(plan, COLOR, sketch);
		load(defolt);
	}

	public ColorProperty(Plan plan, Sketch sketch, Atom atom, int defolt) {
		super(plan, COLOR, sketch);
		load(atom, defolt);
	}

	public int value() {
		return value;
	}

	public int value(boolean white) {
		return white ? blanca : value;
	}

	/**
	 * Only value is saved; blanca is rebuilt from it on load.
	 */
	public void save(Atom atom) {
		atom.set(name, value);
	}

	public void load(int value) {
		this.value = value;
		// Each of the three low bytes must be at least 0xF0, so 0xFFF5F0 gives 0x404040, while
		// 0xFF0000 keeps itself because its low byte is 0.
		if ((value & 0xFF) >= 0xF0 && (value & 0xFF00) >= 0xF000 && (value & 0xFF0000) >= 0xF00000) {
			blanca = 0x404040;
		} else {
			blanca = value;
		}
	}

	public void load(Atom atom) {
		load(atom, 0);
	}

	public void load(Atom atom, int value) {
		load(atom.integer(name, value));
	}

	/**
	 * An unchanged colour records no history.
	 */
	public void modify(int value) {
		if (this.value != value) {
			model.modify(new ColorHistory(value));
			load(value);
			impact();
		}
	}

	protected class ColorHistory extends History {
		int original;
		int last;
		public ColorHistory(int last) {
			super(id);
			original = value;
			this.last = last;
		}
		@Override
		public void undo() {
			// Undo goes through load so blanca is recomputed.
			load(original);
		}
		@Override
		public void redo() {
			load(last);
		}
		@Override
		public Sketch sketch() {
			return sketch;
		}
	}

}
