package evlelix.core.widget;

/**
 * A panel whose children sit in a table of columns and rows. A positive track
 * size is pixels, 0 collapses the track, and a negative one is a weight: the
 * weighted tracks share what the pixel tracks leave, in proportion.
 */
public class Grid extends Panel {

	protected int[] columns;
	protected int[] rows;

	public Grid(Context context, int[] columns, int[] rows) {
		super(context);
		this.columns = columns;
		this.rows = rows;
	}

	public static int[] array(int... values) {
		return values;
	}

	public Context cell(int column, int row) {
		return grid(column, row, 1, 1);
	}

	public Context grid(int column, int row, int columns, int rows) {
		return new Context(this, context, new CellLayout(column, row, columns, rows));
	}

	/**
	 * Start of every track, and the end of the last one, within the given size.
	 */
	protected static int[] offsets(int[] tracks, int size) {
		int fixed = 0;
		int weights = 0;
		for (int track : tracks) {
			if (track > 0) {
				fixed += track;
			} else {
				weights -= track;
			}
		}
		int rest = Math.max(0, size - fixed);
		int[] offsets = new int[tracks.length + 1];
		fixed = 0;
		int weight = 0;
		for (int i = 0; i < tracks.length; i++) {
			if (tracks[i] > 0) {
				fixed += tracks[i];
			} else {
				weight -= tracks[i];
			}
			offsets[i + 1] = fixed + (weights == 0 ? 0 : rest * weight / weights);
		}
		return offsets;
	}

	protected class CellLayout extends Layout {

		protected int column, row, columns, rows;

		public CellLayout(int column, int row, int columns, int rows) {
			this.column = column;
			this.row = row;
			this.columns = columns;
			this.rows = rows;
		}

		@Override
		public void move(Context context, Sprite sprite) {
			int[] x = offsets(Grid.this.columns, width());
			int[] y = offsets(Grid.this.rows, height());
			sprite.move(x[column], y[row], x[column + columns] - x[column], y[row + rows] - y[row]);
		}
	}
}
