/*
 * Hosts the drawing screen: a side menu, a photo manager strip, a 2D plan editor with its tool
 * panel, a 3D view and an exercise sheet. The inner layout classes place these from shared bar
 * widths. Mode methods such as edit, view3D and sheet switch which children are visible and then
 * call rearange so each visible child re-runs its layout. The loading flag is guarded by the
 * instance lock.
 */
package evlelix.coach.draw;

import evlelix.coach.db.Record;
import evlelix.coach.db.StringField;
import evlelix.coach.draw.arrow.ArrowPanel;
import evlelix.coach.draw.field.GatePanel;
import evlelix.coach.draw.gadgets.AttackPanel;
import evlelix.coach.draw.gadgets.BallPanel;
import evlelix.coach.draw.gadgets.BuoyPanel;
import evlelix.coach.draw.gadgets.ColorPanel;
import evlelix.coach.draw.gadgets.FootPanel;
import evlelix.coach.draw.gadgets.HurdlePanel;
import evlelix.coach.draw.gadgets.LadderPanel;
import evlelix.coach.draw.gadgets.RegionPanel;
import evlelix.coach.draw.gadgets.RibbonPanel;
import evlelix.coach.draw.gadgets.RingPanel;
import evlelix.coach.draw.gadgets.RulerPanel;
import evlelix.coach.draw.gadgets.SignPanel;
import evlelix.coach.draw.gadgets.SingleDollPanel;
import evlelix.coach.draw.gadgets.StepBoxPanel;
import evlelix.coach.draw.gadgets.StickPanel;
import evlelix.coach.draw.gadgets.TextPanel;
import evlelix.coach.draw.player.PlayerPanel;
import evlelix.coach.utils.CloudConnection;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.print.Part;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

//--------------------------------------------------------------------------------------------------
// Drawer widget
//--------------------------------------------------------------------------------------------------

public class Drawer extends Panel
{
	/**
	 * resizeManager stores the chosen manager width under this preferences key, and the first wide
	 * move reads it back.
	 */
	private static final String KEY_MANAGER_SIZE = "DrawerPhotoManagerWidth";

	protected ViewHostPanel host2d;
	protected ViewHostPanel host3d;
	protected View3D view3d;
	protected PlanPanel plan;
	protected PhotoSet photos;

	/**
	 * These are pixel widths: toolBar for the tool panel, menuBar for the side menu, managerBar
	 * for the photo manager (clamped by setManagerSize), and clientMin, the narrowest client
	 * before the tool panel is pushed away. oldScene keeps the 2D scene while 3D is shown.
	 */
	protected int toolBar, menuBar, managerBar, oldScene, clientMin;
	protected BasicPanel basic;
	protected PhotoManager manager;
	protected DrawerSideMenu menu;
	protected ExerciseSheet sheet;
	protected CloudConnection cloud;
	protected boolean viewer, loading, firstarange;

	protected MessagePanel messenger;

