/*
 * Implements a drop-down selector: a one-line field that shows the caption of the current entry,
 * plus a pop-up list for picking another. Content keeps the entries as a linked list with the
 * newest first. Editor holds the current entry, draws it, handles keys and typed prefix search,
 * and reports every change to an optional Observer. Chooser and Touch are two controls that pass
 * all value calls to their own Editor; they differ only in owner and in what enter does. The List
 * popup is one static instance that each editor reopens with its own content.
 */
package evlelix.core.widget;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Clipboard;
import evlelix.core.platform.Font;
import evlelix.core.widget.skin.Box;

import java.util.TreeMap;

public class Chooser extends Input {
	public static final String ICON_OPEN = "cooser-open";
	
	protected Editor editor;
	protected Environment.Bool nextOnEnter;
	
	public Chooser(Context context) {
		this(context, new Content(), null);
	}
	
	public Chooser(Context context, Content content) {
		this(context, content, null);
	}

	public Chooser(Context context, Observer observer) {
		this(context, null, observer);
	}

	public Chooser(Context context, Content content, Observer observer) {
		super(context);
		// On enter, the editor moves focus to the next control when the nextOnEnter setting allows
		// it.
		editor = new Editor(context, content, observer) {
			public Navigable owner() {return Chooser.this;}
			public void enter() {
				if (Environment.nextOnEnter(Chooser.this.nextOnEnter)) Chooser.this.next();
			}
		};
		background(Box.build("box", context.skin()));
		nextOnEnter = Environment.Bool.DEFAULT;
		update();
	}

	@Override
	public Lining lining() {
		return editor;
	}

	public void content(Content content) {
		editor.content(content);
	}
	
	public void load(String key) {
		editor.load(key);
	}

	public void load(long id) {
		editor.load(id);
	}

	public void value(String key) {
		editor.value(key);
	}

	public void value(long id) {
		editor.value(id);
	}

	public String value() {
		return editor.value();
	}
	
	public long id() {
		return editor.id();
	}
	
    public void mandatory(boolean m) {
    	editor.mandatory(m);
    }
    
	public static class Content {
		/**
		 * Maps each key to its caption so caption() can look it up without walking the list.
		 */
		protected TreeMap<String, Caption> map;
		/**
		 * Head of the linked list, which is the most recently added item.
		 */
		protected Item itemz;
		protected int length;
		
		public Content() {
			clear();
		}
		
		public void clear() {
			itemz = null;
			map = new TreeMap<String, Caption>();
			length = 0;
		}
		
		public void add(long id, String headline) {
			add(id, new Caption(headline), null);
		}
		
		public void add(long id, String headline, Box icon) {
			add(id, new Caption(headline), icon);
		}
		
		public void add(long id, Caption headline) {
			add(id, headline, null);
		}
		
		/**
		 * Prepends the item, so its index is one more than the old head's. Adding a key twice
		 * keeps both items in the list, while the map keeps only the newer caption.
		 */
		public void add(long id, Caption headline, Box icon) {
			itemz = new Item(itemz, id, headline, icon);
			map.put(itemz.key, headline);
		}

		public void add(String key, String headline) {
			add(key, new Caption(headline), null);
		}
		
		public void add(String key, String headline, Box icon) {
			add(key, new Caption(headline), icon);
		}
		
		public void add(String key, Caption headline) {
			add(key, headline, null);
		}
		
		public void add(String key, Caption headline, Box icon) {
			itemz = new Item(itemz, key, headline, icon);
			map.put(key, headline);
		}
		
		/**
		 * Falls back to an empty caption for an unknown key, so callers never get null.
		 */
		public Caption caption(String key) {
			Caption result = map.get(key);
			return result == null ? Caption.empty() : result;
		}
		
		public boolean icons() {
			for (Item i = itemz; i != null; i = i.next) {
				if (i.icon != null) return true;
			}
			return false;
		}
		
