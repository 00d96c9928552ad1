/*
 * Places a fixed-size, initially hidden panel in its window and opens it there. With no
 * placeholder sprite it is centered. `open` and `around` try below, above, right and left of a
 * placeholder, and fall back to the center. `onit` lays it over the placeholder. Each placement
 * converts screen locations to window-relative ones, clamps the result into the window or
 * placeholder, calls `move`, then `window().open`.
 */
package evlelix.core.widget;

import evlelix.core.widget.skin.Box;

public class Popup extends Panel {
	
	/**
	 * The popup's own fixed size. It is passed to every `move`, while `open`'s `width`/`height`
	 * parameters describe the placeholder instead.
	 */
	protected int width, height;
	/**
	 * Offset from the popup's edge to the placeholder's middle along the side it touches, or 0
	 * when centered.
	 */
	protected int anchor;
	protected Position position;

	public Popup(Context context, int width, int height) {
		// The popup gets its own context with a NullLayout, so its children are positioned by
		// hand.
		super(new Context(context.window(), context, new NullLayout()));
		this.width = width;
		this.height = height;
		position = Position.CENTER;
		anchor = 0;
		visible(false);
		background(Box.build("box", context().skin()));
	}
	
	public Context client() {
		return new Sprite.Context(this, context, new Sprite.ClientLayout(2));
	}
	
	@Override
	public boolean click(Vector point, Click click) {
		return false;
	}
	
	public void close() {
		window().close(this);
	}
	
	public void open() {
		open(null, 0, 0, 0, 0);
	}
	
	public void open(Sprite placeholder) {
		if(placeholder == null)
			open(null, 0, 0, 0, 0);
		else
			open(placeholder, 0, 0, placeholder.width(), placeholder.height());
	}
	
	public void open(Sprite placeholder, int offsetX, int offsetY, int width, int height) {
		int windowWidth = context.window().width();
		int windowHeight = context.window().height();
		// Reset first, because the branches below treat CENTER as "no side chosen yet".
		position = Position.CENTER;
		if(placeholder == null) {
			move((windowWidth - this.width) / 2, (windowHeight - this.height) / 2, this.width, this.height);
			anchor = 0;
		} else {
			Vector p = window().location();
			Vector l = placeholder.location();
			// Subtracting the window location turns the screen location into window coordinates.
			int placeholderX = (int) (offsetX + (l.x - p.x));
			int placeholderY = (int) (offsetY + (l.y - p.y));
			// prefer below, then above the placeholder
			int y = placeholderY + height - 1;
			if (y + this.height <= windowHeight) {
				position = Position.SOUTH;
			} else {
				y = placeholderY - this.height + 1;
				if (y >= 0) {
					position = Position.NORTH;
				}
			}
			int x;
			if (position == Position.CENTER) {
				// otherwise right, then left of the placeholder
				x = placeholderX + width - 1;
				// Uses strict less-than, unlike the `<=` test for the vertical case.
				if (x + this.width < windowWidth) {
					position = Position.EAST;
				} else {
					x = placeholderX - this.width + 1;
					if (x >= 0) {
						position = Position.WEST;
					}
				}
				if (position == Position.CENTER) {
					x = (windowWidth - this.width) / 2;
					y = (windowHeight - this.height) / 2;
					anchor = 0;
				} else {
					// Centers the popup on the placeholder vertically, then clamps bottom before
					// top, so a popup taller than the window ends at y=0.
					y = placeholderY + (height - this.height) / 2;
					if (y + this.height > windowHeight) {
						y = windowHeight - this.height;
					}
					if (y < 0) {
						y = 0;
					}
					// Example: placeholderY=100, height 20, y=80 gives anchor 30, the
					// placeholder's middle measured from the popup's top.
					anchor = placeholderY - y + height / 2;
				}
			} else {
				// Above or below, the popup's right edge lines up with the placeholder's right
				// edge, then is clamped into the window.
				x = placeholderX + width - this.width;
				if (x + this.width > windowWidth) {
					x = windowWidth - this.width;
				}
				if (x < 0) {
					x = 0;
				}
				anchor = placeholderX - x - width / 2;
			}
			move(x, y, this.width, this.height);
		}
		window().open(this);
	}
	