	public Drawer (Sprite.Context context, Library library, CloudConnection cloud, 
			List<FlagMatrix.Item> flags, StringField type)
	{
		super (context.domain ("drawer"));
		this.cloud = cloud;
		visible (false);
		viewer = false;
		loading = false;
		firstarange = true;
		toolBar = inch (2.4);
		menuBar = inch (0.4) + 4;
		managerBar = inch (5.2);
		clientMin = inch (7.0);

		photos = new PhotoSet (this);
		sheet = new ExerciseSheet (new Sprite.Context (this, context, new ClientLayout ()), flags);
		sheet.visible (false);
		

		// The map goes to PlanPanel while it is still empty, and entries are added afterwards.
		// Several keys share one panel instance: the three region shapes, and the four items
		// served by the ColorPanel.
		Map map = new TreeMap<> ();

		host2d = new ViewHostPanel (new Sprite.Context (this, context, new ClientLayout ()), true, this);
		messenger = new MessagePanel (context);
		// This anonymous subclass forwards selection to Drawer.select and gives the plan window
		// focus when it lacks it.
		plan = new PlanPanel (this, host2d, library, map, photos, cloud) 
		{
			@Override
			public void select ()
			{
				Drawer.this.select ();
			}

			@Override
			public void checkFocus ()
			{
				if (!Drawer.this.plan.focused ())
					context.window ().focus (Drawer.this.plan);
			}
		};
		host3d = new ViewHostPanel (new Sprite.Context (this, context, new ClientLayout ()), false, this);
		host3d.visible (false);
		view3d = new View3D (this, host3d, photos, cloud);

		ColorPanel balls = new ColorPanel (context, plan, plan.plan ());
		PreferencesPanel.assign (this, plan.plan ());
		map.put ("player", new PlayerPanel (context, plan, plan.plan ()));
		map.put ("buoy", new BuoyPanel (context, plan, plan.plan ()));
		map.put ("ball", new BallPanel (context, plan, plan.plan ()));
		map.put ("gate", new GatePanel (context, plan, plan.plan ()));
		map.put ("arrow", new  ArrowPanel (context, plan, plan.plan ()));

		RegionPanel region = new RegionPanel (context, plan, plan.plan ()); 
		map.put ("rectangle", region);
		map.put ("circle", region);
		map.put ("polygon", region);
		map.put ("text", new TextPanel (context, plan, plan.plan ()));
		map.put ("ruler", new RulerPanel (context, plan, plan.plan ()));
		map.put ("ladder", new LadderPanel (context, plan, plan.plan ()));
		map.put ("attack", new AttackPanel (context, plan, plan.plan ()));
		map.put ("foot", new FootPanel (context, plan, plan.plan ()));
		map.put ("hurdle", new HurdlePanel (context, plan, plan.plan ()));
		map.put ("singledoll", new SingleDollPanel (context, plan, plan.plan ()));
		map.put ("ring", new RingPanel (context, plan, plan.plan ()));
		map.put ("stepbox", new StepBoxPanel (context, plan, plan.plan ()));
		map.put ("stick", new StickPanel (context, plan, plan.plan ()));
		map.put ("sign", new SignPanel (context, plan, plan.plan ()));
		map.put ("ribbon", new RibbonPanel (context, plan, plan.plan ()));
		map.put ("bosu", balls);
		
		map.put ("gymmat", balls);
		map.put ("picket", balls);
		map.put ("gymbench", balls);

		// manager is created last. Both layouts null-check manager and basic, so any layout run
		// before then treats them as hidden.
		menu = new DrawerSideMenu (new Sprite.Context (this, context, new MenuLayout ()), this);
		basic = new BasicPanel (new Sprite.Context (this, context, new ToolLayout ()),
				this, plan, cloud);
		basic.visible (true);
		basic.arange ();
		basic.updateControls ();

		manager = new PhotoManager (new Sprite.Context (this, context, new ManagerLayout ()), 
				this, photos, cloud, type);
		manager.visible (false);

		sheet (false);
	}

	public Sport sport ()
	{
		return cloud.sport ();
	}

	public void message (String message)
	{
		messenger.open (message);
	}

	@Override
	public void move (int x, int y, int width, int height)
	{
		// On the first move wider than 6 inches, once the plan exists, the saved manager width is
		// restored. Later moves re-clamp the current width against the new size. The saved value
		// is clamped too, so a zero becomes 5.2 inches.
		if (firstarange && width > inch (6.0) && plan != null)
		{
			setManagerSize (context.form ().preferences ().integer (KEY_MANAGER_SIZE),
					width);
			firstarange = false;
		}
		else
			setManagerSize (managerBar, width);
		super.move (x, y, width, height);
	}

	public void updateUnit ()
	{
		if (basic != null)
			basic.updateControls ();
	}

	public void setEconoMode (boolean on)
	{
		manager.setEconoMode (on);
		manager.refresh ();
	}

	/**
	 * Clamps size to between 5.2 inches and half the width, and reports whether managerBar
	 * changed. The minimum is applied last, so it wins when half the width is smaller. If 5.2
	 * inches is 500 pixels, width 800 gives max 400 and a result of 500.
	 */
	protected boolean setManagerSize (int size, int width)
	{
		int small = inch (5.2);
		int max = width / 2;
		if (size > max)
			size = max;
		if (size < small)
			size = small;
		if (managerBar == size)
			return false;
		managerBar = size;
		return true;
	}

