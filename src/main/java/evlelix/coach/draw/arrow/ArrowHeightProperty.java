/*
 * Stores an arrow's height setting as an integer code, written to and read from an Atom under the
 * "height" key. Each change is recorded as an undoable history entry. modify pushes that entry to
 * the plan before it changes the value, so the entry captures the old code. Undo and redo then set
 * the code back and forth and ask an Arrow target to refresh its layer.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.Plan;
import evlelix.coach.property.AbstractProperty;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

public class ArrowHeightProperty extends AbstractProperty {
	protected static final String NAME  = "height";

	protected ArrowHeight value;

	public ArrowHeightProperty(ArrowHeightProperty prototype, Arrow target) {
		super(prototype, target);
		// A fresh ArrowHeight is built from the prototype's code, so a later code(...) call on the
		// copy leaves the prototype's value object untouched.
		value = new ArrowHeight(prototype.value.code);
	}
	public ArrowHeightProperty(Plan model, Arrow target) {
		this(model, target, ArrowHeight.base);
	}
	public ArrowHeightProperty(Plan model, Arrow target, ArrowHeight base) {
		super(model, NAME, target);
		value = new ArrowHeight(base.code);
	}
	public ArrowHeightProperty(Plan model, Sketch target, Atom a) {
		super(model, NAME, target);
		load(a);
	}

	public void save(Atom a) {
		a.set(NAME, value.code);
	}

	public void load(Atom a) {
		value = new ArrowHeight(a.integer(NAME));
	}

	public void modify(ArrowHeight height) {
		// An unchanged code returns early, so no history entry or impact is produced.
		if (value.code != height.code) {
			// The history entry must be created before value.code(...) runs, because its
			// constructor reads the current code as the value that undo restores.
			model.modify(new ArrowHeightHistory(height));
			value.code(height.code);
			impact();
		}
	}

	public boolean flat() {
		return value.flat;
	}
	public int parabola() {
		return value.parabola;
	}
	public double begin() {
		return value.begin;
	}
	public double end() {
		return value.end;
	}

	protected class ArrowHeightHistory extends History {
		int original;
		int last;

		public ArrowHeightHistory(ArrowHeight height) {
			super(ArrowHeightProperty.this.id);
			original = value.code;
			last = height.code;
		}
		public void undo() {
			value.code(original);
			if (sketch instanceof Arrow) {
				((Arrow)sketch).updateLayer();
			}
		}
		public void redo() {
			value.code(last);
			if (sketch instanceof Arrow) {
				((Arrow)sketch).updateLayer();
			}
		}

		public Sketch sketch() {
			return sketch;
		}
	};
}
