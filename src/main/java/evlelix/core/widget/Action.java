/*
 * Describes a user command by an optional shortcut, a caption and an optional icon, with an
 * enabled flag and a sequential id, while subclasses supply execute. The shorter constructors fill
 * missing parts with null or an empty caption and all funnel into the three-argument one. Proxy
 * reuses another action's shortcut and behaviour while showing its own caption and icon.
 */
package evlelix.core.widget;

import evlelix.core.widget.skin.Box;

public abstract class Action {

	private static int counter = 0;

	protected int id;

	protected ShortCut shortcut;

	protected Caption caption;

	protected Box icon;

	protected boolean enabled;

	public Action() {
		this(null, Caption.empty(), null);
	}

	public Action(Box icon) {
		this(null, Caption.empty(), icon);
	}

	public Action(final String caption) {
		this(null, new Caption(caption), null);
	}

	public Action(Caption caption) {
		this(null, caption, null);
	}

	public Action(final String caption, Box icon) {
		this(null, new Caption(caption), icon);
	}

	public Action(Caption caption, Box icon) {
		this(null, caption, icon);
	}

	public Action(ShortCut shortcut) {
		this(shortcut, Caption.empty(), null);
	}

	public Action(ShortCut shortcut, Box icon) {
		this(shortcut, Caption.empty(), icon);
	}

	public Action(ShortCut shortcut, String caption) {
		this(shortcut, new Caption(caption), null);
	}

	public Action(ShortCut shortcut, Caption caption) {
		this(shortcut, caption, null);
	}

	public Action(ShortCut shortcut, String caption, Box icon) {
		this(shortcut, new Caption(caption), icon);
	}

	public Action(ShortCut shortcut, Caption caption, Box icon) {
		// Ids start at 0 and rise by one per construction across all subclasses, proxies included.
		id = counter++;
		this.shortcut = shortcut;
		this.caption = caption;
		this.icon = icon;
		enabled = true;
	}

	public int id() {
		return id;
	}

	public ShortCut shortcut() {
		return shortcut;
	}

	public String caption() {
		return caption.value();
	}

	public Box icon() {
		return icon;
	}

	public boolean enabled() {
		return enabled;
	}

	public void enabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean match(int key, boolean shift, boolean ctrl, boolean alt) {
		// An action without a shortcut never matches a key press.
		return shortcut == null ? false : shortcut.match(key, shift, ctrl, alt);
	}

	public abstract void execute();

	public static class Proxy extends Action {

		protected Action target;

		public Proxy(Action target) {
			this(target, Caption.empty(), null);
		}

		public Proxy(Action target, Box icon) {
			this(target, Caption.empty(), icon);
		}

		public Proxy(Action target, final String caption) {
			this(target, new Caption(caption), null);
		}

		public Proxy(Action target, Caption caption) {
			this(target, caption, null);
		}

		public Proxy(Action target, final String caption, Box icon) {
			this(target, new Caption(caption), icon);
		}

		public Proxy(Action target, Caption caption, Box icon) {
			// The target's shortcut reference is copied here, so this proxy's match uses whatever
			// the target held at construction.
			super(target.shortcut, caption, icon);
			this.target = target;
		}

		@Override
		public boolean enabled() {
			// Enabled state lives in the target, so toggling a proxy toggles the target and every
			// other proxy of it.
			return target.enabled();
		}

		@Override
		public void enabled(boolean enabled) {
			target.enabled(enabled);
		}

		@Override
		public void execute() {
			// The proxy itself checks nothing before delegating.
			target.execute();
		}
	}
}
