package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.widget.skin.Box;

/**
 * Button class. May just hold label.
 * The Label renders caption and icon.
 */
public class Button extends Patch implements Group.Knob
{
	private Box normal;
	private Box active;
	private Box hover;

	private Label label;
	private Group group;

	private boolean pushed;
	private boolean entered;
	private boolean toggled;

	private Runnable task;
	private int textcolor;
	private int disabledcolor;
	private int activecolor;

	private Font font;

	/**
	 * Create button.
	 * @param context Context to be attached.
	 * @param label Label for the button.
	 */
	public Button(Context context, Label label)
	{
		super(context);

		this.label = label;
		this.pushed = false;
		this.toggled = false;
		this.entered = false;
		update();
	}

	/**
	 * Create button.
	 * @param context Context to be attached.
	 * @param box Box of the button (icon).
	 */
	public Button(Context context, Box box)
	{
		this(context, new Single(box));
	}

	/**
	 * Create button.
	 * @param context Context to be attached.
	 */
	public Button(Context context)
	{
		this(context, new Single(""));
	}

	/**
	 * Create button.
	 * @param context Context to be attached.
	 * @param label Label for the button.
	 * @param group Group the button will be attached to.
	 */
	public Button(Context context, Label label, Group group)
	{
		this(context, label);

		if (group != null)
		{
			this.group = group;
			group.add(this);
		}
	}

	/**
	 * Create button.
	 * @param context Context to be attached.
	 * @param box Box of the button (icon).
	 * @param group Group the button will be attached.
	 */
	public Button(Context context, Box box, Group group)
	{
		this(context, new Single(box), group);
	}

	/**
	 * Create button.
	 * @param context Context to be attached.
	 * @param group Group the button will be attached to.
	 */
	public Button(Context context, Group group)
	{
		this(context, new Single(""), group);
	}

	/**
	 * Update labels.
	 */
	@Override public void update()
	{
		super.update();

		if (label != null)
			label.update();

		font = context.skin().font();

		this.normal = Box.build("box", context.skin().button());
		this.active = Box.build("box", context.skin().active());
		this.hover = Box.build("shadow", context.skin().button());

		this.textcolor = context.skin().button().foreground();
		this.disabledcolor = context.skin().button().shading();
		if (disabledcolor == -1) disabledcolor = this.textcolor;

		this.activecolor = context.skin().active().foreground();
	}

	/**
	 * Set new caption.
	 * @param caption Caption to be set.
	 */
	public void caption(String caption)
	{
		label.caption(caption);
		invalidate();
	}

	/**
	 * Set new icon.
	 * @param icon Icon to be set.
	 */
	public void icon(Box icon)
	{
		label.icon(icon);
		invalidate();
	}

	/**
	 * Replace label.
	 * @param label New label.
	 */
	public void label(Label label)
	{
		this.label = label;
		invalidate();
	}

	/**
	 * Button click method.
	 * @param click Click descriptor.
	 */
	public void action(Click click)
	{
		action();
	}

	/**
	 * Explicitly "click" button in current state.
	 */
	public void action()
	{
		if (task != null)
			task.run();
	}

	/**
	 * Popup the button.
	 */
	public void popout()
	{
		// {here We don't call invalidate()}
	}

	/**
	 *
	 * Set task to be run on click.
	 * @param task Task to be set.
	 */
	public void task(Runnable task)
	{
		this.task = task;
	}

	/**
	 * Set active state.
	 * @param active Active state.
	 */
	@Override public void active(boolean active)
	{
		if (this.toggled != active)
		{
			this.toggled = active;
			invalidate();
		}
	}

	/**
	 * Answer active state of the button.
	 * @return Answer.
	 */
	@Override public boolean active()
	{
		return toggled;
	}

	/**
	 * Get button group this belongs to.
	 * @return Return group.
	 */
	@Override public Group group()
	{
		return group;
	}

	/**
	 * Toggle button in case if it belongs to a group.
	 * Does nothing in case of basic button.
	 * @param click Click descriptor.
	 * @return Resulting activity state.
	 */
	public boolean toggle(Click click)
	{
		return true;
	}

