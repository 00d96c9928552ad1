/*
 * Builds a side strip of square icon buttons for a drawer and paints its right border. Three
 * grouped buttons call drawer mode actions and show as active while the drawer reports that mode,
 * and a fourth toggles manage mode. Layouts stack the buttons upward from the bottom edge.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Group;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;

public class DrawerSideMenu extends Panel {
	protected static final double BUTTON_ICON_SIZE = 0.5D;

	protected Drawer drawer;

	protected Button sheet;
	protected Button manager;

	protected ArrayList<LabelButton> management; // manager-only buttons
	protected ArrayList<LabelButton> photoedit; // selection-only buttons

	public DrawerSideMenu(Sprite.Context context, Drawer drawer) {
		super(context);
		this.drawer = drawer;

		// Buttons are stacked upwards from the bottom edge.
		int below = -1;

		management = new ArrayList<LabelButton>();
		photoedit = new ArrayList<LabelButton>();
		Group group = new Group(true);
		// Offsets are post-decremented, so the four buttons get slots -1, -2, -3 and -4, with the
		// edit button at the very bottom.
		new Button(
				new ButtonContext(below--),
				Box.icon("image/2d.png", 0.0, BUTTON_ICON_SIZE), group) {
					@Override
					public void action() {
						drawer.edit();
					}

					@Override
					public boolean active() {
						return drawer.editing();
					}
				}
				;
		new Button(
				new ButtonContext(below--),
				Box.icon("image/3d_2.png", 0.0, BUTTON_ICON_SIZE), group) {
					@Override
					public void action() {
						drawer.view3D();
					}

					@Override
					public boolean active() {
						return drawer.viewing3D();
					}
				}
				;
		
		sheet = new Button(
				new ButtonContext(below--),
				Box.icon("image/document.png", 0.0, BUTTON_ICON_SIZE), group) {
					@Override
					public void action() {
						drawer.sheet();
					}

					@Override
					public boolean active() {
						return drawer.sheetVisible();
					}
				}
				;

		// This button is kept out of the shared group, and its own context shifts it into the
		// sheet button's slot when that button is hidden.
		manager = new Button(
				new ManagerButtonContext(below--),
				Box.icon("image/doc.png", 0.0, BUTTON_ICON_SIZE)) {
					@Override
					public void action() {
						drawer.manage(!drawer.manage());
					}

					@Override
					public boolean active() {
						return drawer.manage();
					}
				}
				;
				
		// Both label button lists start hidden.
		manage(false, false);
	}

	public void manage(boolean visible, boolean editable) {
		for (LabelButton button : management)
			button.visible(visible);
		for (LabelButton button : photoedit)
			button.visible(visible & editable);
	}

	// Change button visibility based on selection state.
	public void selection() {
		// With no manager present, nothing counts as selected, so the selection-only buttons are
		// hidden.
		boolean selected = (drawer.manager == null) ? false :
				drawer.manager.selected();

		for (LabelButton button : photoedit)
			button.visible(selected);
	}

	public void sheet(boolean visible) {
		sheet.visible(visible);
	}

	@Override
	public void draw(Canvas canvas, int w, int h) {
		Skin skin = context.skin();
		
		canvas.color(skin.frame());
        canvas.line(w - 1, 0.0, w - 1, h);
        
		// A shading of -1 skips the second, inner line at w - 2.
		int shading = skin.shading();
		if (shading != -1) {
			canvas.color(shading);
	        canvas.line(w - 2, 0.0, w - 2, h);
		}
	}

	public class ButtonContext extends Sprite.Context {
		public ButtonContext(int offset) {
			super(DrawerSideMenu.this, DrawerSideMenu.this.context, layoutButtonContext(offset));
		}
	}

	private Sprite.Layout layoutButtonContext(int offset) {
		return new Sprite.Layout() {
			@Override
			public void move(Sprite.Context context, Sprite sprite) {
				// Buttons are square and four pixels narrower than the strip. With owner width 44
				// and height 400, d is 40, so offset -1 gives y 360 and -3 gives y 280. A
				// non-negative offset counts down from the top instead.
				int d = context.owner().width() - 4;
				sprite.move(0, (offset < 0) ?
						context.owner().height() + offset * d : offset * d,
						d, d);
			}
		};
	}

	public class ManagerButtonContext extends Sprite.Context {
		public ManagerButtonContext(int offset) {
			super(DrawerSideMenu.this, DrawerSideMenu.this.context, managerButtonContext(offset));
		}
	}

	// Moves down one slot when the sheet button is hidden.
	private Sprite.Layout managerButtonContext(int offset) {
		return new Sprite.Layout() {
			@Override
			public void move(Sprite.Context context, Sprite sprite) {
				int d = context.owner().width() - 4;
				// The sheet button's visibility is read on each layout pass. With offset -4 and d
				// 40 on height 400, y is 240 while the sheet shows and 280 when it is hidden.
				sprite.move(
						0, context.owner().height() + (sheet.visible() ?
								offset : offset + 1) * d,
						d, d);
			}
		};
	}
}
