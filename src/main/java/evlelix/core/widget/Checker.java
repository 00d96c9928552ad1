package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.widget.skin.Box;

/**
 * Checker is basically an Input with decorated Editor that displays "mark" icon.
 */
public class Checker extends Input
{

	/**
	 * Boxes to be attached to the checker.
	 */
	static public final String ICON_TRUE = "checker-true";
	static public final String ICON_FALSE = "checker-false";
	static public final String ICON_EMPTY = "checker-empty";

	/**
	 * Value of the checker.
	 */
	static public enum Value
	{
		TRUE, FALSE, EMPTY
	}

	/**
	 * Checker editor. In compare w/ regular Editor it also handles an icon.
	 */
	public static abstract class Editor extends Lining
	{
		/**
		 * Icons of the checker.
		 */
		protected Box yes;
		protected Box no;
		protected Box empty;

		/**
		 * Position of icons and value itself.
		 */
		protected int x, y, width, height;

		/**
		 * State of the caret.
		 */
		protected boolean caretVisible;

		/**
		 * Display-specific attributes.
		 */
		protected Font font;
		protected int foreground;
		protected int active;

		/**
		 * Checker value.
		 */
		protected Value value;

		/**
		 * Caption.
		 */
		protected Caption caption;

		/**
		 * Value observer.
		 */
		protected Observer observer;

		/**
		 * Create editor.
		 * @param context Context to be attached.
		 * @param caption Caption to be used.
		 */
		public Editor(Context context, String caption)
		{
			this(context, new Caption(caption), null);
		}

		/**
		 * Create editor.
		 * @param context Context to be attached.
		 * @param caption Caption to be used.
		 */
		public Editor(Context context, Caption caption)
		{
			this(context, caption, null);
		}

		/**
		 * Create editor.
		 * @param context Context to be attached.
		 * @param caption Caption to be used.
		 * @param observer Value observer.
		 */
		public Editor(Context context, String caption, Observer observer)
		{
			this(context, new Caption(caption), observer);
		}

		/**
		 * Create editor.
		 * @param context Context to be attached.
		 * @param caption Caption to be used.
		 * @param observer Value observer.
		 */
		public Editor(Context context, Caption caption, Observer observer)
		{
			super();

			this.caption = caption;
			this.observer = observer;
			this.caretVisible = false;
			// A new editor starts EMPTY. Clicks and space only move between TRUE and FALSE, so
			// EMPTY comes back only through load or value.
			this.value = Value.EMPTY;
		}

		/**
		 * Change caption text.
		 * @param caption New caption to be set.
		 */
		public void caption(String caption)
		{
			caption(new Caption(caption));
		}

		/**
		 * Change caption.
		 * @param caption Caption attribute to be set.
		 */
		public void caption(Caption caption)
		{
			this.caption = caption;
		}

		/**
		 * Update caches.
		 * @return Returns null box to disable border.
		 */
		@Override public Box update(Context context)
		{
			// draw reads these cached fields and dereferences font, so update must run before the
			// first draw.
			this.font = context.skin().font();
			this.foreground = context.skin().foreground();
			this.active = context.skin().active().background();
			this.yes = Box.build(ICON_TRUE, context.skin().button(), Box.empty());
			this.no = Box.build(ICON_FALSE, context.skin().button(), Box.empty());
			this.empty = Box.build(ICON_EMPTY, context.skin().button(), Box.empty());
			// Returns null so no border box is drawn around the checker.
			return null;
		}

		/**
		 * Instruct to focus self.
		 */
		@Override public void focus()
		{}

		/**
		 * Load new value of the editor.
		 * @param value Value to be set.
		 */
		public void load(Value value)
		{
			this.value = value;
			// Stores and repaints without notifying the observer. value() adds the read-only check
			// and the notification.
			this.owner().invalidate();
		}

		/**
		 * Value to be edited.
		 * @param value Value to be edited.
		 */
		public void value(Value value)
		{
			// With no observer the editor is always writable. The observer is notified even when
			// the new value equals the old one.
			if (observer == null || !observer.readonly())
			{
				this.load(value);
				this.changed(value);
			}
		}

		/**
		 * Answer current value.
		 * @return Current value.
		 */
		public Value value()
		{
			return this.value;
		}

