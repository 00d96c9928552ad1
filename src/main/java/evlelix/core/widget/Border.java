package evlelix.core.widget;

public class Border extends Panel
{
	protected static final int CENTER = 0;
	protected static final int NORTH = 1;
	protected static final int SOUTH = 2;
	protected static final int EAST = 3;
	protected static final int WEST = 4;

	protected int deftop, defbottom, defleft, defright = 0, top, bottom, left, right;

	/**
	 * Create a border layout pane.
	 * @param context Context to be attached.
	 */
	public Border(Context context)
	{
		super(context);
		deftop = defbottom = defleft = 0;
	}

	/**
	 * Move controls to suit new size.
	 */
	@Override public void arange()
	{
		resize(width(), height());

		synchronized (locker()) {

			for (Sprite sprite : this.child)
				sprite.context.move(sprite);

		}
	}

	/**
	 * Resize pane to suit current controls layout.
	 * @param width New width of the pane.
	 * @param height New height of the pane.
	 */
	protected void resize(int width, int height)
	{
		top = deftop;
		bottom = defbottom;
		left = defleft;
		right = defright;

		synchronized (locker()) {

            if (this.child != null) {

                for (Sprite sprite : this.child) {

                    Layout layout = sprite.context.layout();

                    if (layout != null && layout instanceof BorderLayout) {

                        int range = ((BorderLayout) layout).range;

                        if (range != Border.CENTER && sprite.visible()) {

                            Vector vector = sprite.fit();

                            if (vector != null) {

                                if (range == Border.NORTH && vector.y > 1 && top < vector.y)
                                    top = (int) vector.y;

                                else if (range == Border.SOUTH && vector.y > 1 && bottom < vector.y)
                                    bottom = (int) vector.y;

                                else if (range == Border.WEST && vector.x > 1 && left < vector.x)
                                    left = (int) vector.x;

                                else if (range == Border.EAST && vector.x > 1 && right < vector.x)
                                    right = (int) vector.x;
                            }
                        }
                    }
                }

            }
		}
		// need to invert right and bottom
		right = width - right;
		bottom = height - bottom;
	}

	/**
	 * Set default north (top) position.
	 * @param top Top position.
	 */
	public void north(int top)
	{
		deftop = top;
		arange();
	}

	/**
	 * Set default south (bottom) position.
	 * @param bottom Bottom position.
	 */
	public void south(int bottom)
	{
		defbottom = bottom;
		arange();
	}

	/**
	 * Set default west (left) position.
	 * @param left Left position.
	 */
	public void west(int left)
	{
		defleft = left;
		arange();
	}

	/**
	 * Set default east (right) position.
	 * @param right Right position.
	 */
	public void east(int right)
	{
		defright  = right;
		arange();
	}

	/**
	 * Creates context attached to the northern part.
	 * @return Context.
	 */
	public Context north()
	{
		return new Context(this, this.context, new NorthLayout(this, this.context));
	}

	/**
	 * Creates context attached to the southern part.
	 * @return Context.
	 */
	public Context south()
	{
		return new Context(this, this.context, new SouthLayout(this, this.context));
	}

	/**
	 * Creates context attached to the western part.
	 * @return Context.
	 */
	public Context west()
	{
		return new Context(this, this.context, new WestLayout(this, this.context));
	}

	/**
	 * Creates context attached to the eastern part.
	 * @return Context.
	 */
	public Context east()
	{
		return new Context(this, this.context, new EastLayout(this, this.context));
	}

	/**
	 * Creates context attached to the center part.
	 * @return Context.
	 */
	public Context center()
	{
		return new Context(this, this.context, new CenterLayout(this, this.context));
	}

	/**
	 * Move and re-layout.
	 * @param x New x-position.
	 * @param y New y-position.
	 * @param width New width.
	 * @param height New height.
	 */
	@Override public void move(int x, int y, int width, int height)
	{
		resize(width, height);
		super.move(x, y, width, height);
	}

	private abstract class BorderLayout extends Layout
	{
		protected int range;

		/**
		 * Create border layout manager.
		 * @param container Container attached to.
		 * @param context Parent context.
		 * @param range Part of the border this layout places sprites in.
		 */
		public BorderLayout(Container container, Context context, int range)
		{
			this.range = range;
		}

	}

	private class NorthLayout extends BorderLayout
	{
		/**
		 * Create border layout manager.
		 * @param container Container attached to.
		 * @param context Parent context.
		 */
		public NorthLayout(Container container, Context context)
		{
			super(container, context, Border.NORTH);
		}

		/**
		 * Movement method.
		 * @param context Context this layout attached to.
		 * @param sprite Sprite to be moved.
		 */
		@Override public void move(Context context, Sprite sprite)
		{
			sprite.move(0, 0, Border.this.width(), Border.this.top);
		}
	}

	private class SouthLayout extends BorderLayout
	{
		/**
		 * Create border layout manager.
		 * @param container Container attached to.
		 * @param context Parent context.
		 */
		public SouthLayout(Container container, Context context)
		{
			super(container, context, Border.SOUTH);
		}

		/**
		 * Movement method.
		 * @param context Context this layout attached to.
		 * @param sprite Sprite to be moved.
		 */
		@Override public void move(Context context, Sprite sprite)
		{
			sprite.move(0, Border.this.bottom, Border.this.width(), Border.this.height() - Border.this.bottom);
		}
	}

	private class WestLayout extends BorderLayout
	{
		/**
		 * Create border layout manager.
		 * @param container Container attached to.
		 * @param context Parent context.
		 */
		public WestLayout(Container container, Context context)
		{
			super(container, context, Border.WEST);
		}

		/**
		 * Movement method.
		 * @param context Context this layout attached to.
		 * @param sprite Sprite to be moved.
		 */
		@Override public void move(Context context, Sprite sprite)
		{
			sprite.move(0, Border.this.top, Border.this.left, Border.this.bottom - Border.this.top);
		}
	}

	private class EastLayout extends BorderLayout
	{
		/**
		 * Create border layout manager.
		 * @param container Container attached to.
		 * @param context Parent context.
		 */
		public EastLayout(Container container, Context context)
		{
			super(container, context, Border.EAST);
		}

		/**
		 * Movement method.
		 * @param context Context this layout attached to.
		 * @param sprite Sprite to be moved.
		 */
		@Override public void move(Context context, Sprite sprite)
		{
			sprite.move(Border.this.right, Border.this.top, Border.this.width() - Border.this.right, Border.this.bottom - Border.this.top);
		}
	}

	private class CenterLayout extends BorderLayout
	{
		/**
		 * Create border layout manager.
		 * @param container Container attached to.
		 * @param context Parent context.
		 */
		public CenterLayout(Container container, Context context)
		{
			super(container, context, Border.CENTER);
		}

		/**
		 * Movement method.
		 * @param context Context this layout attached to.
		 * @param sprite Sprite to be moved.
		 */
		@Override public void move(Context context, Sprite sprite)
		{
			sprite.move(Border.this.left, Border.this.top, Border.this.right - Border.this.left, Border.this.bottom - Border.this.top);
		}
	}
}