	/**
	 * The requested size is saved as given, and move clamps it again when it is read back.
	 */
	protected boolean resizeManager (int size)
	{
		if (setManagerSize (size, width ()))
		{
			arange ();
			context ().form ().preferences ().set (KEY_MANAGER_SIZE, size);
			return true;
		}
		return false;
	}

	public Plan plan ()
	{
		return plan.plan ();
	}

	/**
	 * Passes the flag to the plan and the 3D view and relays out the children. edit() later reads
	 * it to keep the tool panel hidden.
	 */
	public void viewer (boolean value)
	{
		if (viewer != value)
		{
			viewer = value;
			plan.viewer (value);
			view3d.viewer (value);
			rearange ();
		}
	}

	@Override
	public void visible (boolean value)
	{
		super.visible (value);
	}

	public void select ()
	{
		// Hook for subclasses
	}

	public Sprite.Context client ()
	{
		return new Sprite.Context (this, context, new ClientLayout ());
	}

	public void refresh ()
	{
		if (manager != null)
			manager.refresh ();
		if (host2d != null)
			host2d.refresh ();
		if (host3d != null)
			host3d.refresh ();
	}

	public void jumpOver ()
	{
		if (manager != null)
			manager.jumpOver ();
	}

	public boolean sheetVisible ()
	{
		return sheet.visible ();
	}

	public void sheet (boolean on)
	{
		if (sheet != null)
			menu.sheet (on);
	}

	/**
	 * Switches to sheet mode by hiding the 2D, 3D and tool panels, and leaves the manager's
	 * visibility alone.
	 */
	public void sheet ()
	{
		if (sheet != null && !sheet.visible ())
		{
			menu.sheet (true);
			host3d.visible (false);
			host2d.visible (false);
			basic.visible (false);
			sheet.visible (true);
			rearange ();
		}
	}

	public boolean manage ()
	{
		return manager.visible ();
	}

	/**
	 * Re-runs the layout of each visible child with the current bar widths, and basic also
	 * re-arranges its own contents. menu must exist before this runs, because invalidate is called
	 * on it without a null check.
	 */
	private void rearange()
	{
		if (basic != null && basic.visible ())
		{
			basic.context ().move (basic, null);
			basic.arange ();
		}
		if (host2d != null && host2d.visible ())
			host2d.context ().move (host2d, null);
		if (host3d != null && host3d.visible ())
			host3d.context ().move (host3d, null);
		if (plan != null && plan.visible ())
			plan.context ().move (plan, null);
		if (sheet != null && sheet.visible ())
			sheet.context ().move (sheet, null);
		if (menu != null)
			menu.context ().move (menu, null);
		menu.invalidate ();
	}

	/**
	 * Showing or hiding the manager shifts the x offset that ToolLayout and ClientLayout compute,
	 * so every change is followed by a relayout.
	 */
	public void manage (boolean on)
	{
		if (on)
		{
			if (!manager.visible ())
			{
				menu.manage (true, manager.selected ());
				manager.visible (true);
				rearange ();
			}
		}
		else if (manager.visible ())
		{
			manager.visible (false);
			menu.manage (false, false);
			rearange ();
		}
	}

	public Bitmap thumbnail ()
	{
		return null;
	}

	public boolean viewing3D ()
	{
		return host3d.visible ();
	}

	protected void view3D ()
	{
		if (!host3d.visible ())
		{
			oldScene = plan.scene ();
			view (plan.model (), true);
			host3d.visible (true);
			host2d.visible (false);
			if (sheet != null)
				sheet.visible (false);
			basic.visible (false);
			rearange ();
		}
	}

