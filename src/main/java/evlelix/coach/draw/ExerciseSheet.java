/*
 * Hosts a FlagMatrix inside margins measured in inches and forwards record loading and erasing to
 * it. The viewer flag repaints the panel only when its value changes.
 */
package evlelix.coach.draw;

import evlelix.coach.db.Record;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

import java.util.List;

public class ExerciseSheet extends Panel {
	protected boolean viewer = false;

	protected int north;
	protected int south;
	protected int east = inch(1.5D);

	protected FlagMatrix matrix;

	public ExerciseSheet(Sprite.Context context, List<FlagMatrix.Item> items) {
		super(context);
		north = inch(0.5);
		south = inch(0.5);

		matrix = new FlagMatrix(
				new Sprite.Context(ExerciseSheet.this,
						context, new MatrixLayout()),
				items);
	}

	public void viewer(boolean enable) {
		if (viewer != enable) {
			viewer = enable;
			invalidate();
		}
	}

	public void load(Record record) {
		matrix.load(record);
	}

	public void erase() {
		matrix.erase();
	}

	protected class MatrixLayout extends Sprite.Layout {
		@Override
		public void move(Sprite.Context context, Sprite sprite) {
			// This leaves half an inch at the top and bottom and 1.5 inches at the right, and the
			// matrix starts at the left edge.
			sprite.move(0, north, width() - east, height() - north - south);
		}
	}
}
