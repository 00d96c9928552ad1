/*
 * A key combined with the exact state of Shift, Ctrl and Alt, which it can match against a key
 * event and show by name.
 */
package evlelix.core.widget;

public class ShortCut {

	protected int key;

	protected boolean shift;

	protected boolean ctrl;

	protected boolean alt;

	public ShortCut(int key, boolean shift, boolean ctrl, boolean alt) {
		this.key = key;
		this.shift = shift;
		this.ctrl = ctrl;
		this.alt = alt;
	}

	public boolean match(int key, boolean shift, boolean ctrl, boolean alt) {
		// Every modifier must agree, so Ctrl+Shift+S does not match a shortcut for Ctrl+S.
		return this.key == key && this.shift == shift && this.ctrl == ctrl && this.alt == alt;
	}

	public String name() {
		return Navigable.keyName(key, shift, ctrl, alt);
	}
}