		/**
		 * Answer if the value is empty.
		 * @return True if empty.
		 */
		@Override public boolean empty()
		{
			// Only EMPTY counts as empty; FALSE is a real answer.
			if (this.value == Value.EMPTY)
				return true;
			else
				return false;
		}

		/**
		 * Answer if the value is valid.
		 * @return True if correct.
		 */
		@Override public boolean valid()
		{
			return true;
		}

		/**
		 * Instruct to open editdor.
		 */
		@Override public void open()
		{}

		/**
		 * Instruct to open editor.
		 * @param x X-position of the editor.
		 * @param y Y-position of the editor.
		 * @param width Width of the editor.
		 * @param height Height of the editor.
		 */
		@Override public void open(int x, int y, int width, int height)
		{}

		/**
		 * Move editor.
		 * @param x X-position of the editor.
		 * @param y Y-position of the editor.
		 * @param width Width of the editor.
		 * @param height Height of the editor.
		 */
		@Override public void move(int x, int y, int width, int height)
		{
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		/**
		 * Switch caret visibility.
		 * @param visible Switch.
		 */
		@Override public void caret(boolean visible)
		{
			// Repaints only when the caret state actually changes.
			if (this.caretVisible != visible)
			{
				this.caretVisible = visible;
				this.owner().invalidate();
			}
		}

		/**
		 * Switch value to the next one.
		 * @param x X-position of mouse.
		 * @param y Y-position of mouse.
		 * @param click Click descriptor.
		 */
		@Override public void click(int x, int y, Click click)
		{
			// EMPTY and FALSE both become TRUE, and TRUE becomes FALSE.
			this.value(this.value == Value.TRUE ? Value.FALSE : Value.TRUE);
		}

		/**
		 * Draw the editor.
		 * @param canvas Canvas to be attached.
		 * @param x X-position of editor.
		 * @param y Y-position of editor.
		 * @param width Width of the editor.
		 * @param height Height of the editor.
		 */
		@Override public void draw(Canvas canvas, int x, int y, int width, int height)
		{
			// The icon side is 1.5 times the font size, capped at the row height, and the gap is a
			// tenth of the font size. Font size 12 and height 24 give size 18 and gap 1, with the
			// icon at y + 3 and the text starting at x + 20.
			int size = (int) (this.font.size() * 1.5);
			if (size > height) size = height;
			int gap = (int) (this.font.size() * 0.1);

			(this.value == Value.TRUE ? this.yes : this.value == Value.FALSE ? this.no : this.empty)
				.draw(canvas, x + gap, y + (height - size) / 2, size, size);

			canvas.font(this.font);
			canvas.color(this.foreground);
			// The clip keeps the caption out of the right-hand gap. clip() at the end resets it
			// and must stay after all drawing.
			canvas.clip(x, y, width - gap, height);
			// This baseline centres the text's ascent and descent within the row.
			canvas.text(this.caption.value(), x + size + 2 * gap, y + (height + canvas.ascent() - canvas.descent()) / 2);

			if (this.caretVisible)
			{
				canvas.color(this.active);
				// The underline sits one descent below the text baseline and spans from the icon's
				// left edge to the end of the caption.
				int line = y + (height + canvas.ascent() + canvas.descent()) / 2;
				canvas.line(x + gap, line, x + canvas.width(this.caption.value()) + 2 * gap + size, line);
			}

			canvas.clip();
		}

		/**
		 * Key click handling method. Enters, clears or sets the value.
		 * @param code Key code.
		 * @param shift Shift status.
		 * @param ctrl Control status.
		 * @param alt Alt status.
		 */
		@Override public void control(int code, boolean shift, boolean ctrl, boolean alt)
		{
			switch (code)
			{
				// This code delegates to enter(). The codes below set a fixed value instead of
				// toggling, and they still respect read-only.
				case 65793:
					this.enter();
					break;

				case 65794:
				case 65795:
				case 66310:
					this.value(Value.FALSE);
					break;

				case 66049:
				case 66309:
					this.value(Value.TRUE);
					break;
			}
		}

		/**
		 * Character typed handler. Space toggles the value.
		 * @param ch Character.
		 */
		@Override public void typed(char ch)
		{
			// Space toggles like a click; all other characters are ignored.
			if (ch == ' ')
				this.value(this.value == Value.TRUE ? Value.FALSE : Value.TRUE);
		}

		/**
		 * Verify read-only status.
		 * @return True if readonly.
		 */
		public boolean readonly()
		{
			return observer == null ? false : this.observer.readonly();
		}

		/**
		 * Editor was "entered" handler.
		 */
		public abstract void enter();

		/**
		 * Answer currently set observer.
		 * @return Observer or null.
		 */
		public Observer observer()
		{
			return this.observer;
		}

		/**
		 * Value changed public method.
		 * @param value New value set.
		 */
		protected void changed(Value value)
		{
			if (observer != null)
				observer.changed(value);
		}
	}

