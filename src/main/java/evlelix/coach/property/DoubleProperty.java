/*
 * Stores a double value with optional clamping, persistence in an Atom, and undoable changes
 * through modify. Radius and Angle fix the key name and mark the value as mouse-driven, which
 * changes the weight passed to its history entries.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

public class DoubleProperty extends AbstractProperty {

	protected double value;
	protected boolean mouse;
	/**
	 * Not copied by the copy constructor, so a copy starts unconstrained.
	 */
	protected Constraint constraint;

	public DoubleProperty(DoubleProperty property, Sketch sketch) {
		super(property, sketch);
		mouse = property.mouse;
		value = property.value;
	}

	public DoubleProperty(Plan plan, String name, boolean mouse, Sketch sketch) {
		this(plan, name, mouse, sketch, 0);
	}

	public DoubleProperty(Plan plan, String name, boolean mouse, Sketch sketch, double value) {
		super(plan, name, sketch);
		this.mouse = mouse;
		this.value = value;
	}

	public DoubleProperty(Plan plan, String name, boolean mouse, Sketch sketch, Atom atom, double value) {
		super(plan, name, sketch);
		this.mouse = mouse;
		load(atom, value);
	}

	/**
	 * Setting a constraint clamps the current value at once.
	 */
	public void constraint(Constraint constraint) {
		this.constraint = constraint;
		value = constraint.check(value);
	}

	public double value() {
		return value;
	}

	public void save(Atom atom) {
		atom.set(name, value);
	}

	/**
	 * Neither load form applies the constraint, records history, or refreshes the sketch.
	 */
	public void load(double value) {
		this.value = value;
	}

	public void load(Atom atom) {
		load(atom, 0);
	}

	public void load(Atom atom, double value) {
		this.value = atom.decimal(name, value);
	}

	/**
	 * The value is clamped before the comparison, so a request clamped back to the current value
	 * records no history.
	 */
	public void modify(double value) {
		if (constraint != null) {
			value = constraint.check(value);
		}
		if (this.value != value) {
			model.modify(new DoubleHistory(mouse, value));
			this.value = value;
			impact();
		}
	}

	/**
	 * Turns by a quarter turn without wrapping, so 0 becomes -π/2 anticlockwise and π/2 clockwise.
	 */
	public void rotate(boolean anticw) {
		if (anticw) {
			modify(value - Math.PI / 2);
		} else {
			modify(value + Math.PI / 2);
		}
	}

	public static class Radius extends DoubleProperty {
		protected static final String NAME = "radius";
		public Radius(DoubleProperty.Radius property, Sketch sketch) {
			super(property, sketch);
		}
		public Radius(Plan plan, Sketch sketch) {
			super(plan, NAME, true, sketch);
		}
		public Radius(Plan plan, Sketch sketch, double value) {
			super(plan, NAME, true, sketch, value);
		}
		public Radius(Plan plan, Sketch sketch, Atom atom, double value) {
			super(plan, NAME, true, sketch, atom, value);
		}
	}

	public static class Angle extends DoubleProperty {
		protected static final String NAME = "angle";
		public Angle(DoubleProperty.Angle property, Sketch sketch) {
			super(property, sketch);
		}
		public Angle(Plan plan, Sketch sketch) {
			super(plan, NAME, true, sketch);
		}
		public Angle(Plan plan, Sketch sketch, double value) {
			super(plan, NAME, true, sketch, value);
		}
		public Angle(Plan plan, Sketch sketch, Atom atom, double value) {
			super(plan, NAME, true, sketch, atom, value);
		}
	}

	protected class DoubleHistory extends History {

		double original;
		double last;

		public DoubleHistory(boolean mouse, double last) {
			// The second History argument is 500 for mouse-driven properties and 100 otherwise.
			super(id, mouse ? 500 : 100);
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

	/**
	 * Maps a requested value to an allowed one.
	 */
	public abstract static class Constraint {
		public abstract double check(double value);
	}

	public static class MinMax extends Constraint {
		protected double min;
		protected double max;
		public MinMax(double min, double max) {
			this.min = min;
			this.max = max;
		}
		/**
		 * Clamps to the range, so MinMax(0, 10) turns -3 into 0, 12 into 10, and leaves 5 as 5.
		 */
		public double check(double value) {
			if (value < min) return min;
			if (value > max) return max;
			return value;
		}
	}

}
