/*
 * Toolbar button that arms a buoy-placing tool on the plan and keeps the chosen buoy type in the
 * sport's preferences. A single click installs the current BuoyCreator as the plan tool. A long
 * click opens a BuoyChoice popup and clears the tool. Picking a type then replaces the stored
 * preference, the creator, the icon and the active tool.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.coach.utils.Sport;
import evlelix.core.widget.Button;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;

public class BuoyCreatorButton extends Button {

	private BuoyCreator creator;
	private BuoyChoice choice;
	private Plan plan;
	
	public static final String PREFERENCE_KEY = "BuoyCreatorButtonType";
	
	public BuoyCreatorButton(Context context, final Plan plan, final Sport sport, Group group) {
		super(context, BuoyType.icon(type(sport)), group);
		this.plan = plan;
		
		creator = new BuoyCreator(plan, group, type(sport));
		
		choice = new BuoyChoice(this) {
			public void set(int type) { 
				
				// Storing the type first means that the next button built for this sport starts
				// with it through type(sport).
				sport.preferences().set(PREFERENCE_KEY, type);
				creator = new BuoyCreator(plan, group(), type);
				icon(BuoyType.icon(type));
				plan.tool(creator);
				active(true);
			}
		};
	}
	
	/**
	 * Falls back to type 0 when no preference is stored.
	 */
	private static int type(Sport sport) { return sport.preferences().integer(PREFERENCE_KEY, 0); }
	
	/**
	 * Returns true only for single clicks, so a long click does not toggle the button.
	 */
	public boolean toggle(Click click) { return click == Click.SINGLE; }
	
	public void action(Click click) {
		
		switch(click) {
		case SINGLE:
			plan.tool(creator);			
			break;
		case LONG:
			// The plan has no tool while the chooser is open; picking a type installs one again
			// through set.
			choice.open();
			plan.tool(null);
			break;
		default: break;
		}
	}
	
	public static abstract class BuoyChoice extends Choice {
		
		public abstract void set(int type);
		
		/**
		 * With the three registered types this gives 3 columns and (3+2)/3 = 1 row. Exactly four
		 * types give a 2x2 grid, and five give 3 columns by 2 rows.
		 */
		static int cols() { return BuoyType.count() == 4 ? 2 : 3; }
		static int rows() { return BuoyType.count() == 4 ? 2 : ((BuoyType.count()+2)/3); }
		
		
		public BuoyChoice(Sprite sprite) {
			super(new PopupContext(sprite, 8 + inch(0.33*cols()), 8 + inch(0.33*rows())).domain("choice"), inch(0.33), inch(0.33));
			
			ArrayList<Item> content = new ArrayList<Choice.Item>();
			final int inch = inch(0.33);
			
			for(int i=0; i<BuoyType.count(); i++) {
				final int type = i;
				content.add(new Item(BuoyType.icon(type)) {
					public void selected() { set(type); }
					public int height() { return inch; }
				});
			}
			content(content);
		}
	}
}
