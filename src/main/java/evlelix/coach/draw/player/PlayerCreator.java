/*
 * Tool that places a Player made by its ShapeFactory into the plan's model at the clicked point,
 * with an optional automatic number. Dragging pans the view, and cancelling releases the group.
 * After each placement the tool is cleared unless the plan is in series mode.
 */
package evlelix.coach.draw.player;

import evlelix.coach.draw.ChoiceIconTool;
import evlelix.coach.draw.ColorButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.gadgets.Buoy;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Snap;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;
import evlelix.core.widget.skin.Box;

import java.util.List;

public class PlayerCreator extends ChoiceIconTool {
	
	private Plan plan;
	private Group group;
	private ShapeFactory factory;
	
	public PlayerCreator (Plan plan, Group group, ShapeFactory factory) {
		super (268435455);
		
		this.plan = plan;
		this.group = group;
		this.factory = factory;
	
	}
	
	@Override public Box icon () {
		return factory.icon;
	}
	
	@Override public String name () {
		return factory.name;
	}
	
	@Override public void cancel () {
		group.release ();
	}

	@Override public void drag (Vertex mouse) {
		draw.view ().pan (mouse);
		invalidate ();
	}
	
	// places a player; when numbering is on, it gets the first number (below 40) not yet used by its side
	@Override public boolean click (Vertex mouse, boolean pressed, boolean right) {
		if (pressed) {
			Snap snap = model.snap (mouse, draw, null, null);
			
			String title = "";
			
			AbstractShape shape = factory.instance ();
			
			// Neutral and keeper shapes skip numbering and keep an empty title.
			if (plan.increment () && !shape.neutral && !shape.keeper) {
				
				List<Sketch> items = plan.set ().model ().items ();
				
				// Bit i marks number i as taken; the start value 3 pre-reserves 1, so numbering
				// begins at 2 unless num_start is 1.
				long titles = PreferencesPanel.num_start == 1 ? 1 : 3;
				for (Sketch item : items) {
					if (item instanceof Player && plan.layerActive (item.layer)) {
						Player player = (Player) item;
						// Only players on the same striker side count as using a number.
						if (player.shape ().striker == shape.striker) {
							try {
								String t = player.title ();
								int point = t.indexOf (' ');
								// The number is read before the first space, so "3 Smith" gives 3;
								// non-numeric titles throw and are skipped.
								if (point > 0) t = t.substring (0, point);
								int i = Integer.parseInt (t);
								if (i > 0 && i < 40) titles |= 1l << i;
							} catch (Exception e) {
							}
						}
					}
				}
				
				// Titles "1" and "3" with num_start 1 give title "2"; if 1 to 39 are all taken,
				// the title stays empty.
				for (int i = 1; i < 40; i++) {
					if ((titles & 1l << i) == 0) {
						title = Integer.toString (i);
						break;
					}
				}
			}
			
			// On another player, ball or buoy, the raw mouse position is used instead of the
			// snapped point.
			Vertex p = snap.part () instanceof Player || snap.part () instanceof Ball || snap.part () instanceof Buoy ? snap.mouse () : snap.point ();
			
			model.add (plan.last (new Player (plan, shape, p, ColorButton.lastSkin (), ColorButton.lastColor (), title)));
			model.invalidate ();

			if (!plan.serie ()) plan.tool (null);
		}
		// Both presses and releases report the click as handled.
		return true;
	}
	
}
