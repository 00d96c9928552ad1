/*
 * Lays out a popup as a grid of square cells. Subclasses fill it in build by creating BarContext
 * rows and KnobContext cells, whose layouts place sprites at the margin plus a cell index times
 * the shared cell size. Each of these context constructors raises rows to cover the cells it
 * claims. The constructor calls update only after build, so rows is complete by then, and the
 * PanelContext layout sizes the popup to columns by rows cells plus a margin on each side.
 */
package evlelix.coach.draw;

import evlelix.core.widget.Sprite;

public abstract class PopupPanelOld extends PopupPanel {
	protected static int margin = 0;
	protected static int size = 0;
	protected int rows, columns;

	public PopupPanelOld(Context context, PlanPanel panel, Plan plan, int columns) {
		super(new PanelContext(panel, context), panel, plan);

		// margin and size are static, so they are set on the first construction and then shared by
		// every instance; size is the side of one cell, taken from inch(0.34).
		if (size == 0) {
			margin = 2;
			size = inch(0.34);
		}
		
		this.columns = columns;
		rows = 0;
		build(plan);
		update();
	}
	
	public abstract void build(Plan plan);
	
	public class BarContext extends Context {
		public BarContext(Context context, final int y) {
			super(PopupPanelOld.this, context, new Layout() {
				@Override					
				public void move(Context context, Sprite sprite) {
					sprite.move(margin, y * size, size * columns, size);
				}
			});
			
			// A bar on row y needs rows 0 to y, so y = 2 raises rows to at least 3.
			if (rows < y + 1) {
				rows = y + 1;
			}
		}
	}

	public class KnobContext extends Context {		
		public KnobContext(Context context, final int x, final int y) {
			this(context, x, y, 1, 1);
		}
		
		public KnobContext(Context context, final int x, final int y, final int w, final int h) {
			super(PopupPanelOld.this, context, new Layout() {
				@Override				
				public void move(Context context, Sprite sprite) {
					sprite.move(margin + x * size, margin + y * size, w * size, h * size);
				}
			});
			
			// A knob starting at row y and spanning h rows ends at y + h, so y = 1 with h = 2
			// raises rows to at least 3.
			if (rows < y + h) {
				rows = y + h;
			}
		}
	}
	
	protected static class PanelContext extends Context {
		public PanelContext(PlanPanel panel, Context context) {
			super(panel, context, new Layout() {				
				@Override
				public void move(Context context, Sprite sprite) {
					if (sprite instanceof PopupPanel) {
						PopupPanelOld owner = (PopupPanelOld) sprite;						
						// Keeps the popup's position and sets its size from the grid; for example,
						// 3 columns, 2 rows, size 30 and margin 2 give 94 by 64.
						sprite.move(sprite.x(), sprite.y(), size * owner.columns + 2 * margin, size * owner.rows + 2 * margin);
					}
				}
			});
		}	
	}


}
