/*
 * Stacks collapsible groups vertically inside a board panel that scrolls within this slider.
 * Subclasses create groups through panel during build. arange then gives each group an offset
 * equal to the sum of the earlier headers plus the bodies of the visible groups, and stores the
 * total as clientheight, which the board layout uses as its height. The board draws every header,
 * and a click inside a header band toggles that group and arranges the stack again.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.CloudConnection;
import evlelix.core.draw.Part;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Slider;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;

public abstract class PropertyPanel extends Slider {
	protected Panel board;
	protected ArrayList<PanelGroup> cells; 
	protected int clientheight;
	
	public PropertyPanel(Context context, final Drawer set, PlanPanel panel, final Plan plan, CloudConnection cloud) {
		super(context);
		cells = new ArrayList<PanelGroup>();
		
		// Clamps the scroll position: if the content would end above the owner's bottom, it is
		// pulled down to end there, and then any positive offset is reset to 0. For example,
		// height 400, clientheight 600 and py -300 give -200. Content shorter than the owner
		// always sits at 0.
		board = new Panel(new Context(this, context, new Layout() {				
			@Override
			public void move(Context context, Sprite sprite) {					
				int py = sprite.y();
				int height = context.owner().height();
				if (py + clientheight < height) {
					py = height - clientheight;
				}
				if (py > 0) {
					py = 0;
				}
				
				sprite.move(0, py, context.owner().width(), clientheight);
			}			
		})) {
			@Override
			public void draw(Canvas canvas, int offset, int viewport) {		
				canvas.font(context.skin().font());
				for (PanelGroup group : cells) {
					group.header(canvas, offset);
				}
			}

			@Override
			public boolean click(Vector point, Click click) {
				for (PanelGroup group : cells) {					
					// A header band covers offset up to, but not including, offset + head. A click
					// there clears the plan's tool, flips the group's visibility, and rearranges
					// so that the offsets and clientheight follow the change.
					if (point.y >= group.offset && point.y < group.offset + group.head) {
						plan.tool(null);							
						group.visible(!group.visible());
						PropertyPanel.this.arange();
						return true;
					}
				}

				return false;
			}
		};
		
		build(set, panel, plan, cloud);		
		arange();
		
		// Once arange has set clientheight, the board is positioned through its own layout.
		board.context().move(board);
		
	}
	
	public abstract void build(Drawer set, PlanPanel panel, Plan plan, CloudConnection cloud);
	protected void key(char key) {}
	
	public void select(Part part) {
		load();
	}
	
	public abstract void load();
	
	@Override
	public void arange() {
		if (cells != null) {
			int offset =  0;
			int width = width();
			for (PanelGroup group : cells) {
				group.offset = offset;
				// The body height is size times the panel width. For example, head 20, size 0.5
				// and width 300 move the next offset by 170 for a visible group, and by only 20
				// for a hidden one.
				offset += group.head + (group.visible() ? (int)(group.size * width) : 0);
			}
			
			clientheight = offset;
		}
		
		super.arange();		
	}
	
	@Override
	public void move(int x, int y, int width, int height) {
		// Offsets are computed from the incoming width, because width() still reports the old
		// value until super.move runs. clientheight is not updated here. The null check covers
		// calls that arrive before the constructor assigns cells.
		if (cells != null) {
			int offset =  0;			
			for (PanelGroup group : cells) {
				group.offset = offset;
				offset += group.head + (group.visible() ? (int)(group.size * width) : 0);
			}
		}

		super.move(x, y, width, height);
	}
	
	protected PanelGroup panel(String label) {
		// The layout captures this group's index and reads the group's current offset from cells
		// on every move, so its body always sits just below its header at offset + head.
		int index = cells.size();
		
		PanelGroup result = new PanelGroup(new Context(board, context, new Layout() {				
			@Override
			public void move(Context context, Sprite sprite) {
				if (index < cells.size()) {					
					PanelGroup group = cells.get(index);
					int width = context.owner().width();
					sprite.move(0, group.offset + group.head, width, (int)(group.size * width));
				}
			}			
		}), label);
		
		cells.add(result);
		return result;
	}

}