	public void around(Sprite placeholder) {
		around(placeholder, 0, 0);
	}
	
	/**
	 * Same placement as `open`, but it uses the placeholder's own size and only a local flag, so
	 * `position` keeps its previous value.
	 */
	public void around(Sprite placeholder, int offsetX, int offsetY) {
		boolean contained = false;
		int windowWidth = context.window().width();
		int windowHeight = context.window().height();
		if(placeholder == null) {
			move((windowWidth - this.width) / 2, (windowHeight - this.height) / 2, this.width, this.height);
			anchor = 0;
		} else {
			Vector p = window().location();
			Vector l = placeholder.location();
			int placeholderX = (int) (offsetX + (l.x - p.x));
			int placeholderY = (int) (offsetY + (l.y - p.y));
			// prefer below, then above the placeholder
			int y = placeholderY + placeholder.height() - 1;
			if (y + this.height <= windowHeight) {
				contained = true;
			} else {
				y = placeholderY - this.height + 1;
				if (y >= 0) {
					contained = true;
				}
			}
			int x;
			if(!contained) {
				// otherwise right, then left of the placeholder
				x = placeholderX + placeholder.width() - 1;
				if (x + this.width < windowWidth) {
					contained = true;
				} else {
					x = placeholderX - this.width + 1;
					if (x >= 0) {
						contained = true;
					}
				}
				if (!contained) {
					x = (windowWidth - this.width) / 2;
					y = (windowHeight - this.height) / 2;
					anchor = 0;
				} else {
					y = placeholderY + (placeholder.height() - this.height) / 2;
					if (y + this.height > windowHeight) {
						y = windowHeight - this.height;
					}
					if (y < 0) {
						y = 0;
					}
					anchor = placeholderY - y + placeholder.height() / 2;
				}
			} else {
				x = placeholderX + placeholder.width() - this.width;
				if(x + this.width > windowWidth) {
					x = windowWidth - this.width;
				}
				if(x < 0) {
					x = 0;
				}
				anchor = placeholderX - x - placeholder.width() / 2;
			}
			move(x, y, this.width, this.height);
		}
		window().open(this);
	}
	
	public void onit(Sprite placeholder, int offsetX, int offsetY) {
		onit(placeholder, offsetX, offsetY, 0, 0);
	}
	
	// @attention currently only a rectangular placeholder is supported but a closed line trace would be a nice addition
	public void onit(Sprite placeholder, int offsetX, int offsetY, int traceWidth, int traceHeight) {
		int windowWidth = context.window().width();
		int windowHeight = context.window().height();
		if(placeholder == null) {
			move((windowWidth - this.width) / 2, (windowHeight - this.height) / 2, this.width, this.height);
			anchor = 0;
		} else {
			Vector p = window().location();
			Vector l = placeholder.location().sub(p);
			int placeholderWidth = placeholder.width();
			int placeholderHeight = placeholder.height();
			//offset + trace pos
			int x = (int) (offsetX + (l.x + traceWidth));
			int y = (int) (offsetY + (l.y  + traceHeight));
			//first prefer left edge
			if(this.width < placeholderWidth) {
				if(x + this.width > l.x + placeholderWidth) {
					x -= this.width + 2 * traceWidth;
				}
				if(x < l.x) {
					x = (int) l.x;
				}
			} else {
				if(x + this.width > windowWidth) {
					x = windowWidth - this.width;
				}
				if(x < 0) {
					x = 0;
				}
			}
			//first prefer top edge
			if(this.height < placeholderHeight) {
				if(y + this.height > l.y + placeholderHeight) {
					y -= this.height + 2 * traceHeight;
				}
				if(y < l.y) {
					y = (int) l.y;
				}
			} else {
				if(y + this.height > windowHeight) {
					y = windowHeight - this.height;
				}
				if(y < 0) {
					y = 0;
				}
			}
			move(x, y, this.width, this.height);
		}
		window().open(this);
	}
	
	@Override
	public boolean escape() {
		// Only a visible popup consumes the escape. A hidden one returns false.
		if (visible()) {
			close();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * CENTER doubles as the "no side fits" state in `open`.
	 */
	protected enum Position {
		NORTH, SOUTH, EAST, WEST,
		CENTER
	}
}