		/**
		 * Walks the list from the newest item, so a duplicated key resolves to the most recent
		 * entry.
		 */
		protected Item item(String key) {
			for (Item i = itemz; i != null; i = i.next) {
				if (i.key.equals(key)) return i;
			}
			return null;
		}
		
		protected Item index(int index) {
			for (Item i = itemz; i != null; i = i.next) {
				if (i.index == index) return i;
			}
			return null;
		}
		
		/**
		 * The head is the most recently added item and has the highest index.
		 */
		protected Item last() {
			return itemz;
		}
		
		// with partial set, captions are compared only up to the length of the prefix
		protected Item search(String prefix, boolean partial) {
			// Matching ignores case. The loop keeps overwriting item, so when several entries
			// match it returns the oldest one. Example: prefix "ap" with Apple (index 0) and
			// Apricot (index 1) visits Apricot first, then Apple, and returns Apple.
			Item item = null;
			String cs = prefix.toLowerCase();
			int len = cs.length();
			for (Item i = itemz; i != null; i = i.next) {
				String s = i.caption.value();
				// A caption shorter than the prefix is left whole and therefore cannot match.
				if (partial && s.length() > len) s = s.substring(0, len);
				if (cs.equals(s.toLowerCase())) item = i;
			}
			
			return item;
		}
	}
	
	/**
	 * Node of the content list; next points to the item added just before this one.
	 */
	private static class Item {
		public Item next;
		public Caption caption;
		public String key;
		public int index;
		public long id;
		public Box icon;
		
		public Item(Item next, String key, Caption caption, Box icon) {
			this.next = next;
			this.key = key;
			this.caption = caption;
			this.icon = icon;
			// Indices count upward from 0, starting with the first item added.
			this.index = next == null ? 0 : next.index + 1;
			try {
				// A numeric key doubles as the id. Otherwise the id falls back to the list index,
				// so key "red" added third gets id 2.
				this.id = Long.parseLong(key);
			}
			catch (NumberFormatException e) {
				id = index;
			}
		}
		
		public Item(Item next, long id, Caption caption, Box icon) {
			this.next = next;
			this.key = Long.toString(id);
			this.caption = caption;
			this.icon = icon;
			this.id = id;
			this.index = next == null ? 0 : next.index + 1;
		}
	}
	
	public static class Touch extends Input.Touchable {
		protected Editor editor;
		
		public Touch(Context context) {
			this(context, new Content(), null);
		}
		
		public Touch(Context context, Content content) {
			this(context, content, null);
		}

		public Touch(Context context, Observer observer) {
			this(context, null, observer);
		}

		/**
		 * Uses the same editor setup as Chooser, but with no navigation owner, this control as the
		 * one to redraw, and an enter that does nothing.
		 */
		public Touch(Context context, Content content, Observer observer) {
			super(context);
			editor = new Editor(context, content, observer) {
				public Navigable owner() {return null;}
				public Control control() {return Touch.this;}
				public void enter() {}
			};
			background(Box.build("box", context.skin()));
			update();
		}

		@Override
		public Lining lining() {
			return editor;
		}

		public void content(Content content) {
			editor.content(content);
		}
		
		public void load(String key) {
			editor.load(key);
		}

		public void load(long id) {
			editor.load(id);
		}

		public void value(String key) {
			editor.value(key);
		}

		public void value(long id) {
			editor.value(id);
		}

		public String value() {
			return editor.value();
		}
		
		public long id() {
			return editor.id();
		}
		
	    public void mandatory(boolean m) {
	    	editor.mandatory(m);
	    }
	}
	
	public abstract static class Editor extends Input.Lining {
		/**
		 * One popup shared by every editor; the first editor constructed creates it and later ones
		 * reuse it.
		 */
		private static List list;
		
		protected int x;
		protected int y;
		protected int width;
		protected int height;
		protected boolean caretVisible;
		protected Font font;
		protected int foreground;
		protected int active;
		