	/**
	 * If the plan is showing, the scene is recorded and the 2D host and tool panel are hidden
	 * first. The 3D title is the manager name, with the part name added when there are several
	 * parts: "Drill" and "Warm-up" give "Drill - Warm-up", and an empty name gives just "Warm-up".
	 */
	public void view (Model3D model, boolean preservePhotos)
	{
		if (plan.visible ())
		{
			oldScene = plan.scene ();
			host2d.visible (false);
			basic.visible (false);
			rearange ();
		}
		String title = manager.name ();
		if (plan.plan ().parts () > 1)
		{
			if (title.length () > 0)
				title += " - ";
			title += plan.plan ().partName ();
		}
		view3d.view (model, title, preservePhotos);
		host3d.visible (true);
	}

	protected void changePhoto (PhotoItem item)
	{
		if (host3d.visible ())
			view3d.changePhoto (item);
		else
			plan.changePhoto (item);
	}

	public void setp3D (int step)
	{
		plan.scene (plan.scene () + step);
		view (plan.model (), false);
		manager.jumpOver ();
	}

	public Model3D model (int index)
	{
		return plan.model (index);
	}

	public PlanPart part (int option)
	{
		return plan.part (option);
	}

	public int part ()
	{
		return plan.part ();
	}

	public int parts ()
	{
		return plan.parts ();
	}

	public int scenes ()
	{
		return plan.scenes ();
	}
	
	public int scene ()
	{
		return plan.scene ();
	}

	public boolean editing ()
	{
		return host2d.visible ();
	}

	/**
	 * Restores the 2D host, the tool panel (unless in viewer mode) and the scene saved on entering
	 * 3D. The 2D host is refreshed even if it was already showing.
	 */
	public void edit ()
	{
		if (!host2d.visible ())
		{
			host3d.visible (false);
			host2d.visible (true);
			if (!viewer)
				basic.visible (true);
			if (sheet != null)
				sheet.visible (false);
			rearange ();
			plan.backFrom3D (oldScene);
		}
		host2d.refresh ();
	}

	public void setPhotoListSelection ()
	{
		menu.selection ();
	}

	public void drawLoaded ()
	{
		basic.opened ();
	}

	public void erase ()
	{
		plan.erase ();
		photos.clear ();
		manager.erase ();
		cloud.title ("");
		if (sheet != null)
			sheet.release ();
	}

	public void open (String fileNameWithoutExtension)
	{
		if (sheet != null)
			sheet.release ();
		basic.open (fileNameWithoutExtension, true, false);
	}
	
	/**
	 * load(Record) sets the flag and the other load and loaded methods clear it, all under this
	 * object's monitor.
	 */
	public boolean loading ()
	{
		synchronized (this)
		{
			return loading;
		}
	}
	
	public void loaded ()
	{
		synchronized (this)
		{
			loading = false;
			host2d.refresh ();
		}
	}

	/**
	 * Marks loading, hands the record to the sheet and the manager, and empties the plan.
	 */
	public void load (Record record)
	{
		synchronized (this)
		{
			loading = true;
			sheet.load (record);
			manager.load (record);
			plan.erase ();
		}
	}

	public boolean load (InputStream in, boolean microConnection)
	{
		synchronized (this)
		{
			boolean success = plan.load (in);
			loading = false;
			manager.refresh ();
			return success;
		}
	}

	public void loaded (String draw, long streamLength, long fileLength, boolean fromCloud)
	{
		host2d.refresh ();
		if (draw != null)
			manager.loaded (draw, streamLength, fileLength, fromCloud);
	}
	
	public void generateAll ()
	{
		manager.generateAll (0, false);
	}

	/**
	 * Reduces a path to its base name: "docs/drills/run.draw" becomes "run". A separator or dot at
	 * index 0 is left in place, and an empty path passes through unchanged.
	 */
	public void loaded (String filePath)
	{
		if (filePath.length () > 0)
		{
			int pos = filePath.lastIndexOf ('/');
			int pos2 = filePath.lastIndexOf ('\\');
			if (pos > 0 || pos2 > 0)
				filePath = filePath.substring ((pos > pos2 ? pos : pos2) + 1);
			pos = filePath.lastIndexOf ('.');
			if (pos > 0)
				filePath = filePath.substring (0, pos);
		}
		manager.loaded (filePath);
		host2d.refresh ();
	}

