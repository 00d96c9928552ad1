/*
 * A keypad that starts hidden and is laid out as a grid of four columns and five rows, created
 * under the window's dialog(): the top row is a screen strip and the four rows below hold buttons.
 * Each button is placed in one grid cell and its action calls digit. open first positions the pad,
 * either next to a given sprite or by its context alone, then shows it in the window and repaints
 * it; close takes it out of the window again.
 */
package evlelix.core.widget;

public class Numpad extends Grid {
	
	protected static int BUTTON_WIDTH = Sprite.inch(0.4);
	protected static int BUTTON_HEIGHT = Sprite.inch(0.32);
	protected static int SCREEN_HEIGHT = Sprite.inch(0.32);
	
	protected static int background;
	protected static int text;

	public Numpad(Sprite.Context context) {
		super(context.window().dialog(),
			  array(BUTTON_WIDTH, BUTTON_WIDTH, BUTTON_WIDTH, BUTTON_WIDTH),
			  array(SCREEN_HEIGHT, BUTTON_HEIGHT, BUTTON_HEIGHT, BUTTON_HEIGHT, BUTTON_HEIGHT));
		
		// The pad stays hidden until one of the open methods shows it.
		visible(false);
		background = 0x404030;
		text = 0xf0f0e0;
		background(background);
		
		// digit buttons
		for(int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Grid rows 1 to 3 hold 1-3, 4-6 and 7-9; for example row 2, col 0 gives 7, placed
				// in grid row 3.
				final int digit = row * 3 + col + 1;
				new Button(this.grid(col, row + 1, 1, 1), new Button.Single(Integer.toString(digit))) {
					@Override
					public void action() {
						Numpad.this.digit(digit);
					}
				};
			}
		}
		
		// bottom row
		new Button(this.grid(1, 4, 1, 1), new Button.Single("0")) {
			@Override
			public void action() {
				Numpad.this.digit(0);
			}
		};
		new Button(this.grid(2, 4, 1, 1), new Button.Single(".")) {
			@Override
			public void action() {
				Numpad.this.digit(0);
			}
		};
		new Button(this.grid(0, 4, 1, 1), new Button.Single("-")) {
			@Override
			public void action() {
				Numpad.this.digit(0);
			}
		};
	}
	
	private void digit(int digit) {
	}

	public void close() {
		window().close(this);
	}
	
	public void open(Sprite sprite) {
		context.move(this, sprite);
		window().open(this);
		// Repaint after opening so the pad is drawn at the position context.move just gave it.
		invalidate();
	}
	
	public void open() {
		context.move(this);
		window().open(this);
		invalidate();
	}

}
