/*
 * Hosts an editable drawing plan as a navigable panel and routes toolbar buttons, keyboard,
 * pointer, zoom and painting to the wrapped Plan. The constructor builds the Plan, registers the
 * center and right toolbar buttons on the driver, and then creates a PhotoMask overlay whose
 * capture and crop callbacks go back through the plan. Pointer events reach the photo mask first
 * and fall through to plan.set() only when the mask does not consume them. Input handlers and draw
 * lock on the plan object, so event handling and painting never touch it at the same time. Popup
 * panels are looked up by part name, and at most one is open at a time.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.field.Choice;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PrograssBar;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Element;
import evlelix.core.draw.Part;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Utility;
import evlelix.core.widget.Navigable;
import evlelix.core.widget.Sprite;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class PlanPanel extends Navigable {
	protected Drawer drawer;

	private Plan plan;
	private Map<String,PopupPanel> panels;
	private PopupPanel panel;

	/**
	 * Position of the last click made outside viewer mode; select(Part, Element) places the popup
	 * near it, or at 0,0 while it is still null.
	 */
	private Vector hotspot;

	private PhotoMask photomask;
	private boolean viewer; // shadows photomask.viewer
	private boolean enablePan;
	/**
	 * Stays true until the first move() where both sides exceed 40, which fits the plan once and
	 * clears it.
	 */
	private boolean fitting;
	private String backgroundCredit;
	private ConfirmPanel deletePhase;
	private ViewButtonSwitch imgCutter;

	public PlanPanel(Drawer drawer, ViewHostPanel driver, Library library, Map<String,PopupPanel> panels, PhotoSet photoSet, CloudConnection cloud) {
		super(driver.viewContext());
		this.drawer = drawer;
		// Each zoom step multiplies or divides the scale by this rate, e.g. one roll notch gives
		// 1.05 or about 0.952.
		zoomStepRate = 1.05;
		this.panels = panels;
		viewer = false;
		new PhotoMaskMenu(this);
		plan = new Plan(this, drawer.sport().preferences(), library, cloud, photoSet, context.skin());
		// Deleting a phase goes through a confirmation panel, and only its yes() changes the plan.
		deletePhase = new ConfirmPanel(context, "drawer_delete_phase") {
			@Override
			public void yes() {
				plan.tool(null); // terminates tools (ex: linear measure)
				plan.deleteScene(new Action() {
					@Override
					public void execute() {}});
				drawer.jumpOver();
			}};

		driver.center(new ViewButton(2, 2, "image/add_phase.png", "drawer_bp_add_phase") {
			@Override
			public void action() {
				plan.tool(null); // terminates tools (ex: linear measure)
				plan.addScene(new Action() {
					@Override
					public void execute() {}});
				drawer.jumpOver();
			}});

		driver.center(new ViewButtonPhase(driver, plan) {
			@Override
			public void backward() {
				tool(null); // terminates tools (ex: linear measure)
				// The scene step is recorded in the model as a StepSceneHistory (old index, new
				// index) before the scene actually changes.
				plan.set().model().modify(plan.new StepSceneHistory(scene(), scene() - 1));
				scene(scene() - 1);
			}
			@Override
			public void forward() {
				tool(null); // terminates tools (ex: linear measure)
				plan.set().model().modify(plan.new StepSceneHistory(scene(), scene() + 1));
				scene(scene() + 1);
			}});

		ViewButtonSwitch vbs;
		driver.center(vbs = new ViewButtonSwitch(2, 2, "", 0, "drawer_bp_ghost_phase", "image/casper_off.png", "image/casper_on.png") {
			@Override
			public void switched(int value) {
				plan.tool(null); // terminates tools (ex: linear measure)
				plan.ghosts(value > 0);
			}});
		// Starts the ghost switch in the plan's current ghost state so the icon matches.
		vbs.value(plan.ghosts() ? 1 : 0);
		driver.center(new ViewButton(2, 2, "image/auto_arrow_2.png", "drawer_bp_auto_arrow") {
			@Override
			public void action() {
				plan.createArrowAccessories();
			}});
		driver.center(new ViewButton(2, 2, "image/focus_2.png", "drawer_bp_focus") {
			@Override
			public void action() {
				plan.focusOnBall();
			}});
		driver.center(new ViewButton(2, 2, "image/delete.png", "drawer_bp_delete_phase") {
			@Override
			public void action() {
				deletePhase.open();
			}});


		driver.right(vbs = new ViewButtonSwitch(2, 2, "2DNavigationMode", 1, "drawer_bp_pan_lock", "image/arrow_lock.png", "image/pan.png") {
			@Override
			public void switched(int value) {
				enablePan = value > 0;
			}});
		// Reads the switch back once after creation, because switched() only updates enablePan
		// when the user toggles it.
		enablePan = vbs.value() > 0;


		driver.right(imgCutter = new ViewButtonSwitch(2, 1, "drawer_bp_image_cropp", "image/img_cut.png", "image/img_cut_neg.png") {
			@Override
			public void switched(int value) {
				// Locks the plan because draw and the input handlers read photomask.active and the
				// plan under the same lock.
				synchronized(plan) {
					PlanPanel.this.tool(null); // terminates tools (ex: linear measure)
					if (photomask.active) {
						photomask.active(false);
						driver.visibility(2);
					} else {
						photomask.active(true);
						// The visibility value passed to the driver depends on whether the plan
						// has exactly one scene.
						driver.visibility(plan.scenes() == 1 ? 8 : 24);
					}
					PlanPanel.this.invalidate();
				}
			}});
		driver.right(new ViewButtonZoom() {
			@Override
			public void zoom(double factor) {
				Vertex pin = new Vertex(PlanPanel.this.width() / 2, PlanPanel.this.height() / 2);
				// A negative factor means zoom out: -1 becomes 1/1.05 (about 0.952), while 1
				// becomes 1.05; the pin is the panel center.
				factor = (factor < 0) ? -factor / zoomStepRate : factor * zoomStepRate;
				// The model is updated only when the view reports that the zoom actually changed
				// it.
				if (PlanPanel.this.plan.update(plan.set().view().zooming(pin, factor))) {
					PlanPanel.this.plan.set().model().update();
				}
			}});

		// Created after the buttons; move() may run before this point, which is why move() checks
		// photomask for null.
		photomask = new PhotoMask(this.drawer, this, photoSet, cloud, driver, false) {
			@Override
			public void invalidate() {
				PlanPanel.this.invalidate();
			}
			@Override
			public void close() {
				// nothing to do
			}
			@Override
			public Photo photo(int width, int height, int leading, int top, int trailing) {
				return PlanPanel.this.capture(width, height, leading, top, trailing);
			}
			@Override
			public Vertex crop(int leading, int top, int width, int height) {
				return PlanPanel.this.cutting(leading, top, width, height);
			}
			@Override
			public void slideshow(SlideAssembler slide, int width, int height, int wred, int hred, int trailing) {
				// The photo is captured once and then re-rendered for each phase, so its size and
				// reductions are the same on every slide.
				Photo photo = PlanPanel.this.capture(width, height, wred, hred);
				for (int phase = 0; phase < plan.scenes(); phase++) {
					// Subtitle is total over phase number, e.g. with 3 scenes: "3 / 1", "3 / 2",
					// "3 / 3".
					String sub = new StringBuilder(Integer.toString(drawer.scenes())).append(" / ").append(Integer.toString(phase + 1)).toString();
					photo.scene = phase;
					PlanPanel.this.capture(photo, trailing);
					slide.slide(photo.bitmap, sub, "");
				}
			}
			@Override
			public void animate(File file, PrograssBar bar, int width, int height, int wred, int hred, boolean fast, boolean loop, int leading, int trailing) throws IOException {
				plan.animate(file, bar, width, height, wred, hred, fast, loop, leading, trailing);
			}
			@Override
			public int scene() {
				return PlanPanel.this.scene();
			}};
		driver.visibility(2);
		buffered(new Bitmap(drawer.sport().string("background")), true);
		backgroundCredit = drawer.sport().string("credit");
		// The grab tolerance is 16 pixels when a mouse is flagged, otherwise a fixed physical size
		// of 0.2 inch.
		plan.set().view().latitude = Utility.flag(Utility.Flag.MOUSE) ? 16 : inch(0.2);
		fitting = true;
	}

	public Plan plan() {return plan;}

	public Sport sport() {return drawer.sport();}

	public void viewer(boolean active) {
		// Acts only on a real change, so repeated calls neither re-notify the mask nor repaint.
		if (viewer != active) {
			viewer = active;
			photomask.viewer(active);
			invalidate();
		}
	}

	public void refreshPanel() {
		for (String key : panels.keySet()) {
			panels.get(key).refresh();
		}
	}


	//
	// Delegation to main (active) plan.
	//

	public boolean portrait() {
		return plan.portrait();
	}

	public boolean ghosts() {
		return plan.ghosts();
	}

	public void ghosts(boolean ghosts) {
		plan.ghosts(ghosts);
	}

	public PlanPart part(int part) {
		return plan.part(part);
	}

	public int part() {
		return plan.part();
	}

	public int parts() {
		return plan.parts();
	}

	public void scene(int phase) {
		drawer.jumpOver();
		plan.scene(phase);
	}

	public int scene() {
		return plan.scene();
	}

	public int scenes() {
		return plan.scenes();
	}

	public void backFrom3D(int phase) {
		synchronized(plan) {
			// Records a history step from the 3D phase to the current scene only when they differ.
			if (scene() != phase) {
				plan.set().model().modify(plan.new StepSceneHistory(phase, scene()));
			}
		}
		imgCutter.value(0);
		context.window().focus(this);
	}

	public int ambient(int def) {
		return plan.ambient(def);
	}

	public void erase() {
		plan.erase(true);
	}


	//
	// User interaction
	//

	@Override
	public boolean subpixels() {return true;}

	@Override
	public void typed(char character) {
		// Typed keys reach the plan only when neither viewer mode nor the photo mask is active.
		if (!viewer && !photomask.active) {
			plan.key(character);
		}
	}

	@Override
	public void control(int character, boolean up, boolean shift, boolean control) {
		if (!viewer) {
			if (photomask.active) {
				photomask.control(character, up, shift, control);
			} else {
				plan.control(character, up, shift, control);
			}
		}
	}

	protected void variant(Choice tool) {
		plan.variant(tool);
	}

	public void grid(boolean grid) {
		plan.grid(grid);
	}

	/**
	 * Panning is allowed whenever the pan switch is on or the photo mask is cropping.
	 */
	public boolean pan() {
		return enablePan || photomask.active;
	}

	public void clear(Canvas canvas, int width, int height) {
		// do nothing (keep background)
	}

	@Override
	public void grab(Vector click) {
		synchronized (plan) {
			if (!photomask.grab(click)) {
				if (!context.form().shift()) {
					// Without the shift key held, any shift-based selection state in the plan is
					// released before the new grab.
					plan.releaseShift();
				}
				// The last flag tells the plan that edits are blocked while cropping or viewing.
				plan.set().grab(new Vertex(click.x, click.y), photomask.active || viewer);
			}
		}
	}

	@Override
	public void drag(Vector scroll) {
		synchronized (plan) {
			if (!photomask.drag(scroll)) {
				plan.set().drag(new Vertex(scroll.x, scroll.y));
			}
		}
	}

	@Override
	public void drop(Vector scroll) {
		synchronized (plan) {
			if (!photomask.drop(scroll)) {
				plan.set().drop(new Vertex(scroll.x, scroll.y));
			}
		}
	}

	/**
	 * Always reports the click as handled; in viewer mode it only calls the select() hook and does
	 * not store the hotspot.
	 */
	@Override
	public boolean click(Vector click, Click type) {
		synchronized (plan) {
			checkFocus();
			if (viewer) {
				select();
			} else {
				hotspot = click;
				// Any click that is not a double click is passed as true.
				plan.set().click(new Vertex(click.x, click.y), type != Sprite.Click.DOUBLE, photomask.active || viewer);
			}
		}
		return true;
	}

	public Selector selector() {
		return plan.selector();
	}

	public void select() {
		// override me
	}

	public void checkFocus() {
		// override me
	}


	//
	// Zoom support
	//

	@Override
	public void roll(Vector pin, int delta) {
		// Negative delta zooms in by 1.05, any other delta zooms out by 1/1.05.
		zoom(pin, delta < 0 ? zoomStepRate : 1 / zoomStepRate);
	}

	@Override
	public void zoom(Vector pin, double factor) {
		synchronized (plan) {
			Vertex center = new Vertex(pin.x, pin.y);
			if (plan.update(plan.set().view().zooming(center, factor))) {
				plan.set().model().update();
			}
		}
	}

	/**
	 * zooms the view when the selector is the active tool, otherwise forwards the zoom to the active tool
	 */
	public void sizing(Vector pin, double factor) {
		synchronized (plan) {
			Vertex center = new Vertex(pin.x, pin.y);
			if (plan.set().tool() == plan.selector()) {
				if (plan.update(plan.set().view().zooming(center, factor))) {
					plan.set().model().update();
				}
			} else {
				plan.set().tool().zoom(center, factor);
			}
		}
	}


	//
	// Other usual graphic widget callbacks
	//

	@Override
	public void move(int x, int y, int w, int h) {
		super.move(x, y, w, h);
		if (plan != null) {
			synchronized (plan) {
				// Fits once with a 0.05 margin, and only after the panel has a usable size larger
				// than 40 on both sides.
				if (w > 40 && h > 40 && fitting) {
					fitting = false;
					plan.set().fit(0.05);
				}
				if (photomask != null) photomask.size(w, h); // may be called by super constructor, plus not ready yet as null
			}
		}
	}


	//
	// Centered utility methods
	//

	public void tool(Tool tool) {
		plan.tool(tool);
	}

	/**
	 * A null part, or a part with no registered pane, closes the open popup. The same pane as
	 * before is left open. A different pane replaces the old one, but it is opened only for a
	 * Sketch, and it is recorded as current even when it is not opened.
	 */
	public void select(Part part, Element element) {
		PopupPanel pane = (part == null) ? null : panels.get(part.name());

		if (pane == null) {
			if (panel != null) {
				panel.close();
				panel = null;
			}
		} else if (pane != panel) {
			if (panel != null) {
				panel.close();
			}
			if (part instanceof Sketch) {
				if (hotspot == null) {
					pane.open((Sketch) part, element, 0, 0, width(), height());
				} else {
					pane.open((Sketch) part, element, (int) hotspot.x, (int) hotspot.y, width(), height());
				}
			}
			panel = pane;
		}
	}

	@Override
	public boolean escape() {
		if (plan != null) {
			synchronized (plan) {
				plan.set().tool(null); // terminates tools (ex: linear measure)
				plan.set().tool().reset();
			}
		}
		if (panel != null) {
			panel.close();
			panel = null;
		}
		if (photomask != null) {
			if (photomask.active) {
				imgCutter.value(0);
			}
		}
		return true;
	}

	protected Photo capture(int width, int height, int wred, int hred, int trailing) {
		Photo photo = capture(width, height, wred, hred);
		// A null capture is returned as is, without rendering.
		if (photo != null) capture(photo, trailing);
		return photo;
	}

	protected Vertex cutting(int leading, int top, int width, int height) {
		return plan.cutting(leading, top, width, height);
	}

	protected Photo capture(int width, int height, int wred, int hred) {
		return plan.capture(width, height, wred, hred);
	}

	protected void capture(Photo photo, int trailing) {
		plan.capture(photo, trailing);
	}

	protected void changePhoto(PhotoItem item) {
		photomask.changePhoto(item.photo, 0, 0, width(), height());
	}


	//
	// Drawing
	//

	@Override
	public void draw(Canvas canvas, int width, int height) {
		// The credit text is drawn first, so the plan and then the photo mask paint over it.
		canvas.font(inch(0.13));
		canvas.color(0xb0e0e0e0);
		canvas.text(backgroundCredit, inch(0.1), height - inch(0.1));
		if (plan != null) {
			synchronized (plan) {
				plan.set().draw(canvas, width, height, 0, plan.field().blanco());
				photomask.draw(canvas, width, height);
			}
		}
	}


	//
	// Contextual menu's pass-throughs
	//

	public void drop() {
		plan.drop();
	}

	public void serie(boolean serie) {
		plan.serie(serie);
	}

	public boolean serie() {
		return plan.serie();
	}

	public void increment(boolean increment) {
		plan.increment(increment);
	}

	public boolean increment() {
		return plan.increment();
	}

	public Model3D model(int phase) {
		return plan.model(phase);
	}

	public Model3D model() {
		return plan.model();
	}


	//
	// Model / file management
	//

	public boolean modified() {
		return plan.modified();
	}

	public boolean save(OutputStream stream) {
		return plan.save(stream, true);
	}

	public boolean load(InputStream stream) {
		// A zero result means success; any other code is turned into a message for the drawer, and
		// false is returned.
		int reason = plan.load(stream, false);
		if (reason == 0) {
			return true;
		} else {
			drawer.message(MSSDFormat.errors(reason));
			return false;
		}
	}

	public void loaded(String path, long projectName, long length, boolean modified) {
		// Turns the image cutter off before reporting the load, so a newly loaded file does not
		// open in crop mode.
		imgCutter.value(0);
		drawer.loaded(path, projectName, length, modified);
	}

	public void generateAll() {
		drawer.generateAll();
	}

}
