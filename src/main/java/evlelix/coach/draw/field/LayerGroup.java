/*
 * Holds a list of layer entries, each a mask, a flag and an icon. The copy constructor places a
 * new group just after an existing one. width is never set here, so the caller must assign it
 * before chaining.
 */
package evlelix.coach.draw.field;

import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

public class LayerGroup {
	int x;
	int width;
	
	ArrayList<LayerSet> items = new ArrayList<>();

	public LayerGroup() {}

	public LayerGroup(LayerGroup group) {
		// The new group starts one past the end of the previous one; for example, x 0 and width 10
		// give x 11.
		x = group.x + group.width + 1;
	}
	
	public void add(int mask, int flag, Box icon) {
		items.add(new LayerSet(mask, flag, icon));
	}
	
	public static class LayerSet {
		
		Box icon;
		int mask;
		int flag;
		
		public LayerSet(int mask, int flag, Box icon) {
			this.icon = icon;
			this.mask = mask;
			this.flag = flag;
		}
	}
}
