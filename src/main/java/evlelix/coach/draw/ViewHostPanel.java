/*
 * Splits the panel into an optional multi-draw strip at the top, a view area in the middle and a
 * half-inch button bar at the bottom. Each layout reads current sizes whenever it moves its
 * target, so the view area returned by viewContext starts below whatever height multi.size reports
 * and stops above the bar. With no strip, a height of 2 is used in its place.
 */
package evlelix.coach.draw;

import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

public class ViewHostPanel extends Panel {

	int buttonBar;
	MultiDrawPanel multi;
	ViewButtonPanel bar;

	public static final int GLOBAL = 0x1;
	public static final int EDITOR = 0x2;
	public static final int EDITOR_EXT = 0x4;

	/**
	 * Equals CUTTER_PHASES | CUTTER_COMMON.
	 */
	public static final int CUTTER_ALL = 0x18;
	public static final int CUTTER_PHASES = 0x10;
	public static final int CUTTER_COMMON = 0x8;

	public ViewHostPanel(Context context, boolean multiDraw, Drawer drawer) {
		super(context);
		buttonBar = inch(0.5);

		if (multiDraw)
			multi = new MultiDrawPanel(new Context(this, context, new Layout() {
				@Override
				public void move(Context mine, Sprite target) {
					int w = mine.owner().width();
					// The strip's height comes from multi.size for the owner's width, falling back
					// to 2 while multi is null.
					target.move(0, 0, w, multi == null ? 2 : multi.size(w));
				}
			}), drawer);

		bar = new ViewButtonPanel(new Context(this, context, new Layout() {
			@Override
			public void move(Context mine, Sprite target) {
				target.move(0, mine.owner().height() - buttonBar, mine.owner().width(), buttonBar);
			}
		}));
	}

	public void visibility(int value) {
		bar.visibility(value);
	}

	public Context viewContext() {
		return new Context(this, this.context, new Layout() {
			@Override
			public void move(Context mine, Sprite target) {
				// Uses the same height formula as the strip's layout, so the view begins where the
				// strip ends.
				int h = multi == null ? 2 : multi.size(multi.context().owner().width());
				target.move(0, h, mine.owner().width(), mine.owner().height() - buttonBar - h);
			}
		});
	}

	public void center(ViewButton button) {
		// true adds the button to the centered group, false to the right.
		bar.add(button, true);
	}

	public void right(ViewButton button) {
		bar.add(button, false);
	}

	public void refresh() {
		if (multi != null)
			multi.refresh();
		bar.refresh();
	}

}
