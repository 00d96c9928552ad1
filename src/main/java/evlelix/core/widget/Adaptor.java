/*
 * Splits a panel into three cells along its longer side: a first cell, a middle cell of fixed
 * length, and a second cell taking the rest. first, middle and second hand out child contexts
 * whose AdaptorLayout places a sprite in cell 0, 1 or 2. All three layouts read the panel's shared
 * offset, side and middle fields.
 */
package evlelix.core.widget;

public class Adaptor extends Panel {
	private boolean west;

	private boolean north;

	private double horizontal;

	private double vertical;

	private double middle;

	public Adaptor(Sprite.Context first, Adaptor.Align align, int side, boolean reverse) {
		super(first);
	}

	public Sprite.Context first() {
		return new Sprite.Context(this, context(), new AdaptorLayout(0));
	}

	public Sprite.Context second() {
		return new Sprite.Context(this, context(), new AdaptorLayout(2));
	}

	public Sprite.Context middle() {
		return new Sprite.Context(this, context(), new AdaptorLayout(1));
	}

	public enum Align {
		NORTOH_WEST, NORTH_EAST, SOUTH_WEST, SOUTH_EAST
	};

	private static abstract class Horizontal {

		double size;

		double middle;

		Horizontal(double size, double middle) {
			this.size = size;
			this.middle = middle;
		}

		abstract Sprite.Context context(Panel panel, Sprite.Context context, int index);
	}

	static public class WestFix extends Horizontal {

		WestFix(double size, double middle) {
			super(size, middle);
		}

		/**
		 * The index is ignored, and every call yields a context with a NullLayout.
		 */
		Sprite.Context context(Panel panel, Sprite.Context context, int index) {
			return new Sprite.Context(panel, context, new Sprite.NullLayout());
		}
	}

	protected class AdaptorLayout extends Sprite.Layout {
		private int cell;

		AdaptorLayout(int cell) {
			this.cell = cell;
		}

		@Override
		public void move(Sprite.Context context, Sprite sprite) {

			double from;
			double middle;
			double to;

			// A square panel counts as vertical, since only a strictly wider one is split across
			// its width.
			boolean h = width() > height();

			double span;

			double offset;

			boolean west;

			if (h) {
				span = width();
				offset = vertical;
				west = Adaptor.this.west;
			} else {
				span = height();
				offset = horizontal;
				west = Adaptor.this.north;
			}

			middle = Adaptor.this.middle;

			// offsets above 1 are absolute, otherwise a fraction of the span left beside the middle cell
			if (west) {
				// Example: span 500, middle 100, offset 0.25 gives from 100 and to 200; offset 30
				// gives from 30; offset exactly 1 puts the middle cell flush against the far edge.
				from = offset > 1 ? offset : (span - middle) * offset;
				to = from + middle;
			} else {
				// Here the offset is measured from the far edge, so span 500, middle 100, offset
				// 0.25 gives to 400 and from 300.
				to = span - (offset > 1 ? offset : (span - middle) * offset);
				from = to - middle;
			}

			switch (cell) {
			case 0:
				if (h)
					sprite.move(0, 0, (int) from, height());
				else
					sprite.move(0, 0, width(), (int) from);
				break;
			case 1:
				if (h)
					sprite.move((int) from, 0, (int) middle, height());
				else
					sprite.move(0, (int) from, width(), (int) middle);
				break;
			case 2:
				if (h)
					sprite.move((int) to, 0, (int) (width() - to), height());
				else
					sprite.move(0, (int) to, width(), (int) (height() - to));
				break;
			}
		}
	}
}
