/*
 * A sprite container backed by an AWT Container with no layout manager, so children keep the
 * bounds the framework assigns. Adding a Control inserts its AWT component and records the sprite
 * in child under locker(). Painting first draws the panel's own buffered content with bufferdraw,
 * then lets AWT paint the child components over it.
 */
package evlelix.core.widget;

import java.awt.Component;
import java.awt.Graphics;

public class Panel extends Container {
	
	public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, boolean hidden) {
		super(context);
		if (hidden) {
			// The AWT component is hidden straight after construction when hidden is true.
			component.setVisible(false);
		}
	}

	@Override
	protected Component createControl() {
		java.awt.Container panel = new java.awt.Container() {
			private static final long serialVersionUID = 1L;
			@Override
			public void paint(Graphics g) {
				bufferdraw(g);
				super.paint(g);
			}
			@Override
			public void update(Graphics g) {
				// Routes update straight to paint.
				paint(g);
			}
		};
		panel.setLayout(null);
		return panel;
	}


	@Override
	protected void add(Sprite sprite) {
		// Index 0 puts the newest component at the top of AWT's z-order.
		if (sprite instanceof Control) {
			((java.awt.Container) component).add(((Control) sprite).component, 0);
		}
		synchronized (locker()) {
			child.add(sprite);
		}
	}


	@Override
	public void clear() {
		((java.awt.Container) component).removeAll();
		synchronized (locker()) {
			child.clear();
		}
	}

	@Override
	protected void remove(Sprite sprite) {
		// Sprites owned by another container are ignored.
		if (sprite.context().owner() == this) {
			if (sprite instanceof Control) {
				((java.awt.Container) component).remove(((Control) sprite).component);
			}
			synchronized (locker()) {
				child.remove(sprite);
			}
		}
	}
	
	@Override
	protected void focusedChild(Control control) {
		// Focus news moves up the chain with this panel reported as the focused child.
		if (context.owner() != null) {
			context.owner().focusedChild(this);
		}
	}
	
	@Override
	public void visible(boolean visible) {
		super.visible(visible);
		// Showing or hiding can change which controls can take focus, so the window recomputes
		// focus.
		context.window().refreshFocus();
	}
}
