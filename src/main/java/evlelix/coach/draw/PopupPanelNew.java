/*
 * Abstract popup panel whose content sits on a grid, with row and column sizes given in inches and
 * converted to pixels. The constructor sums the pixel sizes into rawwidth and rawheight before
 * creating the grid. Both context layouts read them: the grid sits at offset 4,4, and the panel is
 * sized 8 pixels larger to leave that border. Subclasses fill the grid in build, which runs once
 * from the constructor before update.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.Sport;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

public abstract class PopupPanelNew extends PopupPanel {

	public static final double TH = 0.22;
	public static final double EDH = 0.3;
	public static final double LBW = 0.6;
	public static final double LBH = 0.48;

	protected Grid grid;
	protected int rawwidth;
	protected int rawheight;
	protected int iconmargin;

	public PopupPanelNew(Context parent, PlanPanel planPanel, Plan plan, double[] widths, double[] heights) {
		super(new PanelContext(planPanel, parent), planPanel, plan);
		// Each size goes through inch, so the arrays must already be in inches.
		int[] rowheights = pixels(heights);
		int[] columnwidths = pixels(widths);
		rawwidth = sum(columnwidths);
		rawheight = sum(rowheights);
		grid = new Grid(new GridContext(this, context()), columnwidths, rowheights);
		// Set before build, so icon calls made during build see a margin of 0.
		iconmargin = 0;
		build(plan);
		update();
	}

	public Box icon(String path) {
		// Paths are relative to the image folder and drawn at BUTTON_ICON_SIZE.
		return Box.icon("image/" + path, iconmargin, BUTTON_ICON_SIZE);
	}

	/**
	 * Frames the grid region at line and row, spanning width by height cells, under a caption
	 * label on the sport's highlight background colour.
	 */
	public void groupBox(String caption, int line, int row, int width, int height) {
		Label.Single label = new Label.Single(context.skin(), Environment.caption(caption));
		label.background(Sport.instance().integer("highlight_background"));
		new Frame(grid.grid(line, row, width, height), label);
	}

	public abstract void build(Plan plan);

	int[] pixels(double[] sizes) {
		int[] out = new int[sizes.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = inch(sizes[i]);
		}
		return out;
	}

	int sum(int[] values) {
		int sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		return sum;
	}

	/**
	 * Keeps the panel's current position and only resizes it, and only when the sprite is a
	 * PopupPanelNew; 4 pixels of border per side add 8.
	 */
	protected static class PanelContext extends Context {
		public PanelContext(Panel panel, Context parent) {
			super(panel, parent, new Layout() {
				@Override
				public void move(Context context, Sprite panel) {
					if (panel instanceof PopupPanelNew) {
						PopupPanelNew pane = (PopupPanelNew) panel;
						panel.move(panel.x(), panel.y(), pane.rawwidth + 8, pane.rawheight + 8);
					}
				}});
		}
	}

	/**
	 * Non-static, so its layout can read this panel's rawwidth and rawheight.
	 */
	protected class GridContext extends Context {
		public GridContext(Panel panel, Context parent) {
			super(panel, parent, new Layout() {
				@Override
				public void move(Context context, Sprite frame) {
					frame.move(4, 4, rawwidth, rawheight);
				}});
		}
	}

}
