/*
 * Shows a pop-up chooser inside a window. It is a Panel that builds a touch-mode Heap, either as a
 * list of items or as a gallery grid of their icons, and stays hidden until opened. Content items
 * get a link back to this Choice, either directly or through an image proxy, so selecting one runs
 * its selected() callback and then closes the panel.
 */
package evlelix.core.widget;

import evlelix.core.widget.skin.Box;

import java.util.ArrayList;
import java.util.List;

public class Choice extends Panel {
	private Heap.Model model;
	protected boolean subpixels;
	
	public Choice(Context context) {
		this(context, inch(1000.0), true);
		subpixels = false;
	}
	
	public Choice(Context context, int width) {
		this(context, width, true);
		subpixels = false;
	}
	
	public Choice(Context context, int width, boolean scrollable) {
		super(context);
		model = new Heap.ItemModel(width, false);
		// The Heap is created with this panel as its parent context. Its subpixels() reads the
		// field on every call, so later changes to subpixels take effect without rebuilding.
		new Heap(new Context(this, context, new ClientLayout(2)), Heap.Mode.TOUCH, model, scrollable) {
			public boolean subpixels() {
				return Choice.this.subpixels;
			}
		};
		// Starts hidden; one of the open methods shows it.
		visible(false);
	}

	public Choice(Context context, int columns, int max) {
		this(context, columns, max, false);
	}
	
	public Choice(Context context, int columns, int max, boolean scrollable) {
		super(context);
		model = new Heap.GalleryModel(columns, max);
		new Heap(new Context(this, context, new ClientLayout(2)), Heap.Mode.TOUCH, model, scrollable) {
			public boolean subpixels() {
				return Choice.this.subpixels;
			}
		};
		visible(false);
	}

	/**
	 * The content must match the model picked by the constructor: the width constructors hold rows
	 * and the columns-and-max constructors hold a gallery. With either model, each item is linked
	 * back here so that a click closes the panel.
	 */
	public void content(List<? extends Item> items) {
		if (model instanceof Heap.ItemModel) {
			for (Item i: items) i.choice = this;
			((Heap.ItemModel) model).content(items);
		}
		else if (model instanceof Heap.GalleryModel) {
			List<Heap.Image> dataset = new ArrayList<Heap.Image>();
			// Each gallery entry is wrapped in a proxy that shows the item's icon and forwards
			// clicks to it.
			for (Item i: items) dataset.add(new ImageProxy(i, this));
			((Heap.GalleryModel) model).content(dataset);
		}
	}
	
	public void close() {
		window().close(this);
	}
	
	/**
	 * Positions the panel relative to the source sprite before opening it in the window.
	 */
	public void open(Sprite source) {
		context.move(this, source);
		window().open(this);
	}

	public void open() {
		context.move(this);
		window().open(this);
	}

	/**
	 * Closes the panel and returns true to report the escape as handled.
	 */
	public boolean escape() {
		close();
		return true;
	}
	
	private static class ImageProxy extends Heap.Image {
		private Item item;
		private Choice choice;
		
		public ImageProxy(Item item, Choice choice) {
			super(item.icon);
			this.item = item;
			this.choice = choice;
		}
		
		public void click(Click click) {
			item.selected();
			if (choice != null) choice.close();
		}
	}
	
	public static abstract class Item extends Heap.BasicItem {
		private Choice choice;
		
		public Item(String headline) {
			this(null, headline, null);
		}
		
		public Item(Box logo) {
			this(logo, null, null);
		}
		
		public Item(Box logo, Caption headline) {
			super(logo, headline, null);
		}

		public Item(Box logo, String headline) {
			this(logo, headline, null);
		}
		
		public Item(Box logo, String headline, String caption) {
			super(logo, headline, caption);
		}

		public abstract void selected();
		
		/**
		 * The link is set only by Choice.content, so an item never passed there still runs
		 * selected() but closes nothing.
		 */
		public void click(Click click) {
			selected();
			if (choice != null) choice.close();
		}
	}

}