		/**
		 * The current selection, or null when nothing is selected.
		 */
		protected Item item;
		/**
		 * The selection saved by focus(), which one control case restores.
		 */
		protected Item previous;
		protected Content content;
		/**
		 * Typed characters gather here while keystrokes stay less than two seconds apart;
		 * searchtime holds the time of the last one in milliseconds.
		 */
		protected String searchtext;
		protected long searchtime;
		protected Observer observer;
		
		public Editor(Context context) {
			this(context, new Content(), null);
		}
		
		public Editor(Context context, Content content) {
			this(context, content, null);
		}

		public Editor(Context context, Observer observer) {
			this(context, null, observer);
		}


		public Editor(Context context, Content content, Observer observer) {
			pupopIconPrototype(ICON_OPEN);
			content(content);
			this.observer = observer;
			caretVisible = false;
			searchtime = 0;
			searchtext = "";
			if (list == null) list = new List(context);
		}
		
		/**
		 * Replaces null content with an empty one. The starting selection is an item with an empty
		 * key if there is one, otherwise the first item added. The observer is told even when
		 * nothing is selected.
		 */
		public void content(Content content) {
			this.content = content == null ? new Content() : content;
			this.item = this.content.item("");
			if (this.item == null) this.item = this.content.index(0);
			changed(item);
		}
		
		public Box update(Context context) {
			font = context.skin().font();
			foreground = context.skin().foreground();
			active = context.skin().active().background();
			return Box.build(ICON_OPEN, context.skin().button(), Box.empty());
		}

		public void focus() {
			previous = item;
		}
		
		/**
		 * Unlike value(), this selects silently, without notifying the observer or redrawing.
		 */
		public void load(String key) {
			item = content.item(key);
		}

		public void value(String key) {
			item = content.item(key);
			changed(item);
		}

		public void load(long id) {
			load(Long.toString(id));
		}

		public void value(long id) {
			value(Long.toString(id));
		}

		public String value() {
			return item == null ? "" : item.key;
		}

		/**
		 * Parses the key rather than using item.id. An item with a non-numeric key therefore
		 * reports -1 here, even though observers receive its index-based id.
		 */
		public long id() {
			if (item == null || item.key == null) return -1;
			else try {
				return Long.parseLong(item.key);
			}
			catch (NumberFormatException e) {
				return -1;
			}
		}
		
		/**
		 * Called from the popup list; it ignores out-of-range positions and a reselect of the
		 * current item.
		 */
		protected void index(int pos) {
			Item newitem = content.index(pos);
			if (newitem != null && newitem != item) {
				item = newitem;
				changed(item);
				control().invalidate();
			}
		}
		
		public boolean empty() {
			if (item == null) return true;
			return false;
		}
		
		public boolean valid() {
			return true;
		}
		
