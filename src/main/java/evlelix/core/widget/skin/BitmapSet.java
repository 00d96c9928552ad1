/*
 * Holds up to three bitmaps and picks one by the width available to draw it. The constructors sort
 * valid bitmaps in ascending width, so small is never wider than medium or big. Invalid input
 * drops the extra bitmaps, keeps small and marks the set invalid. bitmap(double) and kind(double)
 * apply the same width test; one returns the bitmap, the other its size constant.
 */
package evlelix.core.widget.skin;

import evlelix.core.platform.Bitmap;

/**
 * A set of up to three bitmaps ordered by width
 */
public class BitmapSet {

	public static final int SMALL = 1;
	public static final int MEDIUM = 2;
	public static final int BIG = 3;

	protected Bitmap small;

	protected Bitmap medium;

	protected Bitmap big;

	/**
	 * True only when every bitmap passed in reports valid().
	 */
	protected boolean valid;

	public BitmapSet(BitmapSet source) {
		this.small = source.small;
		this.medium = source.medium;
		this.big = source.big;
		this.valid = source.valid;
	}

	public BitmapSet(String name) {
		this(new Bitmap(name));
	}

	public BitmapSet(String n1, String n2) {
		this(new Bitmap(n1), new Bitmap(n2));
	}

	public BitmapSet(String n1, String n2, String n3) {
		this(new Bitmap(n1), new Bitmap(n2), new Bitmap(n3));
	}

	public BitmapSet(String prefix, String n1, String n2, String n3) {
		this(new Bitmap(prefix + n1), new Bitmap(prefix + n2), new Bitmap(
				prefix + n3));
	}

	public BitmapSet(Bitmap small) {
		this.small = small;
		this.medium = null;
		this.big = null;
		this.valid = small.valid();
	}

	public BitmapSet(Bitmap small, Bitmap medium) {
		this(small, medium, null);
	}

	public BitmapSet(Bitmap small, Bitmap medium, Bitmap big) {
		this.small = small;
		this.medium = medium;
		this.big = big;

		if (medium == null) {
			valid = small.valid();
		} else {
			if (big == null) {
				if (small.valid() && medium.valid()) {
					orderSM();
					valid = true;
				} else {
					// If either bitmap is invalid, only small is kept, even when small is the
					// invalid one.
					this.medium = null;
					valid = false;
				}
			} else {
				if (small.valid() && medium.valid() && big.valid()) {
					orderSM();
					orderMB();
					valid = true;
				} else {
					this.big = null;
					this.medium = null;
					valid = false;
				}
			}

		}
	}

	private void orderSM() {
		if (small.width() > medium.width()) {
			Bitmap tmp = small;
			small = medium;
			medium = tmp;
		}
	}

	/**
	 * After moving the wider bitmap up to big, small and medium are compared again, so widths 64,
	 * 32, 16 end up as 16, 32, 64.
	 */
	private void orderMB() {
		if (medium.width() > big.width()) {
			Bitmap tmp = medium;
			medium = big;
			big = tmp;
			orderSM();
		}
	}

	public Bitmap small() {
		return small;
	}

	public Bitmap medium() {
		return medium;
	}

	public Bitmap big() {
		return big;
	}

	public Bitmap bitmap() {
		return medium == null ? small : medium;
	}

	/**
	 * A width of zero asks for the default, medium if present. With widths 16, 32, 64: a width of
	 * 20 gives medium and 40 gives big.
	 */
	public Bitmap bitmap(double availableWidth) {
		if (availableWidth == 0)
			return medium == null ? small : medium;

		if (medium == null || availableWidth <= small.width())
			return small;

		if (big != null && !(availableWidth <= medium.width()))
			return big;

		return medium;

	}

	/**
	 * Gives the same choice as bitmap(double), as SMALL, MEDIUM or BIG.
	 */
	public int kind(double availableWidth) {
		if (availableWidth == 0)
			return medium == null ? SMALL : MEDIUM;

		if (medium == null || availableWidth <= small.width())
			return SMALL;

		if (big != null && !(availableWidth <= medium.width()))
			return BIG;

		return MEDIUM;

	}

	public boolean valid() {
		return valid;
	}

}
