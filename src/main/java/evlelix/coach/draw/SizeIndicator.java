/*
 * Draws a width×height label centered in a box, with its unit beneath it. set converts both values
 * to feet or yards when conversion is enabled, and otherwise keeps meters. It formats them with
 * whole, one-decimal or two-decimal precision, drops trailing zeros, then asks the owner to
 * repaint. The two-argument set always shows meters.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

public class SizeIndicator extends Box {
	public enum Unit {M, FT, YD};

	protected Control owner;

	protected Skin skin;
	protected String label, unit;
	protected int precision;
	protected boolean small;
	
	public SizeIndicator(Control owner, Skin skin, int precision, boolean small) {
		super();
		this.owner = owner;
		this.skin = skin;
		this.small = small;
		this.precision = precision < 0 ? 0 : precision == 1 ? 1 : 2;
		this.unit = "";
		this.label = "";
	}

	public void set(double x, double y) {
		set(x, y, Unit.M, true);
	}
	
	private void convert(double value, StringBuffer buffer) {
		if (precision == 0) {
			buffer.append(Integer.toString((int)Math.round(value)));
		} else {
			// Rounds to whole hundredths or tenths and prints the integer and fractional parts.
			// With precision 2, 3.05 prints 3.05, 3.5 gives part 50, which is cut to 5, and prints
			// 3.5, and 3.0 prints 3. With precision 1, 2.34 prints 2.3.
			int p = precision == 1 ? 10 : 100;
			int full = (int)Math.round(value * p);
			buffer.append(Integer.toString(full / p));
			int part = full % p;
			if (part > 0) {
				buffer.append('.');
				if (precision == 2) {
					if (part < 10) {
						buffer.append('0');
					} else if (part % 10 == 0) {
						part /= 10;
					}
				}
				
				buffer.append(Integer.toString(part));
			}

		}
	}
	
	public void set(double x, double y, Unit u, boolean disableConversion) {
		double ratio = 1;
		unit = "m";

		// When disableConversion is true the unit stays m whatever u is; otherwise the value is
		// divided by the ratio, so 30 m becomes about 98.4 ft.
		if (!disableConversion) {
			switch (u) {
			case FT:
				ratio = 0.3048;
				unit = "ft";
				break;
			case YD:
				ratio = 0.9144;
				unit = "yd";
				break;
			case M:
			default:
			}
			
			x = x / ratio;
			y = y / ratio;
		}
		
		StringBuffer buffer = new StringBuffer();
		convert(x, buffer);
		buffer.append("×");
		convert(y, buffer);
		label = buffer.toString();
		owner.invalidate();
	}
	
	@Override
	public void draw(Canvas canvas, double ox, double oy, double width, double height) {
		canvas.color(skin.button().foreground());

		// dimensions
		canvas.font(small ? skin.small() : skin.font());
		canvas.text(label, (width - canvas.width(label)) / 2, height / 2);
		double y = height / 2 + 2 * canvas.descent();

		// unit
		if (!small) {
			canvas.font(skin.small());
		}
		// The unit is drawn two descents below the label's baseline, in the small font.
		canvas.text(unit, (width - canvas.width(unit)) / 2, y + 2 * canvas.descent());
	}
}
