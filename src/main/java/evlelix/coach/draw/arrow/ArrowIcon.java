/*
 * Draws a small preview of an arrow type packed into one int. The low byte picks the line style,
 * the second byte the begin knob and the third byte the end knob. The icon is squared and centered
 * in its box. Both knobs are drawn first, and the line is then shortened by the extent each knob
 * returns so that it meets them.
 */
package evlelix.coach.draw.arrow;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

public class ArrowIcon extends Box {
	private int type;
	private KnobAbstraction begin;
	private KnobAbstraction end;
	private LineIcon line;

	public ArrowIcon(int type, int index) {
		// index shifts the part code into its byte. For example, type 3 with index 2 gives
		// 0x030000: the end knob is code 3 and the begin knob is none.
		this.type = (type<<(index*8));
		// For index 1 or 2 only a short line stub is drawn beside the knob being previewed.
		switch(index) {
			case 1:
				line = new BeginLineIcon();
				break;
			case 2:
				line = new EndLineIcon();
				break;
			default:
				line = AbstractLine.icon(type);
		}
		begin = KnobAbstraction.instantiate((this.type>>8)&255);
		end = KnobAbstraction.instantiate((this.type>>16)&255);
	}
	public ArrowIcon(int type) {
		load(type);
	}

	public void load(int type) {
		// The line icon is rebuilt only when none exists yet or the low byte changed.
		if (line == null || (type&255) != (this.type&255)) {
			line = AbstractLine.icon(type&255);
		}
		begin = KnobAbstraction.instantiate((type>>8)&255);
		end = KnobAbstraction.instantiate((type>>16)&255);
		this.type = type;
	}
	public int type() {
		return type;
	}

	public void draw(Canvas canvas, double x, double y, double w, double h) {
		if (w != h) {
			if (w < h) {
				y += (h-w)/2;
				h = w;
			}
			else {
				x += (w-h)/2;
				w = h;
			}
		}
		canvas.stroke(1);
		canvas.color(0xd0d0d0);
		double p = w*0.12;
		double b = Math.abs(begin.icon(canvas, x+p, y+p, -w));
		double e = Math.abs(end.icon(canvas, x+w-p, y+h-p, w));
		line.draw(canvas, w, x+p+b, y+p+b, x+w-p-e, y+h-p-e);
	}

	protected static class BeginLineIcon extends LineIcon {
		public void draw(Canvas canvas, double i, double x, double y, double a, double b) {
			// The stub stops a third of the icon width short of the far end.
			i /= 3;
			canvas.line(x, y, a-i, b-i);
		}
	}
	protected static class EndLineIcon extends LineIcon {
		public void draw(Canvas canvas, double i, double x, double y, double a, double b) {
			// The stub starts a third of the icon width in from the near end.
			i /= 3;
			canvas.line(x+i, y+i, a, b);
		}
	}
}
