/*
 * A lightweight sprite with no native component: it keeps its own bounds and visibility and relies
 * on its owner to paint it. Construction registers it with the owner, lets the context place it
 * and clears the background. Visibility changes and invalidation are passed on to the owner, and
 * pointer events go two levels up to the owner's owner, with grab, drop, roll and zoom points
 * shifted by the offsets of both levels. render fills the background, if any, and then calls draw.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;

public abstract class Patch extends Sprite {

	protected boolean visible;
	private int x, y;
	private int width, height;
	
	public Patch(Context context) {
		super(context);
		if (context.owner() != null) {
			context.owner().add(this);
		}
		context.move(this);
		// Starts without a background, so render only calls draw until one is set.
		background(null);
		visible = true;
	}
	
	@Override
	public void visible(boolean visible) {
		// Only an actual change re-arranges the layout and repaints the owner.
		if (this.visible != visible) {
			this.visible = visible;
			context.arange();
			if (context.owner() != null) {
				context.owner().invalidate();
			}
		}
	}
	
	@Override
	public boolean visible() {
		return visible;
	}

	@Override
	public void invalidate() {
		if (context.owner() != null) {
			context.owner().invalidate();
		}
	}

	@Override
	public void move(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void move(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public int x() {
		return x;
	}
	
	@Override
	public int y() {
		return y;
	}

	@Override
	public int width() {
		return width;
	}

	@Override
	public int height() {
		return height;
	}

	@Override
	public Vector location() {
		if (context.owner() != null) {
			// Adds this patch's offset to the owner's absolute location, so the result is the
			// position in the top-level frame.
			Vector l = context.owner().location();
			l.x += x;
			l.y += y;
			return l;
		} else {
			return new Vector(x, y);
		}
	}
	
	private Vector transform(Vector point) {
		// Gives null unless both an owner and an owner's owner exist; for example point (5,5) with
		// owner at (10,0) and its owner at (0,20) becomes (15,25).
		return context.owner() != null && context.owner().context.owner() != null ? new Vector(point.x + context.owner().x() + context.owner().context.owner().x(), point.y + context.owner().y() + context.owner().context.owner().y()) : null;
	}
	
	@Override
	public void grab(Vector point) {
		Vector p = transform(point);
		if (p != null) {
			context.owner().context.owner().grab(p);
		}
	}

	@Override
	public void drag(Vector point) {
		if (context.owner() != null && context.owner().context.owner() != null) {
			context.owner().context.owner().drag(point);
		}
	}
	
	@Override
	public void drop(Vector point) {
		Vector p = transform(point);
		if (p != null) {
			context.owner().context.owner().drop(p);
		}
	}
	
	@Override
	public void roll(Vector point, int delta) {
		Vector p = transform(point);
		if (p != null) {
			context.owner().context.owner().roll(p, delta);
		}
	}

	@Override
	public void zoom(Vector zero, double scale) {
		Vector p = transform(zero);
		if (p != null) {
			context.owner().context.owner().zoom(p, scale);
		}
	}

	@Override
	protected void render(Canvas g, int width, int height) {
		// background may be null, as the constructor leaves it.
		if (background != null) {
			background.draw(g, 0, 0, width, height);
		}
		draw(g, width, height);
	}
}