	/**
	 * Watches state of the editor.
	 */
	public static abstract class Observer
	{
		/**
		 * This gets called when the value has changed.
		 * @param value New value of the editor.
		 */
		public void changed(Value value)
		{}

		/**
		 * Attribute of read-only disabled editing.
		 * @return True if readonly.
		 */
		public boolean readonly()
		{
			return false;
		}
	}

	/**
	 * Borrowed editor.
	 */
	protected Editor editor;

	/**
	 * Enter-navigation policy.
	 */
	protected Environment.Bool nextOnEnter;

	/**
	 * Creates checker.
	 *
	 * @param context Context to be attached.
	 * @param caption Caption of the checker.
	 */
	public Checker(Context context, String caption)
	{
		this(context, new Caption(caption), null);
	}

	/**
	 * Creates checker.
	 *
	 * @param context Context to be attached.
	 * @param caption Caption of the checker.
	 */
	public Checker(Context context, Caption caption)
	{
		this(context, caption, null);
	}

	/**
	 * Creates checker w/ observer.
	 *
	 * @param context Context to be attached.
	 * @param caption Caption of the checker.
	 * @param observer Observer.
	 */
	public Checker(Context context, String caption, Observer observer)
	{
		this(context, new Caption(caption), observer);
	}

	/**
	 * Creates checker w/ observer.
	 *
	 * @param context Context to be attached.
	 * @param caption Caption of the checker.
	 * @param observer Observer.
	 */
	public Checker(Context context, Caption caption, Observer observer)
	{
		super(context);

		// The anonymous editor reports this checker as its owner, so its invalidate calls repaint
		// the checker and enter follows this checker's nextOnEnter policy.
		this.editor = new Editor(context, caption, observer)
		{
			@Override
			public Navigable owner()
			{
				return Checker.this;
			}

			@Override
			public void enter()
			{
				if (Environment.nextOnEnter(Checker.this.nextOnEnter))
					Checker.this.next();
			}
		};

		// Assigned after the editor is created; enter reads it only when it is called.
		this.nextOnEnter = Environment.Bool.DEFAULT;

		// Runs last, once editor and nextOnEnter are both set.
		this.update();
	}

	/**
	 * Answers lining to be attached and managed.
	 * @return Lining to be attached.
	 */
	@Override public Lining lining()
	{
		return this.editor;
	}

	/**
	 * Answers if the checker may be focused (activated).
	 * @return True if "focusable", false otherwise.
	 */
	@Override public boolean focusable()
	{
		// editor is still null while the Input constructor runs, so the checker counts as
		// focusable then. After that, a read-only observer makes it unfocusable.
		return this.editor == null ? true : !(this.editor.readonly());
	}

	/**
	 * Change caption text of the checker.
	 * @param caption Caption to be set.
	 */
	public void caption(String caption)
	{
		this.editor.caption(new Caption(caption));
		// The editor's caption setter does not repaint, so the checker invalidates itself.
		this.invalidate();
	}

	/**
	 * Change caption of the checker.
	 * @param caption Caption attribute to be set.
	 */
	public void caption(Caption caption)
	{
		this.editor.caption(caption);
		this.invalidate();
	}

	/**
	 * Load value without triggering observers.
	 * @param value Value to be set.
	 */
	public void load(Value value)
	{
		this.editor.load(value);
	}

	/**
	 * Set new value to the checker.
	 * @param value Value.
	 */
	public void value(Value value)
	{
		this.editor.value(value);
	}

	/**
	 * Get current value of the checker.
	 * @return Current value.
	 */
	public Value value()
	{
		return this.editor.value();
	}

	/**
	 * Set/clear mandatory flag.
	 * @param mandatory New value of the mandatory flag.
	 */
	public void mandatory(boolean mandatory)
	{
		this.editor.mandatory(mandatory);
	}

}