		public void move(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
		
		public void caret(boolean enable) {
			if (caretVisible != enable) {
				caretVisible = enable;
				control().invalidate();
			}
		}

		public void click(int x, int y, Click click) {
		}
		
		/**
		 * Puts the baseline at y + (height + ascent - descent) / 2. The text block, including the
		 * icon square, is right-aligned when it fits within a margin of bl on each side. Example:
		 * width 100, bl 2 and text 40 give 40 < 96, so textx = x + 58.
		 */
		public void draw(Canvas canvas, int x, int y, int width, int height) {
			if (item != null) {
				canvas.font(font);
				int bl = canvas.descent() / 2;
				int ds = canvas.descent();
				int dx = y + (height + canvas.ascent() - ds) / 2;
				canvas.clip(x, y, width, height);
				if (caretVisible) {
					// While the caret is shown, an underline in the active color sits one descent
					// below the baseline.
					canvas.color(active);
					canvas.line(x + bl, dx + ds, x + width - bl, dx + ds);
				}
				canvas.color(foreground);
				int textwidth = canvas.width(item.caption.value());
				if (item.icon != null) textwidth += height + bl;
				// right-aligned when it fits, otherwise left-aligned
				int textx = textwidth < width - 2 * bl ? x + width - bl - textwidth : x + bl;
				if (item.icon != null) {
					// The icon is a square inset by bl at the top and bottom.
					int d = height - 2 * bl;
					item.icon.draw(canvas, textx + bl, y + (height - d) / 2, d, d);
					textx += height + bl;
				}
				canvas.text(item.caption.value(), textx, dx);
				canvas.clip();
			}
		}

	
		/**
		 * Each case only picks a candidate. The shared tail applies it, so a missing or unchanged
		 * selection neither notifies nor redraws.
		 */
		public void control(int scancode, boolean shift, boolean ctrl, boolean alt) {
			Item item = null;
			switch (scancode) {
				case 260:
				case 262:
					// copy the caption
					if (this.item != null) Clipboard.string(this.item.caption.value());
					break;
				case 261:
					// select by pasted caption
					item = content.search(Clipboard.string(), false);
					break;
				case 66305:
					item = content.index(0);
					break;
				case 66306:
					item = content.last();
					break;
				case 66307:
				case 66309:
					// Steps back one index and wraps from the first item to the newest; with no
					// selection it starts at index 0.
					item = content.index(this.item == null ? 0 : this.item.index - 1);
					if (item == null) item = content.last();
					break;
				case 66308:
				case 66310:
					// Steps forward one index and wraps past the newest item back to index 0.
					item = content.index(this.item == null ? 0 : this.item.index + 1);
					if (item == null) item = content.index(0);
					break;
				case 65793:
					// Closes the shared popup if it is open, then lets the subclass decide what
					// enter does.
					if (list.visible()) list.close();
					enter();
					break;
				case 65795:
					// Restores the selection saved by focus().
					item = previous;
					break;
			}
			if (item != null && item != this.item) {
				this.item = item;
				changed(this.item);
				control().invalidate();
			}
		}
		
		public void typed(char ch) {
			long curtime = System.currentTimeMillis();
			// the search text restarts after two seconds without typing
			if (searchtime + 2000 < curtime) searchtext = "";
			searchtime = curtime;
			// A space that would start a new search is ignored, while later spaces become part of
			// the prefix. Example: typing "b" then "l" within two seconds searches for "bl".
			if (searchtext.length() > 0 || ch != ' ') {
				searchtext = searchtext + ch;
				Item newitem = content.search(searchtext, true);
				if (newitem != null && newitem != item) {
					item = newitem;
					changed(this.item);
					control().invalidate();
				}
			}
		}
		
		public abstract void enter();
		
		public Observer observer() {
			return observer;
		}
		
		public void open() {
			// Passes the newest item, whose index gives the list its row count; with empty content
			// the list does not open.
			list.open(control(), content.last(), this);
		}
		
		public void open(int x, int y, int width, int height) {
			list.open(control(), x, y, width, height, content.last(), this);
		}
		
		/**
		 * Sends both the key and the id; no selection is reported as an empty key and
		 * Long.MIN_VALUE.
		 */
		protected void changed(Item item) {
			if (observer != null) {
				if (item == null) {
					observer.changed("");
					observer.changed(Long.MIN_VALUE);
				}
				else {
					observer.changed(item.key);
					observer.changed(item.id);
				}
			}
		}
	}
	
	/**
	 * Draws each row at offset + index * itemheight, so rows appear in the order the items were
	 * added.
	 */
	public static class List extends Popup {
		protected static int size = 0;
		protected int border;
		protected int color;
		protected int activecolor;
		protected int activebackground;
		/**
		 * Index of the row under the pointer, or -1 when none.
		 */
		protected int pushed = -1;
		protected int offset = 0;
		protected int itemheight;
		protected Font font;
		protected Control activator;
		protected Editor editor;
		protected Item itemz;
		protected boolean icons;

		public List(Context context) {
			super(context, 10, 10);
		}
		
