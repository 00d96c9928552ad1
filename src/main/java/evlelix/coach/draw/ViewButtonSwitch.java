/*
 * A two-state toggle that draws icon2 when value is 1 and icon otherwise. With a name, the value
 * is read from preferences at construction and written back on each action, which advances the
 * value and then calls switched.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public abstract class ViewButtonSwitch extends ViewButton {

	protected int value;
	protected int choices;
	protected Box icon2;
	protected String name;

	public ViewButtonSwitch(int size, int columns, String tip, String icon, String icon2) {
		this(size, columns, null, 0, tip, icon, icon2);
	}

	public ViewButtonSwitch(int size, int columns, String name, int value, String tip, String icon, String icon2) {
		super(size, columns, icon, tip);
		this.icon2 = Box.icon(icon2);
		this.name = name;
		choices = 2;
		if (name != null)
			this.value = Sport.instance().preferences().integer(name, value);
		else
			this.value = value;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int h) {
		(value() == 1 ? icon2 : icon).draw(canvas, x, y, width, h);
	}

	/**
	 * Notifies switched only on an actual change and never writes to preferences.
	 */
	public void value(int value) {
		if (this.value != value) {
			this.value = value;
			switched(value);
		}
	}

	public int value() {
		return value;
	}

	@Override
	public void action() {
		value++;
		// Wraps around: with 2 choices, 1 advances to 2 and becomes 0.
		if (value >= choices)
			value = 0;
		if (name != null)
			Sport.instance().preferences().set(name, value);
		switched(value);
	}

	public abstract void switched(int value);

}