	/**
	 * Grab event.
	 * @param vector Mouse vector.
	 */
	@Override public void grab(Vector vector)
	{
		super.grab(vector);

		if (!pushed)
		{
			pushed = true;
			invalidate();
		}
	}

	/**
	 * Drag event.
	 * @param vector Mouse vector.
	 */
	@Override public void drag(Vector vector)
	{
		super.drag(vector);

		if (pushed)
		{
			pushed = false;
			invalidate();
		}
	}

	/**
	 * Drop event.
	 * @param vector Mouse vector.
	 */
	@Override public void drop(Vector vector)
	{
		super.drop(vector);

		if (pushed)
		{
			pushed = false;
			invalidate();
		}
	}

	/*
	*  Release event.
	*/
	@Override public void release()
	{
		if (pushed)
		{
			pushed = false;
			invalidate();
		}
	}

	/**
	 * Hover event. Triggers button to display "hover"-background (shadow).
	 * @param hover True if entered.
	 */
	public void hover(boolean hover)
	{
		this.entered = hover;
		invalidate();
	}

	/**
	 * Click event.
	 * @param vector Mouse vector.
	 * @param click Click descriptor.
	 * @return Flag indicating if the event completed.
	 */
	@Override public boolean click(Vector vector, Click click)
	{
		this.pushed = false;

		if (enabled() && vector.x >= 0 && vector.x < width() && vector.y >= 0 && vector.y < height())
		{
			if (group != null && toggle(click))
			{
				if (group.click(this))
					action(click);
				else
				{
					popout();
					invalidate();
				}
			}
			else
			{
				action(click);
				invalidate();
			}
		}
		else
			invalidate();

		return true;
	}

	/**
	 * Draw the button.
	 * @param canvas Canvas attached.
	 * @param width Target width of the button.
	 * @param height Target height of the button.
	 */
	@Override public void draw(Canvas canvas, int width, int height)
	{
		if (normal != null)
			if (enabled())
				if (!pushed && !active())
				{
					normal.draw(canvas, 0, 0, width, height);

					if (entered)
						hover.draw(canvas, 0, 0, width, height);

					label.draw(canvas, width, height, textcolor, font, true);
				}
				else
				{
					active.draw(canvas, 0, 0, width, height);
					label.draw(canvas, width, height, activecolor, font, true);
				}
			else
			{
				normal.draw(canvas, 0, 0, width, height);
				label.draw(canvas, width, height, disabledcolor, font, false);
			}
	}

	/**
	 * Grayable box.
	 */
	protected static abstract class Grayable extends Box
	{
		protected boolean active;
		protected int color;
	}

	/**
	 * Label is used to render common caption and icon.
	 */
	public static abstract class Label
	{
		/**
		 * Draw label.
		 * @param canvas Canvas to be attached.
		 * @param width Width to draw in.
		 * @param height Height to draw in.
		 * @param color Active color.
		 * @param font Font to be used for rendering.
		 * @param active Shows if the button is active.
		 */
		public abstract void draw(Canvas canvas, double width, double height, int color, Font font, boolean active);

		/**
		 * Update fixed properties.
		 */
		public void update()
		{}

		/**
		 * Set the caption.
		 * @param caption Caption to be set.
		 */
		public void caption(String caption)
		{}

		/**
		 * Set the icon.
		 * @param icon Icon to be set.
		 */
		public void icon(Box icon)
		{}
	}

	/**
	 * Mosaic label. Does not support caption !
	 */
	static public class Mosaic extends Label
	{
		/**
		 * Icon to be rendered.
		 */
		protected Box icon;

		/**
		 * Margin for the icon.
		 */
		protected int margin;

		/**
		 * Create label w/o any icon.
		 */
		public Mosaic()
		{
			this(null, 3);
		}

		/**
		 * Create label w/ given margin and w/o any icon.
		 * @param margin Margin of the icon.
		 */
		public Mosaic(int margin)
		{
			this(null, margin);
		}

		/**
		 * Create label w/ given icon and default margins.
		 * @param icon Icon to be set.
		 */
		public Mosaic(Box icon)
		{
			this(icon, 3);
		}

