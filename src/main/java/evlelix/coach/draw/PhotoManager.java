/*
 * Shows the photos of a drawing as a scrollable list under a header that holds the drawing name,
 * an author line and four action buttons, with a drag handle on the right edge for resizing the
 * panel. The list panel and its floating per-photo buttons read and change the shared items,
 * selected and offset fields, mostly while holding the manager's lock. A background thread polls
 * the plan model's modification counter every few seconds and recaptures photos of the current
 * part when it has grown. refresh() and shutdown() coordinate with that thread through lastVersion
 * and nextVersion.
 */
package evlelix.coach.draw;

import evlelix.coach.db.Record;
import evlelix.coach.db.StringField;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.print.Part;
import evlelix.core.print.Space;
import evlelix.core.text.Metrics;
import evlelix.core.text.Wrap;
import evlelix.core.util.Formatter;
import evlelix.core.util.XThread;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Frame;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Scroller;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoManager extends Grid { 
	protected static final double BUTTON_IMAGE_SIZE		= 0.4;
	/**
	 * Pauses in milliseconds for the capture thread: 3000 between model checks, 250 before and
	 * after each capture, and 400 after a full pass before the last repaint.
	 */
	protected static final int CAPTURE_VERSION_SLEEP	= 3000;
	protected static final int CAPTURE_ITEM_SLEEP_BEFORE= 250;
	protected static final int CAPTURE_ITEM_SLEEP_AFTER	= 250;
	protected static final int CAPTURE_ITEM_SLEEP_END	= 400;
	/**
	 * Width in inches of the right-hand strip that grab() treats as the resize handle and draw()
	 * fills with the zigzag.
	 */
	protected static final double HANDLE_WIDTH			= 0.14;
	
	protected PhotoSet photos;
	protected Drawer drawer;
	/**
	 * offset is the list's vertical scroll position and is clamped to at most 0; selected is an
	 * item index or -1; measured is the width used by the last measure; prefix and total are the
	 * pixel heights of the global description and of all items.
	 */
	protected int offset, selected, measured, prefix, total, modifications;
	protected List<PhotoItem> items;
	protected Font normal, big, bold;
	protected CloudConnection cloud;
	protected PhotoList list;
	protected Grid header;
	protected Notes drawingname;
	protected PhotoDescriptionEditor editor;
	protected Frame headerlabel;
	protected Box namefieldlabel;
	protected Bitmap attachmentIndicator;
	protected List<PhotoItem.FloatingButton> buttons;
	protected XThread thread;
	protected int grabx;
	/**
	 * Volatile because the capture thread reads both fields outside the lock; a nextVersion of -1
	 * tells that thread to stop.
	 */
	protected volatile int lastVersion, nextVersion;
	protected Record record; 
	protected StringField namefield;
	protected String authorString, modifyString;
	protected String[] prefixArray;
	protected Caption organisation, development;
	protected boolean grabbed, econoMode;
	protected long lastrescale;
	
	private ConfirmPanel eraser, changer, attacher;
	
	public PhotoManager(Sprite.Context context, Drawer drawer, PhotoSet photos, CloudConnection cloud, StringField namefield) { 
		// The third column is as wide as the handle, and the second row is the header height; the
		// header goes in cell (1,1) and the list goes in cell (1,2).
		super(context, array(0, -1, inch(HANDLE_WIDTH), 2), array(0, inch(1.16) + 2, -1, 2));
		
		this.cloud = cloud; 
		
		grabx = 0; 
		grabbed = false; 
		
		organisation = Environment.caption("drawer_exercise_organisation");
		development = Environment.caption("drawer_exercise_development");
		
		setEconoMode(false);
		
		this.namefield = namefield;
		
		normal = context.skin().font();
		big = new Font(normal, normal.size() * 3 / 3);
		bold = new Font(Font.bold(), normal.size());
		this.photos = photos;
		this.drawer = drawer;
		offset = 0;
		selected = -1;
		modifications = -1;	
		lastVersion = nextVersion = 0;
		
		list = new PhotoList(cell(1, 2));
		modifyString = authorString = "";
		attachmentIndicator = new Bitmap("image/print_screen_red.png", 0.35);
		
		int cellsize = inch(0.48);
		int labelsize = inch(0.60);
		int spacing = inch(0.3);
		int margin = inch(0.02);
		
		editor = new PhotoDescriptionEditor(this);
		
		// Header rows are a margin, the name, a margin, the author label, a margin and the
		// buttons; columns are four button cells followed by the rest.
		header = new Grid(cell(1, 1), 
				array(margin, labelsize, labelsize, labelsize, labelsize, -1, margin), 
				array(margin, spacing, margin, spacing, margin, cellsize, margin)
				) { @Override public void draw(Canvas canvas, int width, int height) { 
					
					// The rows above the button row add up to 3*margin + 2*spacing, so the
					// separator is drawn 2 pixels above the button row, inside the margin under
					// the author label.
					int ys = 3 * margin + 2 * spacing - 2;
					int xe = width - margin;
					
					Skin skin = context.skin();	
					
					canvas.color(skin.frame());
					canvas.line(margin, ys, xe, ys);
					
					int shading = skin.shading();
					
					if (shading != -1) {
						canvas.color(shading);
						canvas.line(margin, ys - 1, xe, ys - 1);
					}
				}
			}; 
					
		// The name spans row 1 across columns 1 to 5; edits are written into the loaded record's
		// name field only when a record is present.
		drawingname = new Notes(header.grid(1, 1, 5, 1).domain("bignotes"), new Notes.Observer() {
			@Override public int changed(String string) {
				if (record != null)
					PhotoManager.this.namefield.value(record, string);
				// Both callbacks report 1 for non-empty text and 0 for null or empty text; only
				// indicator index 0 gets the name label box.
				return string != null && string.length() != 0 ? 1 : 0;
			}
			@Override public int load(String string) { 
				return string != null && string.length() != 0 ? 1 : 0;
			}
			@Override public Box indicator(int index) { 
				return index == 0 ? namefieldlabel : null; 
			}
		});
		
		// The caption is looked up lazily on the first draw and is then right-aligned, translucent
		// and vertically centred in the given box.
		namefieldlabel = new Box() { 
			protected Caption caption;
			
			@Override public void draw(Canvas canvas, double x, double y, double width, double height) {
				if (caption == null)
					caption = Environment.caption("drawer_exercise_name");
				
				canvas.color(0x40ffffff);
				int w = canvas.width(caption.value());
				canvas.text(caption.value(), x + width - w - 4.0 - canvas.descent(), y + (height + canvas.ascent() - canvas.descent()) / 2);
			}
		};
		
		// Holds the author line that loaded() builds; load() clears it.
		headerlabel = new Frame(header.grid(1, 3, 4, 1), new evlelix.core.widget.skin.Label.Single(context.skin(), new Caption(), evlelix.core.widget.skin.Label.Align.LEFT));
		
		// The four header buttons sit in row 5, one in each of columns 1 to 4.
		new LabelButton(header.cell(1, 5), "image/print.png", "drawer_lp_print") { 
			@Override public void action() { 
				menuPrint(); 
			} 
		}; 
		
		new LabelButton(header.cell(2, 5), "image/slideshow.png", "drawer_lp_slideshow") { 
			@Override public void action() { 
				menuHTML(); 
			} 
		}; 
		
		new LabelButton(header.cell(3, 5), "image/show_message.png", "drawer_lp_global_description") { 
			@Override public void action() { 
				menuEditDescription(true); 
			} 
		}; 
		
		new LabelButton(header.cell(4, 5), "image/image_add_2.png", "drawer_lp_attach_photo") { 
			@Override public void action() { 
				menuAttachPhoto(null); 
			} 
		};
						
		// Each floating button gets the next index, from 0 to 8 in insertion order.
		int rnr = 0;
		
		buttons = new ArrayList<PhotoItem.FloatingButton>();
		
		buttons.add(new PhotoItem.FloatingButton(rnr++, null, "drawer_lp_percent") { 
			@Override public void action() { 
				menuStepPercent(); 
			} 
		});
		
		buttons.add(new PhotoItem.FloatingButton(rnr++, null, "drawer_lp_thumbnail") { 
			@Override public void action() { 
				menuThumbnail(); 
			} 
		});
		
		buttons.add(new PhotoItem.FloatingButton(rnr++, "image/show_message.png", "drawer_lp_photo_description") { 
			@Override public void action() { 
				menuEditDescription(false); 
			} 
		});
		
		buttons.add(new PhotoItem.FloatingButton(rnr++, "image/up.png", "drawer_lp_goup") { 
			@Override public void action() { 
				menuGoUp(); 
			} 
			@Override public boolean visible() { 
				// Moving up is offered only when the previous item belongs to the same part and
				// scene, so reordering stays within one scene.
				if (selected > 0) {
					PhotoItem item = items.get(selected);
					PhotoItem other = items.get(selected - 1);
					return item.photo.part == other.photo.part
						&& item.photo.scene == other.photo.scene;
				} else {
					return false;
				}
				
			} 
		});
		
		buttons.add(new PhotoItem.FloatingButton(rnr++, "image/down.png", "drawer_lp_godown") { 
			@Override public void action() { 
				menuGoDown(); 
			}
			@Override public boolean visible() { 
				// Moving down likewise needs the next item to share the part and scene.
				if (selected < items.size() - 1) {
					PhotoItem item = items.get(selected);
					PhotoItem other = items.get(selected + 1);
					return item.photo.part == other.photo.part
						&& item.photo.scene == other.photo.scene;
				} else {
					return false;
				}
			} 
		});
		
		buttons.add(new PhotoItem.FloatingButton(rnr++, "image/image_download_2.png", "drawer_lp_save_photo") {
			@Override public void action() { 
				menuSavePhoto(); 
			} 
			@Override public boolean visible() { 
				// Save, attach and update are offered only for a photo of the part and scene that
				// the drawer currently shows.
				if (selected >= 0) {
					PhotoItem item = items.get(selected);
					return item.photo.part == PhotoManager.this.drawer.part() 
						&& item.photo.scene == PhotoManager.this.drawer.scene();
				} else {
					return false;
				}
			} 
		});
		
		buttons.add(new PhotoItem.FloatingButton(rnr++, "image/image_add_2.png", "drawer_lp_attach_photo") {
			@Override public void action() { 
				PhotoManager.this.attacher.open(); 
			} 
			@Override public boolean visible() { 
				if (selected >= 0) {
					PhotoItem item = items.get(selected);
					return item.photo.part == PhotoManager.this.drawer.part() 
						&& item.photo.scene == PhotoManager.this.drawer.scene();
				} else {
					return false;
				}
			} 
		});
		
		buttons.add(new PhotoItem.FloatingButton(rnr++, "image/viewport_change.png", "drawer_lp_update_photo") {
			@Override public void action() { 
				PhotoManager.this.changer.open();
			} 
			@Override public boolean visible() { 
				if (selected >= 0) {
					PhotoItem item = items.get(selected);
					return item.photo.part == PhotoManager.this.drawer.part() 
						&& item.photo.scene == PhotoManager.this.drawer.scene();
				} else {
					return false;
				}
			} 
		});
		
		buttons.add(new PhotoItem.FloatingButton(rnr++, "image/delete.png", "drawer_lp_delete") { 
			@Override public void action() { 
				PhotoManager.this.eraser.open(); 
			} 
		});
		
		// Each confirm panel runs its yes() action only after the user agrees.
		eraser = new ConfirmPanel(context, "drawer_pm_delete_photo") {
			@Override public void yes() { 
				menuDeletePhoto(); 
			}
		};	

		changer = new ConfirmPanel(context, "drawer_pm_update_photo") {
			@Override public void yes() { 
				// Selection, part and scene are checked again at confirmation time, not only when
				// the button was shown.
				if (selected >= 0) {
					PhotoItem item = items.get(selected);
					if (item.photo.part == drawer.part() 
					&&  item.photo.scene == drawer.scene())
						drawer.changePhoto(item);
				}
			}
		};	
		
		attacher = new ConfirmPanel(context, "drawer_pm_update_photo") {
			@Override public void yes() { 
				if (selected >= 0)
					menuAttachPhoto(PhotoManager.this.items.get(selected));
			}
		};	
		
		thread = new XThread() { @Override public void run() {
			int iter, todo;
			Photo photo;
			
			// The loop ends once shutdown() sets nextVersion to -1; an interrupt during the sleep
			// just starts the next check, so visible() and shutdown() can wake the thread early.
			while (nextVersion >= 0) {
				
				//sleep for a while
				
				try { sleep(CAPTURE_VERSION_SLEEP); } 
				catch (InterruptedException e) { continue; }
				
				//capture model change
				
				int v = drawer.plan().set().model().modifications(); 
				
				synchronized (PhotoManager.this) {
							
					if (nextVersion >= 0) {
					
						nextVersion = v;
						
						//may this run?
						
						if (lastVersion < nextVersion && items != null) {
							todo = items.size();
							lastVersion = nextVersion;
						} else
							todo = 0;
					} else 
						todo = 0;
				}
			
				//regenerate photos that belong to current part
				
				if (todo > 0) {
				
					// Each iteration handles one item by index and stops early on shutdown.
					for (iter = 0; iter < todo && nextVersion >= 0; iter++) {
						
						//select photo (if newer version isn't published)
						
						photo = null;

						synchronized (PhotoManager.this) {
							
							// refresh() resets lastVersion to 0, which makes this test true and
							// abandons the pass; the next poll then starts over against the new
							// list.
							if (lastVersion < nextVersion)
								break;
							
							// The size is read again because refresh() may have replaced the list
							// since the pass began.
							todo = items.size();
							
							if (iter < todo)
								photo = items.get(iter).photo;
						}
						
						//generate selected image
						
						if (photo != null) {
							// Only photos with a nonzero type that belong to the drawer's current
							// part are recaptured.
							if (photo.type != 0 && photo.part == drawer.part()) {
								
								try { 
									// An interrupt here skips this photo and moves on to the next
									// index.
									sleep(CAPTURE_ITEM_SLEEP_BEFORE); 
									if (lastVersion < nextVersion)
										break;
								} catch (InterruptedException e) { continue; }	
								
								// The capture runs outside the lock, so the UI can use the list
								// meanwhile.
								drawer.capture(photo);
								
								try { 
									sleep(CAPTURE_ITEM_SLEEP_AFTER); 
									if (lastVersion < nextVersion)
										break;
								} catch (InterruptedException e) { continue; }
								
								// The list is repainted after each capture so updated thumbnails
								// appear one by one.
								invalidate();
							}
						}
					}
					
					try { sleep(CAPTURE_ITEM_SLEEP_END); } 
					catch (InterruptedException e) { }
					
					invalidate();
				}
			}	
		}};
		thread.start();
		
		drawer.setPhotoListSelection();		
	}
	
	/**
	 * Makes the given part's model active if it is not already, then captures every item of that
	 * part; the caller holds the lock.
	 */
	private void generateDrawPart(Plan plan, int part) {
		
		if (plan.part() != part)
			plan.loadPartModel(part);
		
		for (int i = 0; i < items.size(); i++) {
			Photo photo = items.get(i).photo;
			if (photo.part == part)
				drawer.capture(photo);
		}
	}
	
	/**
	 * An out-of-range part falls back to the plan's active part. With updateSets the active model
	 * is saved before other parts' models are loaded. Every other part is recaptured, then the
	 * chosen part is loaded back, so the plan ends on it. Example: with three parts and part 1,
	 * parts 0 and 2 are captured and part 1 is reloaded.
	 */
	protected void generateAll(int part, boolean updateSets) {	

		if (items != null) {
			
			synchronized (this) {
				
				Plan plan = drawer.plan();
			
				if (part < 0 || part >= drawer.parts())
					part = plan.part();
				
				if (updateSets)
					plan.saveActiveModel();
				
				for (int i = 0; i < drawer.parts(); i++) {
					if (i != part)
						generateDrawPart(plan, i);
				}
				
				plan.loadPartModel(part);
			}
		}

		invalidate();
	}
	
	@Override public void grab(Sprite.Vector position) {
		// Dragging starts from the current width and counts only when the press lies within the
		// handle strip at the right edge.
		grabx = width();
		grabbed = position.x > grabx - inch(HANDLE_WIDTH);
	}
	
	@Override public void drag(Sprite.Vector position) {
		if (grabbed) {
			// The x position is added to the running width, and the new width is passed to
			// resizeManager.
			grabx += position.x;
			drawer.resizeManager(grabx);
		}
	}
	
	@Override public void drop(Sprite.Vector position) {
		release();
	}
	
	@Override public void release() {
		if (grabbed) {
			// The offset is clamped to the range [height-2-total, 0] for the new height; the lower
			// bound is applied first, so content shorter than the panel ends at 0.
			if (offset < height() - 2 - total)
				offset = height() - 2 - total; 
			if (offset > 0)
				offset = 0;
			
			list.showActive();
			grabbed = false;
			// The resize ends with a full measure, which is passed true.
			list.measure(true);
			list.invalidate();
		}
		
	}
	
	public void jumpOver() {
		
		if (selected >= 0) {
			selected = -1;
			list.invalidate();
		}
	}
	
	/**
	 * A double click on the panel outside the list calls resizeManager(0) and scrolls back to the
	 * selection when that returns true.
	 */
	@Override public boolean click(Sprite.Vector position, Sprite.Click click) { 
		if (click == Sprite.Click.DOUBLE) {
			if (drawer.resizeManager(0))
				list.showActive();
		}
		return true;
	}
	
	public static int size() { 
		return inch(BUTTON_IMAGE_SIZE); 
	}
	
	public void load(Record record) {
		
		this.record = record;
		
		// A null record loads an empty name; the author label stays empty until loaded() fills it.
		drawingname.load(record == null ? "" : namefield.value(record));
		headerlabel.caption("");
	}
	
	public void loaded(String name, long created, long modified, boolean photos) { 
		StringBuilder builder = new StringBuilder("\u00a9 ");
		builder.append(name); 
		if (created > 0) { 
			builder.append(", "); 
			builder.append(Formatter.year(created)); 
		}
		
		if (!photos)
			builder.append(" \u2692"); 
		
		headerlabel.caption(builder.toString());
		authorString = builder.toString();

		
		// When the modifier is not the given name, it is prefixed: name A modified by cloud author
		// B gives "B, " followed by the date.
		if (modified > 0) {
			modifyString = Formatter.date(modified);
			if (!name.equals(cloud.author().name))
				modifyString = cloud.author().name + ", " + modifyString;
		} else
			modifyString = "";
	}
	
	public void loaded(String name) {
		drawingname.value(name);
	}
	
	/**
	 * Here offset is the print scale parameter, not the scroll field, and it sets the measuring
	 * font to 0.24 of that scale on a 1x1 scratch bitmap. The title (the drawing name, or the
	 * named part's name when part is not negative) wraps at 85 percent of width, so a width of
	 * 1000 wraps at 850. The header is centred title lines, a space, the author line, an optional
	 * last-modified line and a final space.
	 */
	public List<Part> printHeader(int width, int offset, int part) {
		
		Bitmap stub = new Bitmap(1, 1);
		Canvas canvas = stub.canvas();
		canvas.font(0.24 * offset);
		Metrics metrics = new Metrics.Device(canvas);
		Wrap wrap = new Wrap(metrics);
		String[] lines;
		
		if (part < 0)
			lines = wrap.column(drawingname.value(), (int) (width * 0.85), false);
		else
			lines = wrap.column(drawer.part(part).name, (int) (width * 0.85), false);
		
		List<Part> parts = new ArrayList<Part>();
		
		for (String line : lines)
			parts.add(new PairPart(line, 0.24, true));
		
		parts.add(new Space(0.2));
		parts.add(new PairPart(authorString, "", 0.15));
		
		if (modifyString.length() > 0)
			parts.add(new PairPart(Environment.caption("drawer_exercise_last_modified").value() + ": " + modifyString, "", 0.15));
		
		parts.add(new Space(0.2));
		
		return parts;
	}
	
	public String name() {
		return drawingname.value();
	}
	
	/**
	 * Resets to an empty drawing: closes the editor, drops the items and record, and sets the
	 * author line with the current time and no modification date.
	 */
	public void erase() {
		cancel();
		items.clear();
		record = null;
		drawingname.value("");
		loaded(cloud == null ? "" : cloud.author().name, System.currentTimeMillis(), 0, true);
	}
	
	/**
	 * Sets the stop value under the lock and interrupts the thread so it leaves its sleep and ends
	 * the loop.
	 */
	@Override public void shutdown() { 
		super.shutdown();
		synchronized (this) {
			nextVersion = -1;
			if (thread != null)
				thread.interrupt();
		}
	}
	
	@Override public void visible(boolean visible) {
		super.visible(visible);
		
		// Wakes the capture thread so a shown panel checks the model at once instead of waiting up
		// to three seconds.
		if (visible && thread != null)
			thread.interrupt();
	}
	
	public void refresh() { 
		synchronized (this) {
			long now = System.currentTimeMillis();
			// Rebuilds the item list from the photo set, passing the previous list in.
			items = photos.items(items, drawer.plan());
			// measured of -1 forces the next draw to measure again.
			measured = -1;
			// A full measure happens only if the last one was over 20 seconds ago; calls at t and
			// t+5 s give true, then false.
			list.measure(lastrescale + 20000 < now);
			lastrescale = now;
			// Zero makes the capture thread treat any positive model counter as new and abandon a
			// pass that is running.
			lastVersion = 0;
			if (selected >= items.size())
				list.showActive();
		}
	}
	
	/**
	 * The codes jump to the first or last item, step back or forward by one (two codes each), or
	 * open the editor for the selected photo.
	 */
	protected void control(int code, boolean ctrl, boolean shift, boolean alt) {
	 	switch (code) {
	 		
	 	case 66305: if (selected > 0) { selected = 0; list.showActive(); } break;
	 	case 66306: if (selected < items.size() - 1) { selected = items.size() - 1; list.showActive(); } break;
	 	case 66309: 
	 	case 66311: if (selected > 0) { selected--; list.showActive(); } break;
	 	case 66310: 
	 	case 66312: if (selected < items.size() - 1) { selected++; list.showActive(); } break;
	 	case 65793: edit(false); break;
	 	}
	}
	
	protected boolean selected() {
		return items != null && selected >= 0 && selected < items.size();
	}
	
	/**
	 * The global editor shows the drawing name and set description; otherwise it shows the
	 * selected item's stamp and description if the index is valid.
	 */
	protected void edit(boolean global) {
		
		if (global)
			editor.open(drawingname.value(), photos.description);
		else {
			if (selected >= 0 && selected < items.size()) {
				PhotoItem item = items.get(selected);
				editor.open(item.stamp(drawer.plan()), item.photo.description);
			}
		}
	}

	protected void cancel() {
		if (editor.visible())
			window().close(editor);
	}
	
	/**
	 * Closing an open editor consumes the escape key; otherwise it passes on.
	 */
	@Override public boolean escape() {
		if (editor.visible()) {
			window().close(editor);
			return true;
		} else {
			return false;
		}
	}
	
	@Override public void draw(Canvas canvas, int width, int height) { 
		
		// jut is half the handle width and hump is 7*jut; xc is the vertical centre. With jut 10,
		// the outer lines stop 70 px from the centre and the zigzag covers 50 px on each side.
		int jut = PhotoManager.inch(PhotoManager.HANDLE_WIDTH) / 2; 
		int hump = 5 * jut + 2 * jut; 
		int xs = width - 2; 
		int xe = xs - jut;
		int xc = height / 2;
		
		canvas.color(0x707070); 
		
		canvas.line(xe, jut, xe, xc - hump); 
		canvas.line(xs, jut, xs, xc - hump); 
		
		canvas.line(xe, xc + hump, xe, height - jut); 
		canvas.line(xs, xc + hump, xs, height - jut); 
		
		int tmp;
		
		// Ten diagonal segments, with the two x ends swapped after each one to form the zigzag.
		for (int i = -5; i < 5; i++) {
			canvas.line(xe, xc + i * jut, xs, xc + (i + 1) * jut);
			tmp = xe; xe = xs; xs = tmp;
		}
	}
	
	/**
	 * Reads the preference; deepGenerate also recaptures all parts and saves the active model
	 * first.
	 */
	protected void setEconoMode(boolean deepGenerate) {
		
		econoMode = PreferencesPanel.econoMode();
		
		if (deepGenerate)
			generateAll(-1, true);
	}
	
	protected void menuPrint() {
		photos.print(econoMode, -1);
	}
	
	protected void menuHTML() {
		photos.HTML();
	}
	
	protected void menuEditDescription(boolean global) {
		edit(global);
	}
	
	/**
	 * A file dialog picks an image; a valid bitmap becomes a photo of the drawer's current part
	 * and scene. A null item appends it and selects it, otherwise it replaces the item's photo.
	 * Any exception, including an unreadable file, ends the attempt without a message.
	 */
	protected void menuAttachPhoto(PhotoItem item) {
		synchronized (this) {
			
			cancel();
					
			try { 
				String path = Utility.open(context(), Environment.caption("drawer_bp_open_photo_dialog").value());

				if (path != null) {
					FileInputStream in = new FileInputStream(path);
					Bitmap bitmap =  new Bitmap(in);
					in.close();
					
					if (bitmap.valid()) {
						Photo photo = new Photo(bitmap, drawer.part(), drawer.scene());
						
						if (item == null) {
							photos.add(photo);
							list.setActive(photo);
						} else {
							photos.change(item.photo, photo);
						}

					}
				} 

			} catch (Exception e) { }
			
		}
	}
	
	protected void menuSavePhoto() {
		synchronized (this) {
					
			cancel();
				
			if (selected >= 0 && selected < items.size()) {
				try { 
					PhotoItem item = items.get(selected);
					
					Photo photo = item.photo;
					String filename = drawingname.value() + " - " + item.fileNameSufix(drawer.plan());
					String path = Utility.save(context(), Environment.caption("drawer_bp_save_photo_dialog").value(), filename);

					if (path != null) {
						int length = path.length();
						// The last four characters, in lower case, are compared with the
						// extension: "x.PNG" gives ".png", so nothing is appended.
						String ext = length < 4 ? "" : path.substring(length - 4).toLowerCase();
						byte[] bytes;
						
						// Types 1 and 2 are recaptured at a width of 2400 or 1920 for export, and
						// the original bitmap is put back afterwards so the list keeps its
						// thumbnail.
						if (photo.type == 1 || photo.type == 2) {
							
							Bitmap original = photo.bitmap();
							drawer.capture(photo, cloud.vip() ? 2400 : 1920);
							Bitmap exported = photo.bitmap();
							photo.bitmap(original);
							bytes = PhotoMask.png(exported, 300, true, drawer.sport(), cloud);
							
							if (!ext.equals(".png"))
								path += ".png";
						} else {
							// Other photos are written from their compressed bytes, with .jpg or
							// .png added to match the stored format.
							photo.finishCompression();
							bytes = photo.compressed;
							
							if (photo.jpeg) {
								if (!ext.equals(".jpg") && !ext.equals("jpeg"))
									path += ".jpg";
							} else {
								if (!ext.equals(".png"))
									path += ".png";
							}
						}
						
						
						if (bytes != null) {
							
							// The file is written and opened only if bytes were produced; any
							// failure shows the access error.
							FileOutputStream out = new FileOutputStream(path);
							out.write(bytes);
							out.close();
							Utility.open(path);
						}
					} 

				} catch (Exception e) { drawer.message(MSSDFormat.errors(MSSDFormat.ERROR_ACCESS)); }
			}
		}
	}
	
	/**
	 * Changes the selected photo's step percent and repaints; it requires that no editor is open.
	 */
	protected void menuStepPercent() {
		synchronized (this) {
			
			cancel();
		
			if (!editor.visible() && selected >= 0 && selected < items.size()) {
				photos.stepPercent(items.get(selected).photo);
				list.invalidate();
			}
		}
	}
	
	/**
	 * After the set moves the photo, the index follows it and setActive finds it again by
	 * reference and scrolls it into view.
	 */
	protected void menuGoUp() {

		synchronized (this) {
			cancel();
			
			if (selected >= 0 && selected < items.size()) {
				Photo photo = items.get(selected).photo;
				if (photos.up(photo)) {
					if (selected > 0)
						selected--;
					list.setActive(photo);
				}
			}
		}
	}
	
	protected void menuGoDown() {

		synchronized (this) {
			cancel();
			
			if (selected >= 0 && selected < items.size()) {
				Photo photo = items.get(selected).photo;
				if (photos.down(photo)) {
					if (selected < items.size() - 1)
						selected++;
					list.setActive(photo);
				}
			}
		}
	}
	
	protected void menuThumbnail() {
		
		synchronized (this) {
			
			cancel();
			
			if (!editor.visible() && selected >= 0 && selected < items.size()) {
				photos.thumbnail(items.get(selected).photo);
				list.invalidate();
			}
		}
	}
	
	/**
	 * After deleting, the selection is cleared and the drawer is told about the new selection.
	 */
	protected void menuDeletePhoto() {
		
		synchronized (this) {
			
			cancel();
		
			if (selected >= 0 && selected < items.size()) {
				Photo photo = items.get(selected).photo;
				if (photo != null) {
					photos.delete(photo);
					selected = -1;
					list.showActive();
					drawer.setPhotoListSelection();
				}
			}
		}
	}
	
	/**
	 * Draws the global description followed by the items, scrolled by the outer offset field.
	 */
	protected class PhotoList extends Panel { 
		protected Scroller scroller;
			
		public PhotoList(Sprite.Context context) {
			super(context);
			
			scroller = new Scroller(this, Scroller.Type.VERTICAL, context.skin().search("scroll")) {
				@Override public void move(int dx, int dy) { 
					// The offset moves by dy, clamped to [height-2-total, 0]; the scroller is
					// stopped when the clamp leaves the offset unchanged.
					int o = offset - dy;
					if (o < PhotoList.this.height() - 2 - total) o = PhotoList.this.height() - 2 - total; 
					if (o > 0) o = 0; 
					if (o == offset) 
						scroller.stop(); 
					else { 
						offset = o; 
						PhotoList.this.invalidate(); 
					} 
				} 
				@Override public void scroll(double d) { 
					// Maps the fraction d onto the overflow range when content is taller than the
					// panel: height 400 and total 1000 give h -600, so d 0.5 gives offset -300.
					int h = PhotoList.this.height() - total;
					if (h < 0) { 
						int o = (int) (d * h); 
						if (o < h) o = h; 
						if (o > 0) o = 0; 
						if (o != offset) { 
							offset = o; 
							PhotoList.this.invalidate(); 
						} 
					} 
				} 
			};
		}
		
		@Override public boolean subpixels() { return false; }
		
		/**
		 * Re-measures, selects the item holding this exact photo by reference (the last match
		 * wins), scrolls it into view and notifies the drawer.
		 */
		protected void setActive(Photo photo) { 
			
			measure(false);
			
			if (photo != null) {
				
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).photo == photo) {
						selected = i;
						showActive();
					}
				}
				
				drawer.setPhotoListSelection();
			}
		}
		
		@Override public void grab(Sprite.Vector position) { scroller.grab(position, 0, 0, 0); } 
		@Override public void drag(Sprite.Vector position) { scroller.drag(position, 0, 0); } 
		@Override public void drop(Sprite.Vector position) { scroller.drop(); } 
		
		@Override public void roll(Sprite.Vector position, int clicks) { 
			// Each wheel event moves one fifth of the visible height, using only the sign of
			// clicks: height 502 gives 500, so the step is 100 px toward the top for negative
			// clicks.
			int o = height() - 2;
			int d = clicks < 0 ? -o : o;
			
			o = offset - d / 5; 
			if (o < height() - 2 - total) o = height() - 2 - total; 
			if (o > 0) o = 0; 
			if (o != offset) { 
				offset = o; 
				scroller.moving(); 
				invalidate();
			} 
		} 
		
		/**
		 * The index is first clamped into the list, with an empty list resetting both selection
		 * and offset to 0. The walk from prefix finds the item's top y and bottom iter, then the
		 * offset is set so the item fits and is kept within the content range. Example: bottom
		 * 400, item 900 to 1000 at offset 0 gives offset -600.
		 */
		protected void showActive() {
			if (selected >= 0) {
				int iter, y, b, n = items.size();
				
				if (selected >= n) {
					if (n > 0) {
						selected = n - 1;
					} else {
						selected = 0;
						offset = 0;
					}
				}
				
				y = prefix;
				b = height() - 2;
				
				for (int i = 0; i < items.size(); i++) {
					iter = y + items.get(i).height;
					
					if (i == selected) {
						if (y + offset < 0) offset = - y; 
						if (iter + offset > b) offset = b - iter; 
						if (offset + total < b) offset = b - total;
						if (offset > 0) offset = 0; 
						break;
					}
					
					y = iter;
				}
			}
			invalidate();
		}
		
		@Override public boolean click(Sprite.Vector position, Sprite.Click click) { 
			
			// A click while the editor is open only closes it.
			if (editor.visible())
				window().close(editor);
			else if (items != null) {
				
				// A click above the items clears the selection; a double click there edits the
				// global description.
				if (position.y < offset + prefix) { 
					
					selected = -1; if (click == Sprite.Click.DOUBLE) menuEditDescription(true);
				
				} else {
					int y = offset + prefix;
					int iter, q = -1;
					PhotoItem item = null;
					
					for (int i = 0; i < items.size(); i++) {
						PhotoItem current = items.get(i);
						iter = y + current.height;

						if (position.y >= y && position.y < iter) {
							q = i;
							item = current;
							break;
						} 
						
						y = iter;
					}
					
					// Because of the break, y holds the hit item's top, which the floating buttons
					// use for hit testing; a double click that misses them edits the photo.
					if (q == selected) {
						
						if (selected >= 0) {
							boolean buttonpress = false;
							
							for (PhotoItem.FloatingButton button : buttons) {
								if (button.hit(0, y, position)) {
									button.action();
									buttonpress = true;
									break;
								}
							}
							
							if (!buttonpress) { if (click == Sprite.Click.DOUBLE) edit(false); }
						}
					} else {
						// A click on another item, or below all items (q -1), changes the
						// selection; an item also moves the drawer to its part, scene and type.
						selected = q;
						
						if (item != null) {
							drawer.plan().jumpPart(item.part, item.photo.scene, item.photo.type);
							drawer.refresh();
						}
						
						invalidate();
						drawer.setPhotoListSelection();
					}
				}
			}
			return true;
		}
		
		protected void measure(boolean mass) {
			synchronized (PhotoManager.this) {
				measured = width();
				Bitmap bitmap = new Bitmap(1, 1);
				Canvas canvas = bitmap.canvas();
				canvas.font(normal);
				Wrap wrap = new Wrap(canvas);
				// The description wraps at the width minus two ascents and 4 px. prefix is one
				// ascent plus ascent+descent per line plus one descent, so ascent 12, descent 4
				// and three lines give 64.
				prefixArray = wrap.column(photos.description.plain(), measured - 2 * canvas.ascent() - 4, false);
				prefix = canvas.ascent() + prefixArray.length * (canvas.ascent() + canvas.descent()) + canvas.descent();
				if (items != null) 
					total = PhotoItem.measure(canvas, big, normal, bold, measured, measured, prefix, items, mass);
				canvas.drop();
			}
		}
		
		@Override public void draw(Canvas canvas, int width, int height) {
			synchronized (PhotoManager.this) {
				String str; 
				PhotoItem item; 
				int iter, i, q;
				Skin skin = context.skin();
				
				canvas.color(skin.foreground());
				// A width change since the last measure triggers a measure before drawing.
				if (measured != width) measure(false); 
				// Clipping leaves out the 1 px top and bottom border rows.
				canvas.clip(0, 1, width, height - 2); 
				
				q = offset + 2; 
				if (prefixArray != null) {
					canvas.font(normal);
					q += canvas.ascent();
					
					for (i = 0; i < prefixArray.length; i++) {
						iter = q + canvas.ascent();
						str = prefixArray[i];
						// lines starting with a zero-width space are drawn bold
						if (str.length() > 0 && str.charAt(0) == '\u200b')
							canvas.font(bold);
						canvas.text(str, canvas.descent(), iter); 
						canvas.font(normal);
						q = iter + canvas.descent();
					}
				}

				q = offset + prefix + 2;
				
				if (items != null) {
					for (i = 0; i < items.size(); i++) {
						item = items.get(i);
						iter = q + item.height;
						// Only items that overlap the visible area are drawn, but q advances for
						// every item.
						if (iter > 0 && q < height) {
							item.draw(canvas, 0, q, selected == i, drawer.plan(), attachmentIndicator);
							if (selected == i && buttons != null) { 
								
								for (Iterator<PhotoItem.FloatingButton> it = buttons.iterator(); it.hasNext(); )
									it.next().draw(canvas, 0, q);
								
								// The selected item gets a 2 px red outline after its buttons;
								// stroke and colour are restored afterwards.
								canvas.color(0xe00000);
								canvas.stroke(2);
								item.background(canvas, 0, q, width);
								canvas.stroke(1);
								canvas.color(skin.foreground());
							}
						}
						q = iter;
					}
				} 
				
				canvas.clip();
			}
			
			// The scrollbar is drawn outside the lock from the content height and the positive
			// scroll distance.
			if (scroller != null) scroller.draw(canvas, total, - offset, 1, 1, 0);
		}
	} 
	
	/**
	 * A print line: either a centred text or a text with a second text two inches to its right.
	 */
	protected class PairPart extends Part { 
		protected String first, second; 
		protected double size; 
		protected boolean center; 
			
		public PairPart(String first, double size, boolean center) { 
			this.first = first; 
			this.second = ""; 
			this.size = size; 
			this.center = center; 
		} 
			
		public PairPart(String first, String second, double size) {
			this.first = first; 
			this.second = second; 
			this.size = size; 
			this.center = false; 
		} 
			
		@Override public int height(int width, int spi) {
			// The height is 1.3 times the font size: size 0.24 at 300 dots per inch gives a 72 px
			// font and a 93 px line.
			return (int) (size * spi * 1.3); 
		} 
			
		@Override public void draw(Canvas canvas, int x, int y, int width, int height, int spi, int page, int pages) { 
			canvas.color(0x202020); 
			canvas.font(size * spi); 
				
			// The baseline sits one descent above the bottom of the part.
			if (center)
				canvas.text(first, x + (width - canvas.width(first)) / 2, y + height - canvas.descent());
			else {
				canvas.text(first, x, y + height - canvas.descent());
				canvas.text(second, x + 2 * spi, y + height - canvas.descent());
			}
		}
	} 
}
