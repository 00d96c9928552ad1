/*
 * Binds one key and an exact shift, ctrl and alt combination to an abstract action for a control.
 * It registers with that control's form when built and leaves it through drop.
 */
package evlelix.core.widget;

public abstract class Accelerator {
	protected Accelerator previous;

	protected Accelerator next;

	private Control control;

	private int key;

	private boolean shift;

	private boolean ctrl;

	private boolean alt;

	private boolean enabled;

	public Accelerator(Control control) {
		this.control = control;
		key = 0;
		shift = false;
		ctrl = false;
		alt = false;
		enabled = true;
		// The form receives this object before any subclass constructor body runs.
		control.context.form().add(this);
	}

	public Accelerator(Control control, int key, boolean shift, boolean ctrl, boolean alt) {
		this.control = control;
		this.key = key;
		this.shift = shift;
		this.ctrl = ctrl;
		this.alt = alt;
		enabled = true;
		control.context.form().add(this);
	}

	public abstract void action();

	public void enabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean enabled() {
		return enabled;
	}

	public void drop() {
		control.context.form().drop(this);
	}

	protected void key(int key, boolean shift, boolean ctrl, boolean alt) {
		// Modifiers must match exactly, so ctrl+key does not fire while shift is also held, and
		// nothing fires while the control is not showing.
		if (enabled && this.key == key && this.shift == shift && this.ctrl == ctrl && this.alt == alt
				&& control.showing()) {
			action();
		}
	}

	protected boolean letter(char key) {
		return false;
	}
}
