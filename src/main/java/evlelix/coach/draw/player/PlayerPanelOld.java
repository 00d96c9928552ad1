/*
 * Builds and syncs a popup panel that edits the selected player on a plan, placing plain buttons
 * through KnobContext positions. Several toggle buttons start with an empty icon. Each click flips
 * a value on the active Player or a plan parameter, then swaps in the matching on or off icon
 * through a set helper. load runs those same helpers from the player's and plan's current values,
 * so the icons appear only once load has run after build. The title note writes straight to the
 * player, and typed and title push text back into it.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PlanPanel;
import evlelix.coach.draw.PopupPanelOld;
import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

public class PlayerPanelOld extends PopupPanelOld {

	protected ColorButton colorButton;
	protected ColorButton skinButton;
	protected PlayerModel model;
	protected PlayerModelButton modelButton;
	protected Button labelCircleButton;
	protected Button yetiButton;
	protected Button viewAngleButton;
	protected Button captionVisibleButton;
	protected Button deadSpaceButton;
	protected Button focusButton;
	protected Plan plan;
	protected LengthButton heightButton;
	protected HighlightSwitchBox highlighBox;
	protected int lastColor0;
	protected int lastSkin;
	/**
	 * Margin for all icon boxes, computed in build from inch(0.01).
	 */
	protected int iconmargin;
	protected Notes title;
	/**
	 * Paired icons built once in build and swapped onto their toggle buttons by the set helpers.
	 */
	protected Box circleoff;
	protected Box circleon;
	protected Box angleoff;
	protected Box angleon;
	protected Box captioff;
	protected Box caption;
	protected Box deadspaceon;
	protected Box deadspaceoff;
	protected Box yetioff;
	protected Box yetion;
	protected Box nullExtension;
	protected int extension;
	protected Box shapeIcon;
	protected Box extensionIcon;

	public PlayerPanelOld (Context context, PlanPanel panel, Plan plan) {
		super (context, panel, plan, 9);
		this.shapeIcon = this.extensionIcon = Box.empty ();
	}

	@Override
	public void build (Plan plan) {
		// Nearly every per-player handler checks active for null and casts it to Player. The
		// delete, zoom, focus and plan-parameter buttons act without a selection.
		this.plan = plan;
		this.iconmargin = inch (0.01);
		this.circleoff = Box.icon ("image/show_numbers_off.png", iconmargin, 0.32);
		this.circleon = Box.icon ("image/show_numbers_on.png", iconmargin, 0.32);
		this.yetioff = Box.icon ("image/humansize.png", iconmargin, 0.32);
		this.yetion = Box.icon ("image/yetisize.png", iconmargin, 0.32);
		this.angleoff = Box.icon ("image/field_of_view_off.png", iconmargin, 0.32);
		this.angleon = Box.icon ("image/field_of_view_on.png", iconmargin, 0.32);
		this.captioff = Box.icon ("image/abc.png", iconmargin, 0.32);
		this.caption = Box.icon ("image/abcneg.png", iconmargin, 0.32);
		this.deadspaceoff = Box.icon ("image/dead_spot_empty.png", iconmargin, 0.32);
		this.deadspaceon = Box.icon ("image/dead_spot_filled.png", iconmargin, 0.32);
		this.nullExtension = Box.empty ();
		new Button (new KnobContext (context, 0, 0), Box.icon ("image/garbage.png", iconmargin, 0.32)) {
			public void action () {
				plan.drop ();
			}
		};
		new Button (new KnobContext (context, 0, 4), Box.icon ("image/add.png", iconmargin, 0.32)) {
			// The zoom-in and zoom-out factors are reciprocals, since 1.25 × 0.8 = 1. Both scale
			// about the plan's centre.
			public void action () {
				plan.sizing (new Sprite.Vector (plan.width() / 2, plan.height() / 2), 1.25);
			}
		};
		new Button (new KnobContext (context, 1, 4), Box.icon ("image/remove.png", iconmargin, 0.32)) {
			public void action () {
				plan.sizing (new Sprite.Vector (plan.width() / 2, plan.height() / 2), 0.8);
			}
		};
		this.colorButton = new ColorButton (plan, new KnobContext (context, 3, 1), ColorButton.fill, plan.library (), "button_shirt", ColorButton.Type.PASSIVE) {
		@Override
			public void action (int rgb) {
				if (active != null) {
					// lastColor0 is updated before modelButton.refresh, so the preview's color()
					// override already returns the new shirt colour.
					lastColor0 = rgb;
					modelButton.refresh ();
					((Player)active).color (rgb);
				}					
			}
		};
		this.skinButton = new ColorButton (plan, new KnobContext (context, 3, 0), ColorButton.skin, plan.library (), "button_face", ColorButton.Type.PASSIVE) {
			@Override
			public void action (int rgb) {
				if (active != null) {
					// Same ordering for the skin colour, which the preview reads through skin().
					lastSkin = rgb;
					modelButton.refresh ();
					((Player)active).skin (rgb);
				}			
			}
		};
		this.heightButton = new LengthButton (new KnobContext (context, 1, 0, 2, 1), plan, plan.sport ().player ().base (), LengthButton.playerHeight, false, "") {
			@Override
			public void action (int base) {
				if (active != null) ((Player)active).height (base);
			}
		};
		this.modelButton = new PlayerModelButton (new KnobContext (context, 4, 0, 5, 5), plan, false) {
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
		// Toggles the plan-wide "player_label" parameter: 0 becomes 1, and any other value, such
		// as 1 or 2, becomes 0. The icon is then updated to match.
		this.labelCircleButton = new Button (new KnobContext (context, 2, 4), Box.empty ()) {
			@Override
			public void action () {
				int i = (int)plan.parameter ("player_label") == 0 ? 1 : 0;
				plan.parameter ("player_label", i, false);
				setLabelButton (i);
				plan.invalidate ();
			}
		};
		this.yetiButton = new Button (new KnobContext (context, 3, 4), Box.empty ()) {
			@Override
			public void action () {
				// Same toggle rule as "player_label": 0 becomes 1 and every other value becomes 0.
				int i = (int)plan.parameter ("player_yeti") == 0 ? 1 : 0;
				plan.parameter ("player_yeti", i, false);
				setYetiButton (i);
				plan.invalidate ();
			}
		};
		this.viewAngleButton = new Button (new KnobContext (context, 2, 1), Box.empty ()) {
			@Override
			public void action () {
				if (active != null) {
					// The toggle reads the player's current value, so it stays right even if the
					// icon is out of date.
					boolean b = ! ((Player)active).viewangle ();
					((Player)active).viewangle (b);
					setViewAngle (b);
					plan.invalidate ();
				}
			}
		};
		this.deadSpaceButton = new Button (new KnobContext (context, 2, 2), Box.empty ()) {
			@Override
			public void action () {
				if (active != null) {
					boolean b = ! ((Player)active).deadspace ();
					((Player)active).deadspace (b);
					setDeadSpace (b);
					plan.invalidate ();
				}
			}
		};
		// Unlike the other toggles, this button flips the box's own flag rather than reading the
		// player. load must therefore copy the player's highlighted state into the box first.
		this.highlighBox = new HighlightSwitchBox (inch (0.01));
		new Button (new KnobContext (context, 0, 2), highlighBox) {				
			public void action () {
				if (active != null) {
					boolean b = ! highlighBox.highlighted ();
					((Player)active).highlighted (b);
					highlighBox.highlighted (b);
					invalidate ();
					plan.invalidate ();
				}
			}
		};
		new Button (new KnobContext (context, 1, 1), Box.icon ("image/mirror.png", iconmargin, 0.32)) {				
			public void action () {
				if (active != null) {
					Player player = (Player)active;
					// The new flip state goes to both the player and the model button so the
					// preview mirrors the same way.
					boolean b = ! player.flip ();
					player.flip (b);
					modelButton.flip (b);
					invalidate ();
					plan.invalidate ();
				}
			}
		};
		this.captionVisibleButton = new Button (new KnobContext (context, 1, 2), Box.empty ()) {				
			public void action () {
				if (active != null) {
					boolean b = ! ((Player)active).captionvisible ();
					((Player)active).captionvisible (b);
					setCaptionVisible (b);
					plan.invalidate ();
				}
			}
		};
		new Button (new KnobContext (context, 0, 1), Box.icon ("image/rotate_text.png", iconmargin, 0.32)) {				
			public void action () {
				if (active != null)  ((Player)active).stepLabelArange ();
			}
		};
		// Every edit replaces the active player's whole title with the note's text.
		this.title = new Notes (new KnobContext (context, 0, 3, 4, 1).domain ("editor"), new Notes.Observer () {
			public int changed (String value) {
				if (active != null) {
					((Player)active).title (title.value ());
					plan.invalidate ();
				}
				return 0;
			}
		});
		this.focusButton = new Button (new KnobContext (context, 3, 2), Box.icon ("image/focus_2.png", iconmargin, 0.32)) {				
			public void action () {
				plan.focusOnBall ();
			}
		};
	}
	
	/**
	 * 0 selects the off icon and any other value selects the on icon, matching the toggle rule in
	 * the button handlers.
	 */
	protected void setLabelButton (int i) {
		this.labelCircleButton.icon (i == 0? this.circleoff : this.circleon);
	}

	protected void setYetiButton (int i) {
		this.yetiButton.icon (i == 0? this.yetioff : this.yetion);
	}

	protected void setViewAngle (boolean b) {
		this.viewAngleButton.icon (b ? this.angleon : this.angleoff);
	}

	protected void setDeadSpace (boolean b) {
		this.deadSpaceButton.icon (b ? this.deadspaceon : this.deadspaceoff);
	}
	
	protected void setCaptionVisible (boolean b) {
		this.captionVisibleButton.icon (b ? this.caption : this.captioff);
	}

	@Override
	protected void typed () {
		// Reloads the note from the active player's stored title, when there is one.
		if (active != null) this.title.load (((Player)active).title ());
	}

	@Override
	public void refresh () {
		if (this.visible ()) this.modelButton.refresh ();
	}

	public void title (String name) {
		// Ignored while the panel is hidden. load fills the note from the player when the panel is
		// next loaded.
		if (this.visible ()) this.title.load (name);
	}
	
	@Override
	public void load () {
		// The null checks skip loading until build has created the controls. After the guard,
		// active is cast to Player unchecked. lastColor0 and lastSkin are set before setModel so
		// the preview's color() and skin() report this player's colours.
		if (plan != null && this.colorButton != null && this.modelButton != null) {
			Player player = (Player)active;
			this.title.load (player.title ());
			this.lastColor0 = player.color ();
			this.lastSkin = player.skin ();
			this.modelButton.setModel (player.object (), player.modeltype (), player.flip ());
			this.colorButton.load (this.lastColor0);
			this.skinButton.load (this.lastSkin);
			this.heightButton.set (player.height ());
			// Syncs the box's flag, which its button toggles, and sets every icon that build left
			// empty.
			this.highlighBox.highlighted (player.highlighted ());
			this.setLabelButton ((int)plan.parameter ("player_label"));
			this.setYetiButton ((int)plan.parameter ("player_yeti"));
			this.setViewAngle (player.viewangle ());
			this.setDeadSpace (player.deadspace ());
			this.setCaptionVisible (player.captionvisible ());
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
			// The image is inset by space on each side. For example, inch(0.01) as space on a
			// 40-wide cell draws an image 40 − 2·space wide.
			if (this.highlighted) canvas.image (this.with, x + this.space, y + this.space, width - 2 * this.space, height - 2 * this.space);
			else canvas.image (this.without, x + this.space, y + this.space, width - 2 * this.space, height - 2 * this.space);		
		}	

	}
}
