/*
 * Shows the parts of the drawer's current plan as tabs that flow into rows to the right of a block
 * of square buttons. measure gets each part's label widths and arange lays the parts out in rows,
 * switching to the short tab labels when full names need more than MAX_ROWS rows. normalize then
 * sets the scroll offset so that the active part's row is visible. Clicks select a part or open
 * the caption popup, grab/drag/drop reorder parts, and roll and the up/down buttons scroll. The
 * owner gets the height from size(width), and draw lays the parts out itself while rows is still
 * -1.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.io.FileOutputStream;

public class MultiDrawPanel extends Panel 
{
	/**
	 * At most this many rows are visible at once; offset is the index of the top visible row.
	 */
	static final int MAX_ROWS = 3;
	
	protected Drawer drawer;

	/**
	 * rows stays -1 until the first layout, which tells draw to measure before painting.
	 */
	protected int rows, offset;

	protected int size;
	
	/**
	 * Counts the buttons created in the constructor; arange multiplies it by size to get the left
	 * indent of every tab row.
	 */
	protected int buttons;
	protected int highlight;
	/**
	 * Index of the part being dragged, or -1 when none.
	 */
	protected int grabbed;
	
	/**
	 * True when the layout uses full names (part.width), false when it uses short tabs (part.cut).
	 */
	protected boolean big;
	
	protected MultiDrawCaptionPanel captionPopup;
	
	/**
	 * Top-left of the dragged label, moved by drag() and painted last by draw().
	 */
	protected Sprite.Vector dragging;
	
	protected Button up;
	protected Button down;
	
	public MultiDrawPanel(Sprite.Context context, final Drawer drawer) 
	{
		super(context);
		
		highlight = drawer.sport().integer("highlight_background");
		
		this.drawer = drawer;
		
		captionPopup = new MultiDrawCaptionPanel(context, this);
		
		buttons = 0;
		
		grabbed = -1;
		size = inch(0.3);
		rows = -1;
		offset = 0;
		
		big = true;
		
		dragging = new Sprite.Vector();
		
		new Button(new Sprite.Context(this, context, new ButtonLayout(buttons++, 0)),
							new Button.Single(Box.icon("image/3_point_stand.png"))) {

			@Override
			public void action() {
				
				Plan plan = drawer.plan.plan();				
				captionPopup.open(plan.part(plan.part()), plan.parts() > 1);
			}
		};
				
		new Button(new Sprite.Context(this, context, new ButtonLayout(buttons++, 0)),
							new Button.Single(Box.icon("image/add.png"))) {

			@Override
			public void action() {
				
				Plan plan = drawer.plan.plan();
				plan.addPart(-1);				
				MultiDrawPanel.this.measure();
				MultiDrawPanel.this.normalize();
				drawer.jumpOver();				
			}
		};

		// up and down sit in the column of the last button (buttons-1), in rows 1 and 2 below it,
		// and stay hidden until arange finds more than MAX_ROWS rows.
		up = new Button(new Sprite.Context(this, context, new ButtonLayout(buttons-1, 1)),
								new Button.Single(Box.icon("image/up.png"))) {

			@Override
			public void action() {
				
				if(offset > 0) {
					
					offset--;
					invalidate();
				}
			}
		};

		down = new Button(new Sprite.Context(this, context, new ButtonLayout(buttons-1, 2)),
				new Button.Single(Box.icon("image/down.png"))) {

			@Override
			public void action() {
				
				// offset stays within 0..rows-MAX_ROWS; with 5 rows it stops at 2.
				if(offset < rows - MAX_ROWS) {
					
					offset++;
					invalidate();
				}
			}
		};
		
		up.visible(false);
		down.visible(false);

	}
	
	public Plan plan()
	{
		return drawer.plan.plan();
	}
	
	public int size(int width)
	{
		// With no plan the height is one row; otherwise it is the visible rows times size plus 2
		// for the border lines, e.g. 5 rows give 3*size+2.
		if(drawer.plan == null) return size + 2;
		measure(width);
		normalize();
		return (rows < MAX_ROWS ? rows : MAX_ROWS) * size + 2;
	}

	public void saveActiveDraw()
	{
		try {
		
			Plan plan = drawer.plan.plan();							
			String name = plan.part(plan.part()).name;
			String extension = plan.sport().string("drawing_extension");
			
			String filename = Utility.save(context(), Environment.caption("drawer_bp_save_dialog").value(), name + extension);
			
			if(filename != null) {
				
				// Appends the extension unless the lowercased last five characters already equal
				// it.
				if(filename.length() <= 5 || !filename.substring(filename.length() - 5, filename.length()).toLowerCase().equals(extension)) {
					
					filename += extension;
				}
				
				// A failure in the dialog, the write or the close reaches the catch, which reports
				// an access error through the drawer.
				FileOutputStream fos = new FileOutputStream(filename);
				
				plan.save(fos, false);
				
				fos.close();
			}					
		
		} catch(Exception e) { drawer.message(MSSDFormat.errors(MSSDFormat.ERROR_ACCESS)); }
	}

	protected void measure()
	{
		measure(width());
	}
	
	protected void measure(int width)
	{
		// A throwaway 2x2 bitmap only supplies a canvas with the skin font for text metrics, and
		// it is dropped afterwards.
		Bitmap bmp = new Bitmap(2, 2);
		Canvas canvas = bmp.canvas();
		canvas.font(context.skin().font());
		measure(canvas, width);
		canvas.drop();
	}
	
	protected void measure(Canvas canvas, int width)
	{
		Plan plan = drawer.plan.plan();
		int parts = plan.parts();
		
		// draw starts text at left + 2*descent, so 4*descent gives the same margin on both sides,
		// plus 2 pixels.
		int descent = 2 + 4*canvas.descent();
		
		for(int i = 0; i < parts; i++) {
			
			PlanPart part = plan.part(i);
			
			part.width = canvas.width(part.name) + descent;
			part.cut = canvas.width(part.tab) + descent;
		}
		
		// Tries full names first and redoes the layout with short tabs if more than MAX_ROWS rows
		// result; short tabs can still overflow, and then the rows scroll.
		arange(width, true);
		
		if(rows > MAX_ROWS) arange(width, false);
	}
	
	protected void normalize()
	{
		Plan plan = drawer.plan.plan();
		PlanPart part = plan.part(plan.part());
		
		// If the active part is off screen, its row becomes the top row.
		if(part != null && (part.row < offset || part.row >= offset + MAX_ROWS)) {
			
			offset = part.row;
		}

		// Clamps so no empty rows show below: with 5 rows and the active part in row 4, offset 4
		// becomes 2.
		if(rows > MAX_ROWS && offset > rows - MAX_ROWS) offset = rows - MAX_ROWS;
		if(offset < 0) offset = 0;		
	}
	
	private void arange(int width, boolean big)
	{		
		Plan plan = drawer.plan.plan();
		int parts = plan.parts();
		int indent = buttons*size;
		int current = indent;
		boolean first = true;
		rows = 0;
		
		this.big = big;
		
		// Leaves room for the two border lines that draw paints on the right.
		width -= 2;
		
		for(int i = 0; i < parts; i++) {
			
			PlanPart part = plan.part(i);
			
			int width1 = big ? part.width : part.cut;
			
			if(current + width1 > width) {
				
				// A part too wide even at the start of a row is cut to the remaining width instead
				// of wrapping, so each row holds at least one part.
				if(first) {
					
					width1 = width - current;
				}
				else {
				
					rows++;					
					current = indent;
					first = true;
				}
			}
			
			part.first = first;
			part.row = rows;
			part.left = current;
			current += width1;
			part.right = current;
			first = false;
		}

		// Turns the last row index into a count, so zero parts still give one row.
		rows++;
		
		up.visible(rows > MAX_ROWS);
		down.visible(rows > MAX_ROWS);
	}
	
	private int hit(Sprite.Vector pos)
	{
		Plan plan = drawer.plan.plan();
		// Only the visible rows are hit-testable. The search runs from the last part down, and the
		// strict comparisons mean a point on a boundary hits nothing.
		int row = (int)(pos.y / size);
		
		if(row < 0 || row >= MAX_ROWS) return -1;
		
		row += offset;
		
		for(int i = plan.parts()-1; i >= 0; i--) {
			
			PlanPart part = plan.part(i);
			
			if(part.row == row && part.left < pos.x && pos.x < part.right) {
				
				return i;
			}
		}
		
		return -1;
	}
	
	public boolean click(Sprite.Vector pos, Click click)
	{
		int hit = hit(pos);
		
		grabbed = -1;
		
		if(hit >= 0) {
			
			Plan plan = drawer.plan.plan();
			
			if(click == Click.SINGLE) {

				// After the active part changes, the layout is redone and normalize keeps the
				// newly active row in view.
				plan.jumpPart(hit);
				drawer.refresh();
				measure();
				normalize();
				drawer.jumpOver();				
			}			
			
			if(click == Click.DOUBLE) {
				
				PlanPart part = plan.part(plan.part());				
				captionPopup.open(part, plan.parts() > 1);
			}
		}
		
		return true;
	}

	public void grab(Sprite.Vector pos)
	{
		grabbed = hit(pos);
		
		if(grabbed >= 0) {
			
			Plan plan = drawer.plan.plan();
			PlanPart part = plan.part(grabbed);
			
			dragging = new Vector(part.left, part.row*size);
			
			invalidate();
		}
		else {
			
			grabbed = -1;
		}
	}

	public void drag(Sprite.Vector dir)
	{
		if(grabbed >= 0) {
			
			dragging.x += dir.x;
			dragging.y += dir.y;
			
			invalidate();
		}
	}
	
	public void drop(Sprite.Vector pos)
	{
		if(grabbed >= 0) {
			
			int hit = hit(pos);
			
			if(hit >= 0) {
				
				// Dropping onto another part moves it there and redoes the layout; dropping onto
				// itself or onto empty space only ends the drag.
				if(grabbed != hit) {
					
					drawer.plan.plan().move(grabbed, hit);
					measure();
					normalize();
				}
			}
			
			grabbed = -1;
			
			invalidate();
		}
	}

	public void release(Sprite.Vector pos)
	{
		if(grabbed >= 0) {			
			
			grabbed = -1;
			
			invalidate();
		}
	}

	public void roll(Sprite.Vector pos, int turn)
	{
		if(turn < 0) {
			
			if(offset > 0) {
				
				offset--;
				invalidate();
			}
		}
		else {
			
			if(offset < rows - MAX_ROWS) {
				
				offset++;
				invalidate();
			}
		}
	}

	public void refresh()
	{
		// The owner is asked to relayout only when the row count changes, because size(width)
		// depends on rows.
		int rows = this.rows;
		
		measure();
		normalize();
		
		if(rows != this.rows) context.owner().arange();
		
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas, int width, int height) 
	{	
		Skin skin = context.skin();
		canvas.font(skin.font());
		
		if(rows < 0) measure(canvas, width);
		
		Plan plan = drawer.plan.plan();
		
		int parts = plan.parts();
		
		int descent = 2*canvas.descent();
		
		// Baseline that centres the text vertically in a row of height size.
		int pos = (size + canvas.ascent() - canvas.descent()) / 2;		
		
		int active = plan.part();
		
		// Two-pixel border on the bottom and right, which accounts for the +2 in size() and the
		// width -= 2 in arange.
		canvas.color(skin.frame());
		canvas.line(0, height-1, width, height-1);
		canvas.line(width-1, 0, width-1, height-2);		
		canvas.color(skin.shading());
		canvas.line(0, height-2, width, height-2);
		canvas.line(width-2, 0, width-2, height-3);
		
		for(int i = 0; i < parts; i++) {
			
			PlanPart part = plan.part(i);
			
			int row = part.row - offset;
			
			if(row < 0 || row >= MAX_ROWS) continue;
			
			int top = row*size;
			int bottom = top + size - 1;
			
			if(i == active) {
				
				canvas.solid(highlight);				
				canvas.box(part.left + 1, top, part.right - part.left - 2, size);
			}
			
			// The grabbed label is left out of its slot and drawn after the loop at dragging, so
			// it paints over the other tabs.
			if(grabbed != i) {
				
				canvas.color(skin.foreground());				
				canvas.text(big ? part.name : part.tab, part.left + descent, top + pos);
			}
			
			// Parts that do not start a row get a two-line separator at their left edge.
			if(!part.first) {
				
				canvas.color(skin.frame());				
				canvas.line(part.left - 1, top, part.left - 1, bottom);
				canvas.color(skin.shading());				
				canvas.line(part.left, top, part.left, bottom);				
			}
		}
		
		if(grabbed >= 0) {
			
			PlanPart part = plan.part(grabbed);
			
			canvas.color(skin.foreground());
			canvas.text(big ? part.name : part.tab, dragging.x + descent, dragging.y + pos);
		}
	}
	
	/**
	 * Places a button in a square cell of side size at the given column and row, so button cells
	 * follow size.
	 */
	protected class ButtonLayout extends Sprite.Layout
	{
		int row, column;
		
		public ButtonLayout(int column, int row)
		{
			this.row = row;
			this.column = column;
		}
		
		public void move(Context context, Sprite sprite) {
			
			sprite.move(size * column, size * row, size, size);
		}	
		
	}

}
