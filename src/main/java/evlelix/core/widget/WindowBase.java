package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

public abstract class WindowBase extends Panel {

	private static final int MAXDIALOGS = 32;

	protected Sprite[] dialog = new Sprite[MAXDIALOGS];

	protected Control[] focused = new Control[MAXDIALOGS];

	protected Control barCodeHandler;

	protected ArrayList<Control> focusable = null;

	protected int dialogs = 1;

	public WindowBase(Form form) {
		super(new Context(form));
		dialog[0] = this;
	}

	@Override
	protected void add(Sprite sprite) {
		super.add(sprite);
		focusable = null;
	}

	public Context child() {
		return new Context(this, context(), new ClientLayout());
	}
	
	public Context dialog() {
		return new Context(this, context(), new NullLayout());
	}

	/** Creates a new contex for subwindow */
	public Context center(final int width, final int height) {

		return new Context(this, context(), new Layout() {
			@Override
			public void move(Context context, Sprite target) {
				target
						.move((WindowBase.this.width() - width) / 2,
								(WindowBase.this.height() - height) / 2, width,
								height);
			}
		});
	}

	/** Creates a new contex for subwindow */
	public Context center() {

		return new Context(this, context(), new Layout() {
			@Override
			public void move(Context context, Sprite target) {
				target.move((WindowBase.this.width() - target.width()) / 2,
						(WindowBase.this.height() - target.height()) / 2);
			}
		});
	}

	/** Display the bubble of all the windows */
	@Override
	protected void foreground(Sprite caller, Canvas g, int bx, int by,
			int width, int height) {

		for (int i = 0; i < dialogs; i++) {
			if (dialog[i] == caller)
				break;
			Box b = dialog[i].bubble();
			if (b != null)
				b.draw(g, bx, by, width, height);
		}
		if (foreground != null) {
			g.origin(-bx, -by);
			foreground.draw(g, bx, by, width, height);

		}
	}

	/** Raise the specified window if caller */
	@Override
	protected boolean grabBubble(Sprite caller) {

		int i;
		for (i = 0; i < dialogs && dialog[i] != caller; i++)
			;

		if (i >= dialogs) {
			// Caller is unknown close mechanism
			if (dialogs > 1 && !dialog[dialogs - 1].modal) {
				close(dialog[1]);
				return true;
			}
			return false;
		}

		if (i < dialogs - 1 && !dialog[dialogs - 1].modal) {
			close(dialog[i + 1]);
			return true;
		}

		return false;

	}

	/** Bring to front if caller and not top the specified window */
	protected boolean clickBubbleTop(Sprite caller, Vector position, Sprite.Click click) {

		int i;
		for (i = 0; i < dialogs && dialog[i] != caller; i++)
			;

		if (i >= dialogs) {
			// Caller is unknown close mechanism
			if (dialogs > 1 && !dialog[dialogs - 1].modal) {
				close(dialog[1]);
				return true;
			}
			return false;
		}

		if (i < dialogs - 1 && !dialog[dialogs - 1].modal) {
			close(dialog[i + 1]);
			return true;
		}

		return false;
	}

	/** Create a new dilaog if not already opened */
	public void open(Sprite window) {

		boolean closeAll = false;
		int count = dialogs;
		for (int i = 0; i < count; i++) {
			if (closeAll) {
				dialog[i].visible(false);
				focused[i] = null;
			} else if (dialog[i] == window) {
				focused[i] = null;
				closeAll = true;
				dialogs = i + 1;
			}
		}

		if (!closeAll && dialogs < MAXDIALOGS) {
			dialog[dialogs] = window;
			focused[dialogs] = null;
			++dialogs;
			// If the window is a control, ensure to be at the first z-order
			if(window instanceof Control ){
			    Control control=(Control) window;
			    control.front();
			}
			window.visible(true);
		}

		findFocus();

	}

	/** Close the specified dilaog and all top ones if any */
	public void close(Sprite window) {
		context.form().close(window);
		for (int i = 1; i < dialogs; i++) {
			if (dialog[i] == window) {
				// Close all neighbord windows
				for (int j = i+1; j < dialogs; j++) {
					dialog[j].visible(false);
					focused[j] = null;
				}
				dialog[i].visible(false);
				dialogs = i;

				buildFocusList();
				if (focused[dialogs - 1] != null) {
					focus(focused[dialogs - 1]);
				}

			}
		}
	}

	abstract protected void focusControl(Control c);

	/** Find the first focusable control and focus it */
	protected void findFocus() {
		buildFocusList();
		if (focusable.size() > 0) {
			focusControl(focusable.get(0));
			invalidate();
		}
	}

	/** Build the ordered list of focusable components */
	protected void buildFocusList() {
		if (focusable == null) {
			focusable = new ArrayList<Control>();
		} else {
			focusable.clear();
		}
		barCodeHandler = null;
		dialog[dialogs - 1].focusable(focusable);
	}

	/** Focus the component */
	public void focus(Control c) {
		if (c == null || !c.focusable() ) return;

		if (focusable == null)
			buildFocusList();
		for (int i = focusable.size() - 1; i >= 0; i--) {
			if (focusable.get(i) == c) {
				focusControl(c);
				invalidate();
				return;
			}
		}
	}

	/** Pass the escape to the open dialogs, top first, then to the children */
	@Override
	protected boolean escapeWalk() {
		synchronized (locker()) {
			for (int i = dialogs - 1; i > 0; i--)
				if (dialog[i].escapeWalk())
					return true;
			for (Sprite child : this.child)
			    if (child.escapeWalk()) return true;
			return false;
		}
	}

    @Override
    public boolean escape() {
        return escapeWalk();
    }

}
