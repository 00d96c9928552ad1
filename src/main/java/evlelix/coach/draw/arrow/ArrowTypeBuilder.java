/*
 * Popup grid for composing an arrow type from parts. Each part button overwrites one byte of the
 * working type (line, begin knob or end knob), calls set and updates the preview button. Clicking
 * the preview hands the type to set again and closes the popup. open loads a starting type and
 * refreshes the preview. An extra column and line-style button appear when extended() is true.
 */
package evlelix.coach.draw.arrow;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

public abstract class ArrowTypeBuilder extends Grid {
	private static double ICONSIZE = 0.4;
	private static int space = 2;

	protected int type;
	protected Button apply;

	public ArrowTypeBuilder(Sprite sprite) {
		// The width holds seven or six icon columns plus three spacing gaps; the height holds
		// three icon rows plus four gaps. For example, with 0.4 inch icons and no extension the
		// width is inch(2.4)+6.
		super(new PopupContext(sprite, inch(ICONSIZE*(extended()?7:6))+3*space, inch(ICONSIZE*3)+4*space).
					domain("popup"),
				array(space, -3, space, -1, -1, -1, -1, extended()?-1:0, 0, space),
				array(space, -1, space, -1, 0, 0, space, -1, space));
		visible(false);
		type = 0;

		apply = new Button(grid(1,1,1,7), new Button.Single(new ArrowIcon(0))) {
			public void action() {
				ArrowTypeBuilder.this.set(ArrowTypeBuilder.this.type);
				ArrowTypeBuilder.this.close();
			} };

		// Row 1 holds begin-knob choices (index 1), row 3 line styles (index 0) and row 7 end-knob
		// choices (index 2). The second argument is the part code.
		new ArrowPartButton(cell(3,1), 0, 1);
		new ArrowPartButton(cell(4,1), 1, 1);
		new ArrowPartButton(cell(5,1), 5, 1);
		new ArrowPartButton(cell(6,1), 4, 1);

		new ArrowPartButton(cell(3,3), 0, 0);
		new ArrowPartButton(cell(4,3), 1, 0);
		new ArrowPartButton(cell(5,3), 2, 0);
		new ArrowPartButton(cell(6,3), 3, 0);
		if (extended()) new ArrowPartButton(cell(7,3), 7, 0);

		new ArrowPartButton(cell(3,7), 0, 2);
		new ArrowPartButton(cell(4,7), 2, 2);
		new ArrowPartButton(cell(5,7), 3, 2);
		new ArrowPartButton(cell(6,7), 6, 2);
	}

	public static boolean extended() {
		return Sport.instance().match(2);
	}

	public void draw(Canvas canvas, int width, int height) {
		Skin skin = context.skin();
		canvas.color(skin.frame());
		canvas.box(0,0,width,height);
		int shading = skin.shading();
		if (shading != -1) {
			canvas.color(shading);
			canvas.box(1,1,width-2,height-2);
		}
	}


	private void set(int value, int mask) {
		// Clears the bits under mask and takes the same bits from value. For example, type
		// 0x020301 with value 0x0500 and mask 0xFF00 gives 0x020501.
		type = (type & ~mask) | (value & mask);
		set(type);
		apply.icon(new ArrowIcon(type));
	}

	public abstract void set(int type);
	protected void refresh() {
		apply.icon(new ArrowIcon(type));
	}

	public void close() {
		window().close(this);
	}

	public void open(Sprite containing, int t) {
		type = t;
		context.move(this, containing);
		window().open(this);
		refresh();
	}

	public void open(int t) {
		type = t;
		context.move(this);
		window().open(this);
		refresh();
	}

	/**
	 * Escape closes the popup and reports the key as handled.
	 */
	public boolean escape() {
		close();
		return true;
	}

	public class ArrowPartButton extends Button {
		int type;
		int mask;

		public ArrowPartButton(Sprite.Context context, int type, int index) {
			super(context, new Button.Single(new ArrowIcon(type, index)));
			// For example, code 5 with index 1 gives type 0x0500 and mask 0xFF00, so a click
			// replaces only the begin-knob byte.
			this.type = (type<<(index*8));
			mask = 255<<(index*8);
		}
		public void action() {
			ArrowTypeBuilder.this.set(type, mask);
		}
	}

}
