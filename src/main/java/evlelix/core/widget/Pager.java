/*
 * Shows one child page at a time and lets the user swipe between pages. add makes the first child
 * the active page and hides the rest. drag picks the neighbour in the drag direction, wrapping at
 * either end, places it one width away and moves both pages with the pointer. drop either snaps
 * back or starts a timer task that slides both pages until done swaps them. active(int) jumps
 * straight to a page, cancelling any slide, and activate is a hook called whenever a page becomes
 * active.
 */
package evlelix.core.widget;

import java.util.TimerTask;

public class Pager extends Panel {

	private Sprite active;
	/**
	 * Page being pulled in during a swipe; null when no swipe is under way.
	 */
	private Sprite next;
	/**
	 * Holds the index of next after a drag, which done later passes to activate.
	 */
	private int index = 0;
	/**
	 * The running slide animation; while set, drag and drop are ignored.
	 */
	private TimerTask task;

	public Pager(Context context) {
		super(context);
	}

	@Override
	public void add(Sprite sprite) {
		super.add(sprite);
		if (active == null) {
			active = sprite;
			synchronized (locker()) {
				sprite.visible(true);
				// The page just added sits at the end of child, so its index is size - 1.
				activate(active, child.size() - 1);
			}
		} else {
			sprite.visible(false);
		}
	}

	@Override
	public void clear() {
		synchronized (this) {
			if (task != null) {
				task.cancel();
				task = null;
			}
			next = null;
			active = null;
			super.clear();
		}
	}

	public Context page() {
		return new Context(this, context, new ClientLayout());
	}

	public void active(int index) {
		synchronized (locker()) {
			if (index >= 0 && index < child.size()) {
				synchronized (this) {
					if (task != null) {
						task.cancel();
						task = null;
					}
					if (next != null) {
						next.visible(false);
						next = null;
					}
					Sprite sprite = child.get(index);
					if (sprite != active) {
						if (active != null) {
							active.visible(false);
						}
						active = sprite;
						active.move(0, 0);
						active.visible(true);
					}
					activate(active, index);
				}
			}
		}
	}

	public Sprite active() {
		return active;
	}

	@Override
	public void drag(Sprite.Vector point) {
		int dx = (int) point.x;
		if (task == null) {
			if (child.size() > 1) {
				if (dx != 0) {
					int x = active.x();
					// drop the neighbour page when the active page crosses its origin
					if (next != null && ((x < 0 && x + dx > 0) || (x > 0 && x + dx < 0))) {
						next.visible(false);
						next = null;
					}
					if (next == null) {
						// Finds the active page's position, then steps one way or the other with
						// wraparound, for example from the last page forward to index 0.
						for (index = 0; index < child.size(); index++) {
							if (child.get(index) == active) {
								if (dx < 0) {
									index++;
									if (index >= child.size()) {
										index = 0;
									}
									next = child.get(index);
									next.move(width(), 0);
								} else {
									index--;
									if (index < 0) {
										index = child.size() - 1;
									}
									next = child.get(index);
									next.move(-width(), 0);
								}
								active.move(0, 0);
								next.visible(true);
								break;
							}
						}
					} else {
						// limit movement
						if (active.x() > -width() + 20 && active.x() < width() - 20) {
							// Moves stop once the active page gets within 20 pixels of either
							// edge.
							active.move(active.x() + dx, 0);
							next.move(next.x() + dx, 0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Empty hook for subclasses, called with the page and its index each time a page becomes
	 * active.
	 */
	public void activate(Sprite sprite, int index) {}
	
	private void done() {
		active.visible(false);
		active = next;
		active.move(0, 0);
		next = null;
		task.cancel();
		task = null;
		// purge clears cancelled tasks out of the shared timer's queue.
		Sprite.Context.timer().purge();
		activate(active, index);
	}

	@Override
	public void drop(Sprite.Vector point) {
		if (task == null && next != null) {
			// A drag past half an inch either way commits the swipe; anything shorter snaps back.
			int margin = Sprite.inch(0.5);
			if (active.x() < -margin || active.x() > margin) {
				Sprite.Context.timer().schedule(task = new TimerTask() {
					@Override
					public void run() {
						// Locks on the pager, the same lock clear and active(int) take, so a tick
						// cannot run while those cancel the task.
						synchronized (Pager.this) {
							int delta = width() / 6;
							if (active.x() < 0) {
								int x = next.x() - delta;
								// Each tick moves both pages by width/6; with width 600 and next
								// at 150, the next step gives 50 and moves, the one after gives
								// -50, so done snaps next to 0.
								if (x > 0) {
									next.move(x, 0);
									active.move(active.x() - delta, 0);
								} else {
									done();
								}
							} else {
								int x = next.x() + delta;
								if (x < 0) {
									next.move(x, 0);
									active.move(active.x() + delta, 0);
								} else {
									done();
								}
							}
						}
					}
				}, 40, 40);
			} else {
				active.move(0, 0);
				next.visible(false);
				next = null;
			}
		}
	}
}
