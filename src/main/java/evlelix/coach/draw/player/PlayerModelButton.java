/*
 * Shows the currently chosen player model as a button icon and opens a popup grid for choosing
 * another model. Subclasses supply the stored model, shirt colour and skin. setModel rebuilds the
 * icon from the plan's library using those values, and refresh recolours it with the plan's fills.
 * The popup sorts every library model into group tabs and also adds favourites to the basic tab.
 * Picking an item calls setModel and closes the popup.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.Library;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.coach.draw.player.PlayerModel.PlayerIcon;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;

public abstract class PlayerModelButton extends Button {
	/**
	 * Size in inches of each square tile in the choice grid.
	 */
	static final double TILE = 1.4;
	public static String lastModel = "";

	protected PlayerIcon modelIcon;
	protected PlayerModelChoice modelChoice;
	protected Plan plan;
	protected boolean main;

	public PlayerModelButton(Context context, Plan plan, boolean main) {
		super(context, Box.empty());
		this.plan = plan;
		this.main = main;
		this.modelChoice = new PlayerModelChoice(this, plan.library());
		// Assigns modelIcon during construction, which flip and refresh rely on.
		setModel("", 0, false);
	}	
	
	public void action() {
		// For the main button, the selector is asked to take the last model; if it declines, the
		// active tool is cleared before the popup opens.
		if (main)
			if (!plan.selector().player(lastModel)) plan.tool(null);
		modelChoice.open();
	}
	
	/**
	 * Calls the subclass's set first, so the color and skin it reports afterwards already reflect
	 * the new model.
	 */
	protected void setModel(String model, int part, boolean invert) {
		set(model, invert);
		int color = color();
		modelIcon = plan.library().player(model, part).icon();
		modelIcon.color(skin(), color, plan.fill(1, color), plan.fill(2, color));
		modelIcon.flip(invert);
		icon(modelIcon);
		refresh();
	}

	public void draw(Canvas canvas, int w, int h) {
		super.draw(canvas, w, h);
	}
	
	public abstract void set(String model, boolean invert);
	public abstract int color();
	public abstract int skin();
	
	public void flip(boolean invert) {
		modelIcon.flip(invert);
		refresh();
	}
	
	public void refresh() {
		int color = color(); 
		modelIcon.color(skin(), color, plan.fill(1, color), plan.fill(2, color));
		invalidate();
	}

	public class PlayerModelChoice extends Grid {
		protected ArrayList<TabButton> tabs;
		protected TabButton active;
		protected ArrayList<PlayerIcon> models;
		protected Choice choice;
		protected int banner;
		
		public PlayerModelChoice(Sprite anchor, Library library) {
			super(new PopupContext(anchor, inch(9.0) + 8, inch(6.1) + 8), array(4, -1, -1, -1, -1, -1, -1, 4),
					array(4, -1, 4, - 4 * 4, 4));
			visible(false);
			this.banner = Sport.instance().integer("highlight_background");
			
			tabs = new ArrayList<TabButton>();
			TabButton other = null, keeper = null, striker = null, defender = null, misc1 = null, misc2 = null;
			tabs.add(other = new TabButton(cell(1, 1), "player_group_basic"));
			// The tab set depends on the sport id: id 8 has no keeper tab, so keeper models there
			// reach the popup only as favourites.
			if (Sport.instance().id() == 8) {
				tabs.add(striker = new TabButton(cell(2, 1), "player_group_striker_h")); 
				tabs.add(defender = new TabButton(cell(3, 1), "player_group_defender_h")); 
				tabs.add(misc1 = new TabButton(cell(5, 1), "player_group_base")); 
				tabs.add(misc2 = new TabButton(cell(6, 1), "player_group_coach"));
			} else if (Sport.instance().id() == 2) {
				tabs.add(striker = new TabButton(cell(2, 1), "player_group_striker_h")); 
				tabs.add(defender = new TabButton(cell(3, 1), "player_group_defender_h")); 
				tabs.add(keeper = new TabButton(cell(4, 1), "player_group_keeper")); 
				tabs.add(misc1 = new TabButton(cell(5, 1), "player_group_base")); 
				tabs.add(misc2 = new TabButton(cell(6, 1), "player_group_coach"));
			} else {
				tabs.add(striker = new TabButton(cell(2, 1), "player_group_striker")); 
				tabs.add(defender = new TabButton(cell(3, 1), "player_group_defender")); 
				tabs.add(keeper = new TabButton(cell(4, 1), "player_group_keeper")); 
				tabs.add(misc1 = new TabButton(cell(5, 1), "player_group_gymnastics")); 
				tabs.add(misc2 = new TabButton(cell(6, 1), "player_group_other"));
			}
			
			models = new ArrayList<PlayerIcon>();
			// The same icon object can appear in a group tab and in the basic tab, so recolouring
			// the models list in open covers both entries.
			for (final PlayerModel it : library.players()) {
				final PlayerIcon icon = it.icon();
				final String id = it.name();
				models.add(icon);
				TabButton tab = null;
				// misc1 always receives the "gymnastics" group and misc2 "other", whatever caption
				// the tab shows; groups without a matching tab are left out of every group tab.
				if (it.group.equals("striker")) tab = striker;
				if (it.group.equals("defender")) tab = defender;
				if (it.group.equals("keeper")) tab = keeper;
				if (it.group.equals("gymnastics")) tab = misc1;
				if (it.group.equals("other")) tab = misc2;
				if (tab != null)
					tab.items.add(new Choice.Item(icon){public void selected(){ setModel(id, 0, false); context().window().close(PlayerModelChoice.this);}});
				if (it.favorite) other.items.add(new Choice.Item(icon){public void selected(){setModel(id, 0, false); context().window().close(PlayerModelChoice.this);}});
			}
			
			choice = new Choice(grid(1, 3, 6, 1).domain("choice"), inch(TILE), inch(TILE));
			choice.visible(true);
		}
		
		public void open() {
			int color = color();
			int fill1 = plan.fill(1, color);
			int fill2 = plan.fill(2, color);
			for (PlayerIcon it : models) it.color(skin(), color, fill1, fill2);
			// Only the first opening focuses a tab, namely the first one with items; later
			// openings keep the last active tab.
			if (active == null) for (TabButton tab : tabs) if (tab.items.size() > 0) { tab.focus(); break;}
			context().window().open(PlayerModelChoice.this);
		}

		public void draw(Canvas canvas, int w, int h) {
			Skin skin = context.skin();
			canvas.color(skin.frame());
			canvas.box(0.0, 0.0, w, h);
			int color = skin.shading();
			if (color != -1) {
				canvas.color(color);  
				canvas.box(1.0, 1.0, w - 2, h - 2);
			}
		}
		
	}

	/**
	 * Each tab owns a list of choice items and, when focused, becomes the popup's active tab and
	 * swaps those items into the shared Choice.
	 */
	protected class TabButton extends Control {
		protected ArrayList<Choice.Item> items;
		protected Caption caption;
		protected int index;
		protected boolean flag;

		public TabButton(Context context, String caption) {
			super(context);
			this.caption = Environment.caption(caption);
			items = new ArrayList<Choice.Item>();
		}
		
		public void focus() {
			modelChoice.active = this;
			modelChoice.choice.content(items);
			modelChoice.invalidate();
			invalidate();
		}

		/**
		 * Always returns true, so clicks on a tab are consumed even when it is already active.
		 */
		public boolean click(Vector end, Click click) {
			if (visible() && modelChoice.active != this) {
				focus();
			}
			return true;
		}

		public void draw(Canvas canvas, int w, int h) {
			canvas.font(context.skin().font());
			canvas.color(context.skin().foreground());
			int zw = canvas.width(caption.value()), zx = (w - zw) / 2;
			int p = (h + canvas.ascent() - canvas.descent()) / 2, r = p;
			canvas.text(caption.value(), zx, p);
			// The active tab is marked by an underline drawn twice the font descent below the text
			// baseline.
			if (modelChoice.active == this) {
				r += canvas.descent() * 2;
				canvas.line(zx, r, zx + zw , r);
			}
		}

	}

}
