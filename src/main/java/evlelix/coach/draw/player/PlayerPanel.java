/*
 * Builds and syncs a popup panel that edits the selected player on a plan. build creates all
 * controls once. Each control's handler either writes to the active Player or writes a plan-wide
 * parameter, then asks the plan to redraw. load copies the active player's values and those plan
 * parameters back into the controls. Because of that, load must run after build. It also must run
 * whenever the selection changes, or the controls show the previous player. The shirt and skin
 * colours are shared with the model preview through lastColor0 and lastSkin.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.LabelButton;
import evlelix.coach.draw.LabelSwitchButton;
import evlelix.coach.draw.LengthButton2;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelNew;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class PlayerPanel extends PopupPanelNew {

	/**
	 * Eight fractional values each, passed unchanged to the PopupPanelNew constructor together
	 * with RWS.
	 */
	static final double[] CLS = new double[] { 0.6, 0.6, 0.6, 0.6, 0.04, 0.5, 0.02, 1.5 };
	static final double[] RWS = new double[] { 0.22, 0.3, 0.18, 0.48, 0.22, 0.48, 0.22, 0.48 };

	protected ColorButton colorButton;
	protected ColorButton skinButton;
	protected PlayerModel model;
	protected PlayerModelButton modelButton;
	protected Button viewAngleButton;
	protected Button deadSpaceButton;
	protected Button focusButton;
	protected Plan plan;
	protected LengthButton2 heightButton;
	protected HighlightSwitchBox highlighBox;
	/**
	 * The last shirt and skin colours loaded from or picked for the active player. The model
	 * button's color() and skin() overrides return these, so its preview follows the colour
	 * buttons.
	 */
	protected int lastColor0;
	protected int lastSkin;
	protected Notes shorttitle;
	protected Notes longtitle;
	protected Box nullExtension;
	protected int extension;
	protected Box shapeIcon;
	protected Box extensionIcon;
	protected LabelSwitchButton playersize;
	protected LabelSwitchButton captionvisible;
	protected LabelSwitchButton texthighlight;
	protected LabelSwitchButton viewangle;
	protected LabelSwitchButton deadspace;
	protected LabelSwitchButton highlighter;
	protected LabelSwitchButton textsize3d;

	public PlayerPanel (Context context, PlanPanel panel, Plan plan) {
		super (context, panel, plan, CLS, RWS);
		// Both fields end up referring to the single box returned by one Box.empty() call.
		this.shapeIcon = this.extensionIcon = Box.empty ();
	}

	@Override
	public void build (Plan plan) {
		this.plan = plan;
		this. nullExtension = Box.empty ();
		// Stored in a field because the colour, skin and mirror handlers below call it when they
		// fire.
		this.modelButton = new PlayerModelButton (grid.grid (5, 2, 3, 6), plan, false) {
			@Override
			public void set (String object, boolean flip) {
				if (active != null) {
					Player player = (Player)active;
					player.object (object);
					player.flip (flip);
				}					
			}
			@Override
			public int color () {
				return lastColor0;
			}
			@Override
			public int skin () {
				return lastSkin;
			}
		};
		groupBox ("drawer_player_group_model", 0, 0, 4, 1);
		groupBox ("drawer_player_group_text", 0, 4, 4, 1);
		groupBox ("drawer_player_group_func", 0, 6, 4, 1);
		groupBox ("drawer_player_group_number", 5, 0, 1, 1);
		groupBox ("drawer_player_group_name", 7, 0, 1, 1);
		// The zoom-in and zoom-out factors are reciprocals, since 1.25 × 0.8 = 1. Both buttons
		// scale about the plan's centre point.
		new LabelButton (this.grid.grid (0, 1, 1, 2), this.icon ("add.png"), "drawer_player_zoom_in") {
			public void action () {
				plan.sizing (new Sprite.Vector (plan.width() / 2, plan.height() / 2), 1.25);
			}
		};
		new LabelButton (this.grid.grid (1, 1, 1, 2), this.icon ("remove.png"), "drawer_player_zoom_out") {
			public void action () {
				plan.sizing (new Sprite.Vector (plan.width() / 2, plan.height() / 2), 0.8);
			}
		};
		new LabelButton (this.grid.grid (3, 1, 1, 2), this.icon ("garbage.png"), "drawer_bp_delete") {
			public void action () {
				plan.drop ();
			}
		};
		
		// Starts from the sport's player base value. Every change is applied only to the active
		// player.
		this.heightButton = new LengthButton2 (this.grid.cell (2, 3), plan, plan.sport ().player ().base (), LengthButton2.playerHeight, false, "drawer_player_height") {
			@Override
			public void action (int base) {
				if (active != null) ((Player)active).height (base);
			}
		};
		// The switch index goes to the plan-wide "player_yeti" parameter, so it applies to the
		// whole plan rather than one player. load reads it back with the same key.
		this.playersize = new LabelSwitchButton (this.grid.grid (2, 1, 1, 2), "drawer_player_3d_zoom", this.icon ("x_nagyitas_100.png"), this.icon ("x_nagyitas_150.png")) {
			@Override
			public void switched (int i) {
				plan.parameter ("player_yeti", i, false);
				plan.invalidate ();
			}
		};		
		this.colorButton = new ColorButton (plan, this.grid.cell (0, 3), ColorButton.fill, "drawer_color", plan.library (), "button_shirt", ColorButton.Type.PASSIVE) {
		@Override
			public void action (int rgb) {
				// lastColor0 is set before modelButton.refresh so the refreshed preview, which
				// reads color(), already shows the new shirt colour.
				if (active != null) {
					lastColor0 = rgb;
					modelButton.refresh ();
					((Player)active).color (rgb);
				}					
			}
		};
		this.skinButton = new ColorButton (plan, this.grid.cell (1, 3), ColorButton.skin, "drawer_color_3", plan.library (), "button_face", ColorButton.Type.PASSIVE) {
			@Override
			public void action (int rgb) {
				if (active != null) {
					// Same ordering as the shirt colour: lastSkin is updated before the preview
					// refreshes and reads skin().
					lastSkin = rgb;
					modelButton.refresh ();
					((Player)active).skin (rgb);
				}			
			}
		};
		new LabelButton (this.grid.cell (3, 3), this.icon ("mirror.png"), "drawer_player_mirror") {				
			public void action () {
				if (active != null) {
					Player player = (Player)active;
					// The new flip state is pushed to both the player and the model button, so the
					// preview stays mirrored the same way as the player on the plan.
					boolean flip = ! player.flip ();
					player.flip (flip);
					modelButton.flip (flip);
					invalidate ();
					plan.invalidate ();
				}
			}
		};
		this.texthighlight = new LabelSwitchButton (this.grid.cell (1, 5), "drawer_player_2d_textbox", this.icon ("x_txt_keret.png"), this.icon ("x_txt.png")) {
			@Override
			public void switched (int i) {				
				// Plan-wide like "player_yeti". The index is stored under "player_label" and
				// reloaded from there by load.
				plan.parameter ("player_label", i, false);
				plan.invalidate ();
			}
		};
		new LabelButton (this.grid.cell (0, 5), this.icon ("x_txt_forgat.png"), "drawer_player_text_rotate") {			
			public void action () {
				if (active != null)  ((Player)active).stepLabelArange ();
			}
		};
		this.captionvisible = new LabelSwitchButton (this.grid.cell (2, 5), "drawer_player_3d_text", this.icon ("x_3d_txt_pozitiv.png"), this.icon ("x_3d_txt_negativ.png")) {
			@Override
			public void switched (int i) {
				// Switch index 0 becomes false and any other index becomes true. The result is
				// stored on the active player only.
				if (active != null) {
					((Player)active).captionvisible (i != 0);
					plan.invalidate ();
				}
			}
		};
		this.textsize3d = new LabelSwitchButton (this.grid.cell (3, 5), "drawer_player_3d_text_zoom", this.icon ("x_txt_low.png"), this.icon ("x_txt_mid.png"), this.icon ("x_txt_high.png")) {
			@Override
			public void switched (int i) {
				// Three icons give indexes 0 to 2, stored plan-wide under "player_label_size_3d".
				plan.parameter ("player_label_size_3d", i, false);
			}
		};

		new LabelButton (this.grid.cell (3, 7), this.icon ("focus_2.png"), "drawer_bp_focus") {
			public void action () {
				plan.focusOnBall ();
			}
		};
		this.deadspace = new LabelSwitchButton (this.grid.cell (1, 7), "drawer_player_defended_area", this.icon ("dead_spot_empty.png"), this.icon ("dead_spot_filled.png")) {
			@Override
			public void switched (int i) {
				if (active != null) {
					((Player)active).deadspace (i != 0);
					plan.invalidate ();
				}
			}
		};
		this.viewangle = new LabelSwitchButton (this.grid.cell (2, 7), "drawer_player_view_angle", this.icon ("field_of_view_off.png"), this.icon ("field_of_view_on.png")) {
			@Override
			public void switched (int i) {
				if (active != null) {
					((Player)active).viewangle (i != 0);
					plan.invalidate ();
				}
			}
		};
		this.highlighter = new LabelSwitchButton (this.grid.cell (0, 7), "drawer_player_highlighting", this.icon ("circle_select.png"), this.icon ("circle_select_fill.png")) {
			@Override
			public void switched (int i) {
				if (active != null) {
					((Player)active).highlighted (i != 0);
					plan.invalidate ();
				}
			}
		};
		// Both note fields call titled on every change, so editing either one rebuilds the whole
		// player title from both fields.
		this.shorttitle = new Notes (this.grid.cell (5, 1).domain ("editor"), new Notes.Observer () {
			public int changed (String value) {
				titled ();
				return 0;
			}
		});
		this.shorttitle.visible (true);
		this.longtitle = new Notes (this.grid.cell (7, 1).domain ("editor"), new Notes.Observer () {
			public int changed (String value) {
				titled ();
				return 0;
			}
		});
		this.longtitle.visible (true);
		if (! plan.sport ().match (1)) {
			playersize.visible (false);
			deadspace.visible (false);
		}
	}
	
	/**
	 * Joins the two note values with one space, skipping an empty part. For example, "10" and
	 * "Kim" give "10 Kim", while "" and "Kim" give "Kim". When both are empty, the title becomes
	 * the empty long value.
	 */
	private void titled () {
		if (active != null) {
			String shorthead = this.shorttitle.value ();
			String longhead = this.longtitle.value ();
			String head;
			if (shorthead.length () == 0) head = longhead;
			else if (longhead.length () == 0) head = shorthead;
			else head = shorthead + " " + longhead;
			((Player)active).title (head);
			this.plan.invalidate ();
		}
	}	

	@Override
	public void refresh () {
		// The model preview is refreshed only while the panel is shown.
		if (this.visible ()) this.modelButton.refresh ();
	}

	@Override
	public void load () {
		// The null checks skip loading until build has created the controls. Past that guard,
		// active is cast to Player unchecked. lastColor0 and lastSkin are assigned before
		// setModel, so the model button's color() and skin() already report this player's colours.
		if (plan != null && this.colorButton != null && this.modelButton != null) {
			Player player = (Player)active;
			this.heightButton.set (player.height ());
			// Plan parameters come back as numbers and are cast to int switch indexes. Per-player
			// booleans map to 1 for true and 0 for false.
			this.playersize.load ((int)plan.parameter ("player_yeti"));
			this.lastColor0 = player.color ();
			this.lastSkin = player.skin ();
			this.modelButton.setModel (player.object (), player.modeltype (), player.flip ());
			this.colorButton.load (this.lastColor0);
			this.colorButton.visible (true);
			this.skinButton.load (this.lastSkin);
			this.skinButton.visible (true);			
			this.captionvisible.load (player.captionvisible () ? 1 : 0);
			this.texthighlight.load ((int)plan.parameter ("player_label"));
			this.textsize3d.load ((int)plan.parameter ("player_label_size_3d"));
			this.viewangle.load (player.viewangle () ? 1 : 0);
			this.deadspace.load (player.deadspace () ? 1 : 0);
			this.highlighter.load (player.highlighted () ? 1 : 0);
			this.shorttitle.load (player.shorttitle ());
			this.longtitle.load (player.titletail ());
		}
	}
		
	/**
	 * A box that draws one of two circle bitmaps depending on its highlighted flag.
	 */
	protected class HighlightSwitchBox extends Box {
		protected double space;
		protected Bitmap with;
		protected Bitmap without;
		protected boolean highlighted;
		
		public HighlightSwitchBox (double space) {
			this.space = space;
			this.highlighted = false;
			this.with = new Bitmap ("image/circle_select_fill.png", 0.32);
			this.without = new Bitmap ("image/circle_select.png", 0.32);
		}
		
		public boolean highlighted () {
			return this.highlighted;
		}
	
		public void highlighted (boolean highlight) {
			this.highlighted = highlight;
		}
		
		@Override
		public void draw (Canvas canvas, double x, double y, double width, double height) {
			// Both images are inset by space on every side. For example, with space 2, a 40 × 40
			// cell at (0, 0) gets a 36 × 36 image at (2, 2).
			if (this.highlighted) canvas.image (this.with, x + this.space, y + this.space, width - 2 * this.space, height - 2 * this.space);
			else canvas.image (this.without, x + this.space, y + this.space, width - 2 * this.space, height - 2 * this.space);		
		}	

	}
}