	protected List<Part> printHeader (int inkResolution, int workArea, int fontSize)
	{
		return manager.printHeader (inkResolution, workArea, fontSize);
	}

	protected String name ()
	{
		return manager.name ();
	}
	
	public boolean modified ()
	{
		return plan.modified ();
	}

	public boolean save (OutputStream out)
	{
		viewer (viewer);
		return plan.save (out);
	}
	
	protected void capture (Photo photo)
	{
		capture (photo, 2400);
	}

	/**
	 * Type 1 captures the 2D plan and type 2 the 3D view. Any other type captures nothing.
	 */
	protected void capture (Photo photo, int inkResolution)
	{
		if (photo.type == 1)
			plan.capture (photo, inkResolution);
		else if (photo.type == 2)
			view3d.capture (photo, inkResolution);
	}

	public boolean econo ()
	{
		return manager.econoMode;
	}
	
	@Override
	public void draw (Canvas canvas, int width, int height) 
	{
		Skin skins = context.skin ();
		canvas.color (skins.frame ());
		canvas.line (0, 0, width, 0);
		int shading = skins.shading ();
		if (shading != -1)
		{
			canvas.color (shading);
			canvas.line (0, 1, width, 1);
		}
	}

	/**
	 * Each layout reads the Drawer's bar widths at the moment it moves a child, and all layouts
	 * start at y 2 below the lines painted by draw.
	 */
	protected class MenuLayout extends Sprite.Layout
	{
		private int margin = 2;
			
		public MenuLayout ()
		{
		}
	
		@Override
		public void move (Sprite.Context context, Sprite caster)
		{
			int x = 0;
			int width = menuBar - margin;
			int height = context.owner ().height ();
			caster.move (x, 2, width, height - 2);
		}
	}

	protected class ManagerLayout extends Sprite.Layout
	{
		private int margin = 2;
			
		public ManagerLayout ()
		{
		}
	
		@Override
		public void move (Sprite.Context context, Sprite caster)
		{
			// The manager sits to the right of the menu, whether or not it is visible.
			int x = menuBar;
			int width = managerBar - margin;
			int height = context.owner ().height ();
			caster.move (x, 2, width, height - 2);
		}
	}

	protected class ToolLayout extends Sprite.Layout
	{
		private int margin = 2;
			
		public ToolLayout ()
		{
		}
	
		@Override
		public void move (Sprite.Context context, Sprite caster)
		{
			// The tool panel is right-aligned with width toolBar, or 0 when hidden. If the manager
			// is shown and the client would be narrower than clientMin, the panel goes to total −
			// margin, past the edge. For example, total 1000, menu 40, manager 500 and toolBar 230
			// leave 230, which is below a clientMin of 672.
			int x = menuBar;
			if (manager != null && manager.visible ())
				x += managerBar;
			int width = basic != null && basic.visible () ? toolBar : 0;
			int total = context.owner ().width ();
			// too little room for the client: push the tool bar off the right edge
			if (x > menuBar && width > 0 && total - x - width < clientMin)
				x = total - margin;
			else
				x = total - width;
			int height = context.owner ().height ();
			caster.move (x + margin, 2, width - margin, height - 2);
		}
	}


	protected class ClientLayout extends Sprite.Layout
	{
		public ClientLayout ()
		{
		}
	
		@Override
		public void move (Sprite.Context context, Sprite caster)
		{
			// The client fills the space between the menu or manager and the tool panel. In the
			// same squeeze case, total is widened by the tool width so the client also takes that
			// space. With the numbers above, it becomes 460 wide instead of 230.
			int x = menuBar;
			if (manager != null && manager.visible ())
				x += managerBar;
			int width = basic != null && basic.visible () ? toolBar : 0;
			int total = context.owner ().width ();
			if (x > menuBar && width > 0 && total - x - width < clientMin)
				total += width;
			int height = context.owner ().height ();
			caster.move (x, 2, total - x - width, height - 2);
		}
	}


}