		/**
		 * Create label.
		 * @param icon Icon to be used.
		 * @param margin Margin of the icon.
		 */
		public Mosaic(Box icon, int margin)
		{
			this.icon = icon;
			this.margin = margin;
		}

		@Override
		public void draw(Canvas canvas, double width, double height, int color, Font font, boolean active)
		{
			if (icon != null)
			{
				canvas.color(color);
				canvas.font(font);

				icon.draw(canvas, margin, margin, width - 2 * margin, height - 2 * margin);
			}
		}

		@Override
		public void caption(String caption)
		{}

		@Override
		public void icon(Box icon)
		{
			this.icon = icon;
		}

		@Override
		public void update()
		{}
	}

	/**
	 * Dual-image box.
	 */
	static public class Pair extends Grayable
	{
		private Box enabled;
		private Box disabled;

		/**
		 * Create pair box.
		 * @param enabled Enabled box.
		 * @param disabled Disabled box.
		 */
		public Pair(Box enabled, Box disabled)
		{
			this.enabled = enabled;
			this.disabled = disabled;
		}

		@Override
		public void draw(Canvas canvas, double x, double y, double width, double height) {
			(active ? enabled : disabled).draw(canvas, x, y, width, height);
		}
	}

	/**
	 * Label with caption and icon.
	 */
	static public class Single extends Label
	{
		/**
		 * Icon to be drawn.
		 */
		private Box icon;

		/**
		 * Caption to be drawn.
		 */
		private Caption caption;

		/**
		 * Create one label with caption only.
		 * @param caption Caption to be used.
		 */
		public Single(String caption)
		{
			this(new Caption(caption), null);
		}

		/**
		 * Create one label with caption only.
		 * @param caption Caption to be used.
		 */
		public Single(Caption caption)
		{
			this(caption, null);
		}

		/**
		 * Create one label with icon only.
		 * @param icon Icon to be used.
		 */
		public Single(Box icon)
		{
			this((Caption) null, icon);
		}

		/**
		 * Create one label.
		 * @param caption Caption to be used.
		 * @param icon Icon to be used.
		 */
		public Single(String caption, Box icon)
		{
			this(new Caption(caption), icon);
		}

		/**
		 * Create one label.
		 * @param caption Caption as attribute.
		 * @param icon Icon to be used.
		 */
		public Single(Caption caption, Box icon)
		{
			this.icon = icon;
			this.caption = caption;
		}


		@Override
		public void caption(String caption)
		{
			this.caption = new Caption(caption);
		}

		/**
		 * Set caption attribute.
		 * @param caption Caption attribute to be set.
		 */
		public void caption(Caption caption)
		{
			this.caption = caption;
		}

		@Override
		public void icon(Box icon)
		{
			this.icon = icon;
		}

		@Override
		public void draw(Canvas canvas, double width, double height, int color, Font font, boolean active)
		{
			if (caption == null)
			{
				if (icon != null)
				{
					double size = width < height ? width : height;

					icon.draw(canvas, (width - size) / 2, (height - size) / 2, size, size);
				}
			}
			else
			{
				canvas.font(font);

				double ascent = canvas.ascent();
				double descent = canvas.descent();
				double font_height = ascent + descent;
				double text_width = canvas.width(caption.value);
				double x1;

				canvas.clip(descent, 0, width - 2 * descent, height);

				double y1 = (height - font_height) / 2;

				if (icon == null)
				{
					x1 = (width - text_width) / 2;

					if (x1 < descent)
						x1 = descent;
				}
				else
				{
					x1 = (width - text_width - font_height - descent) / 2;

					if (x1 < descent)
						x1 = descent;

					if (icon instanceof Grayable)
					{
						((Grayable) icon).active = active;

						if (!active)
							((Grayable) icon).color = color;
					}

					icon.draw(canvas, x1, y1, font_height, font_height);
					x1 = x1 + font_height + descent;
				}

				canvas.color(color);
				canvas.text(caption.value, x1, y1 + ascent);
				canvas.clip();
			}
		}
	}
}