		public void update() {
			super.update();
			font = context.skin().font();
			color = context.skin().foreground();
			border = context.skin().border();
			activecolor = context.skin().active().foreground();
			activebackground = context.skin().active().background();
		}
		
		
		public void draw(Canvas c, int width, int height) {
			c.font(font);
			int ca = c.ascent();
			int ds = c.descent();
			int ix = border + ds;
			int bl = ds;
			int d = itemheight - 2 * bl;
			int cx = icons ? ix + itemheight : ix;
			int oy = (itemheight + ca - ds) / 2;
			// Skips only the text of rows outside the visible height; highlights and icons are
			// drawn for every row.
			for (Item i = itemz; i != null; i = i.next) {
				int y = offset + i.index * itemheight;
				if (i.index == pushed) {
					c.solid(activebackground);
					c.box(border, y, width - 2 * border, itemheight);
					c.color(activecolor);
				}
				else
					c.color(color);
				if (i.icon != null) {
					i.icon.draw(c, ix, y + bl, d, d);
				}
				if (y > -itemheight && y < height) {
					c.text(i.caption.value(), cx, y + oy);
				}
			}
		}
		
		public void grab(Vector vector) {
			if (itemz == null) {
				pushed = -1;
			}
			else {
				// Maps the pointer to a row. With border 2, offset 0, itemheight 20 and y 45, (45
				// - 2 - 0) / 20 gives row 2. A row beyond the head's index is rejected.
				pushed = (int) Math.floor((vector.y - border - offset) / itemheight);
				if (pushed >= 0 && pushed <= itemz.index)
					invalidate();
				else
					pushed = -1;
			}
		}
		
		/**
		 * Any drag cancels the pressed row, so a later click selects nothing.
		 */
		public void drag(Vector vector) {
			if (pushed >= 0) {
				pushed = -1;
				invalidate();
			}
		}

		public void drop(Vector vector) {
			if (pushed >= 0) {
				pushed = -1;
				invalidate();
			}
		}

		public void release(Vector vector) {
			if (pushed >= 0) {
				pushed = -1;
				invalidate();
			}
		}
		
		/**
		 * Selects through the editor, which notifies and redraws only on a change, then closes.
		 * The click counts as handled even outside a row.
		 */
		public boolean click(Vector vector, Click click) {
			if (pushed >= 0) {
				editor.index(pushed);
				pushed = -1;
				close();
			}
			return true;
		}
		
		protected void resize(Item items) {
			this.itemz = items;
			// A 1x1 bitmap supplies a canvas only for font metrics, and that canvas is dropped at
			// the end.
			Bitmap b = new Bitmap(1, 1);
			Canvas c = b.canvas();
			c.font(font);
			// Row height is 1.8 times the font height; for example, ascent 12 and descent 3 give
			// 27.
			itemheight = (int) (1.8 * (c.descent() + c.ascent()));
			icons = false;
			width = 0;
			for (Item i = items; i != null; i = i.next) {
				int w = c.width(i.caption.value());
				if (width < w) width = w;
				if (i.icon != null) icons = true;
			}
			// Adds one row height for the icon column if any item has an icon, then padding and
			// borders, and clamps the result to the window.
			if (icons) width += itemheight;
			width += 2 * c.descent() + 2 * border;
			if (width > context.window().width()) width = context.window().width();
			// The head's index plus one is the item count.
			height = (items.index + 1) * itemheight + 2 * border;
			if (height > context.window().height()) height = context.window().height();
			c.drop();
		}
		
		private void open(Control activator, Item items, Editor editor) {
			if (items != null) {
				this.activator = activator;
				this.editor = editor;
				resize(items);
				open(activator);
			}
		}
		
		private void open(Control activator, int x, int y, int width, int height, Item items, Editor editor) {
			if (items != null) {
				this.activator = activator;
				this.editor = editor;
				resize(items);
				open(activator, x, y, width, height);
			}
		}
	}
	
	/**
	 * Both callbacks do nothing by default, so a subclass overrides only the form it needs.
	 */
	public abstract static class Observer {
		public void changed(String key) {}
		public void changed(long id) {}
	}
}
