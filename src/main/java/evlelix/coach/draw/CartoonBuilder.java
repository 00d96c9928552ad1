/*
 * Arranges all of the drawer's scenes as a numbered grid in one PNG image. The constructor builds
 * a candidate layout for every column count from 1 to the scene count, keeps those whose sheet
 * shape is acceptable, sorts them best first and passes them to the shared LayoutSelector, which
 * offers up to four as icons. Picking one calls save: it asks for a path, allocates the sheet,
 * lets the subclass's build feed scenes into the layout's slide method, drops the canvas and
 * writes the bytes from the subclass's png. The selector must have been constructed beforehand,
 * because open does nothing without an instance.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.DragableDialog;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.util.Rectangle;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class CartoonBuilder {
	
	protected static final double ITEM = 0.42;
	
	protected Drawer drawer;
	
	protected static int[] MATRIX = {
		4, -8, 4, -8, 4
	};
	

	public CartoonBuilder(Drawer drawer, int width, int height) {
		// With a width or height of 1 or less, construction ends before any layout is made or the
		// dialog is shown.
		if(width <= 1 || height <= 1) return;
		this.drawer = drawer;

		ArrayList<CartoonLayout> list = new ArrayList<CartoonLayout>();
		int frames = drawer.scenes();
		CartoonLayout alternate = null;
		// Aspect of a single scene, height over width; each layout sizes its frames to this ratio.
		double rate = (double)height/(double)width;
		for(int columns=1; columns<=frames; columns++) {
			CartoonLayout layout = new CartoonLayout(frames, columns, rate);
			// Kept so there is still one choice when every layout fails valid().
			if(columns == 1) alternate = layout; // fallback option
			if(layout.valid()) list.add(layout);
		}
		
		// if nothing passed the filter, fall back to the single-column layout
		if(list.size() == 0 && alternate != null) list.add(alternate);
		
		// Sorts by descending order, so the highest-scoring layout lands on the first selector
		// item.
		Collections.sort(list, new Comparator<CartoonLayout>() {
			@Override
			public int compare(CartoonLayout a, CartoonLayout b) {
				return (a.order == b.order) ? 0 : (a.order > b.order) ? -1 : 1;
			}});		
		
		LayoutSelector.open(this, list);
	}
	
	protected void save(CartoonLayout layout) {
		String filename = drawer.name();
		if(filename.length() == 0) filename = "ZenleTix";
		String path = Utility.save(drawer.context(), Environment.caption("drawer_bp_save_photo_dialog").value(), filename + ".png");
		if(path != null) {
			// prepare must come before build, because slide ignores frames while no canvas exists;
			// done releases the canvas afterwards.
			layout.prepare();
			build(layout);
			layout.done();
			int w = path.length();
			// Case-insensitive suffix test: "a.PNG" is kept and "play" becomes "play.png".
			boolean ok = w >= 4 && path.substring(w - 4, w).toLowerCase().equals(".png");
			if(!ok) path += ".png";
			try {
				FileOutputStream stream = new FileOutputStream(path);
				stream.write(png(layout.bitmap));
				stream.close();
				Utility.open(path);
			}
			catch (Exception e) {
				// Any failure while writing or opening the file shows the access error.
				drawer.message(MSSDFormat.errors(MSSDFormat.ERROR_ACCESS));
			}
		}
	}

	public static class LayoutSelector extends DragableDialog {
		static LayoutSelector instance;
		CartoonBuilder builder;
		ArrayList<LayoutItem> items = new ArrayList<LayoutItem>();
		
		public LayoutSelector(Window window) {
			super(window.context(), MATRIX, MATRIX, "drawer_bp_save_photo_dialog", Box.icon("image/multi_pic_2.png", 0.0, ITEM));
			int index = 0;
			for(int y=0; y<2; y++) {
				for(int x=0; x<2; x++) {
					// Four items in a 2x2 grid at cells (1,1), (3,1), (1,3) and (3,3), indexed 0
					// to 3 row by row.
					items.add(new LayoutItem(cell(x*2+1, y*2+1), this, index++));
				}
			}
			instance = this;
		}
		
		protected static void open(CartoonBuilder builder, ArrayList<CartoonLayout>list) {
			if (instance == null) return;
			
			instance.builder = builder;
			// Each item takes the layout at its own index; with fewer than four layouts the
			// remaining items are blanked and disabled.
			for(LayoutItem item : instance.items) item.set(list);
			
			instance.window().open(instance);
		}

		protected void close(CartoonLayout layout) {
			close();
			builder.save(layout);
		}
	}


	@SuppressWarnings("serial")
	protected static class LayoutItem extends Button {
		LayoutSelector selector;
		CartoonLayout layout;
		int index;
		int color;
		
		public LayoutItem(Sprite.Context context, LayoutSelector selector, int index) {
			super(context, new Button.Mosaic(5));
			this.index = index;
			this.selector= selector;
			this.color = context.skin().foreground();
		}
		
		public void set(ArrayList<CartoonLayout> list) {
			// A disabled item leaves layout null, so only enabled items reach selector.close with
			// a layout.
			if(index < list.size()) {
				layout = list.get(index);
				icon(layout.icon(color));
				enabled(true);
			}
			else {
				layout = null;
				icon(Box.empty());
				enabled(false);
			}
		}
		
		public void action() {
			selector.close(layout);
		}
	}
	
	public abstract void build(CartoonLayout layout);
	public abstract byte[] png(Bitmap bitmap);
	
	public class CartoonLayout extends SlideAssembler {
		Bitmap bitmap;
		Canvas canvas;
		int frames;
		int columns;
		int rows;
		int framewidth;
		int frameheight;
		int space;
		int inserts = 0;
		int resultwidth;
		int resultheight;
		double width;
		double height;
		double rate;
		boolean fullcover;
		double order;

		public CartoonLayout(int frames, int columns, double rate) {
			this.frames = frames;
			this.columns = columns;
			// Ceiling division, for example 5 frames in 2 columns gives 3 rows.
			this.rows = (frames + columns - 1) / columns;
			this.space = 18;
			// Frames share a 3600-pixel square with an 18-pixel gap around and between them; 2
			// columns give (3600 - 36 - 18) / 2 = 1773.
			this.framewidth = (3600 - space * columns - space) / columns;
			this.frameheight = (3600 - space * rows - space) / rows;
			
			// Shrinks the longer side to keep the scene ratio. For 2 frames in 2 columns at rate
			// 0.5, the height starts at 3564, and 1773 * 0.5 = 886.5 fits, so frameheight becomes
			// 887.
			if(framewidth * rate <= frameheight) frameheight = (int)Math.round(framewidth * rate);
			else framewidth = (int)Math.round(frameheight / rate);

			resultwidth = columns * (framewidth + space) + space;
			resultheight = rows * (frameheight + space) + space;
			// From here rate is the whole sheet's height over width; in the example that is 923 /
			// 3600, about 0.256.
			this.rate = (double)resultheight / (double)resultwidth;
			fullcover = columns * rows == frames;
			double rw = resultwidth;
			double rh = resultheight;
			double fw = framewidth;
			double fh = frameheight;
			
			// The longer side is divided by 1.414, then the larger side r normalises the frame
			// area; the factor 2 * frames - cells lowers the score when cells are left empty, for
			// example 5 frames in 6 cells gives 4.
			if(this.rate < 1) rw /= 1.414;
			else rh /= 1.414;
			
			double r = (rw > rh) ? rw : rh;
			
			order = (fw / r) * (fh / r) * (2 * frames - columns * rows);
		}
		
		public int size() {
			return framewidth > frameheight ? framewidth : frameheight;
		}
		
		protected boolean valid() {
			// A single frame is always accepted; otherwise the sheet ratio must lie between 0.2
			// and 5.
			return frames == 1 || (rate >= 0.2 && rate <= 5);
		}

		private void prepare() {
			// Sheet is filled with white.
			bitmap = new Bitmap(resultwidth, resultheight, 0xffffff);
			canvas = bitmap.canvas();
		}

		@Override
		public void slide(Bitmap slide, String path, String caption) {
			// Slides arriving before prepare are ignored.
			if(canvas == null) return;
			
			// Placement follows the insert count row by row: with 3 columns, the fifth slide
			// (inserts 4) goes to column 1, row 1.
			int x = space + (inserts % columns) * (space + framewidth);
			int y = space + (inserts / columns) * (space + frameheight);
			inserts++;
			Rectangle screen = new Rectangle(x, y, framewidth, frameheight);
			Rectangle rect = new Rectangle(0.0, 0.0, slide.width(), slide.height());
			canvas.texture(slide, screen, rect);
			
			// The 1-based slide number is drawn in white on a red box near the frame's top-left
			// corner.
			String number = Integer.toString(inserts);
			
			canvas.font(48.0);
			int width = canvas.width(number);
			int descent = canvas.descent();
			int ascent = canvas.ascent();

			canvas.solid(0xff0000);
			canvas.box(x + descent, y + descent, (2 * descent) + width, descent + ascent);

			canvas.color(0xffffff);
			canvas.text(number, x + 2 * descent, y + ascent + descent);
		}
		
		private void done() {
			if(canvas != null) canvas.drop();
		}

		public Box icon(final int color) {
			return new Box() {
				public void draw(Canvas canvas, double w, double h, double width, double height) {
					int x = (int)w;
					int y = (int)h;
					int ww = (int)width;
					// The preview fits the sheet's shape into a square as wide as the icon,
					// centered along its shorter side.
					int hh = ww;
					if (rate < 1) {
						hh = (int)((double) ww * rate);
						y += (ww - hh) / 2;
					}
					else {
						ww = (int) ((double) hh / rate);
						x += (hh - ww) / 2;
					}
					
					int bh = hh / rows;
					int vm2 = (int)(width / 20);
					
					// The top margin is capped at half the row height so thin rows keep a visible
					// body.
					if(vm2 > bh / 2) vm2 = bh / 2;
					
					double bw = (ww - 1) / (double) columns;
					
					canvas.solid(0x40000000 | color);
					canvas.box(x, y, bw + 1, bh);
					
					// When the grid is not full, the empty trailing cells on the last row are
					// shaded.
					if(!fullcover) {
						int miss = rows * columns - frames;
						canvas.solid(0x40000000);
						canvas.box(x + (columns - miss) * bw, y + hh - bh + vm2, miss * bw, bh - vm2);
					}
	
					canvas.color(color);

					canvas.box(x, y, bw + 1, bh);
					canvas.box(x, y, ww, hh);
					
					int yy1 = y + vm2;
					int yy2 = y + hh - 1;
					for(int i=1; i<columns; i++) {
						// With one row the first divider is skipped, since the first cell's
						// outline stands there; otherwise it begins one row down, below that
						// outline.
						if(i > 1 || rows > 1) {
							int xx = x + 1 + (int)(i * bw);
							canvas.line(xx, (i == 1 ? yy1 + bh : yy1), xx, yy2);
						}
					}
					
					// Short ticks on the left edge mark row boundaries from the second boundary
					// down; the first one comes from the first cell's outline.
					int xx2 = x + (int)(width / 20);
					for(int i=2; i<rows; i++) {
						int ytab = y + i * bh;
						canvas.line(x, ytab, xx2 , ytab);
					}
				}
			};
		}
	}
}
