/*
 * Entry in a ChoiceToolList's Choice popup. It wraps a ChoiceTool together with the key under
 * which the choice is saved, and draws itself through a LabelButton renderer. When the user
 * selects it, it asks the list to store it for the waiting button.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Choice;
import evlelix.core.widget.skin.Box;

public class ChoiceToolItem extends Choice.Item {
	protected ChoiceToolList list;
	protected LabelButton.Renderer renderer;
	protected String key;
	protected ChoiceTool tool;
	protected int color;
	
	/**
	 * Uses the tool's name as the caption and stores under the given key; the other short
	 * constructors reuse the caption as the key.
	 */
	public ChoiceToolItem(ChoiceToolList list, String key, ChoiceIconTool tool) {
		this(list, tool.name(), tool.icon(), key, tool);
	}
	
	public ChoiceToolItem(ChoiceToolList list, String icon, String caption, ChoiceTool tool) {
		this(list, caption, Box.icon(icon, 0, 0.35), caption, tool);
	}
	
	public ChoiceToolItem(ChoiceToolList list, Box icon, String caption, ChoiceTool tool) {
		this(list, caption, icon, caption, tool);
	}
	
	/**
	 * Every constructor ends here. list.add comes last so the sport filter sees the tool already
	 * set; an item whose sports don't match is built but never listed.
	 */
	public ChoiceToolItem(ChoiceToolList list, String key, Box icon, String caption, ChoiceTool tool) {
		super((Box)null, "", null);
		this.list = list;
		color = list.color;
		this.key = key;
		this.tool = tool;
		
		color = 0xe0e0e0;
		renderer = new LabelButton.Renderer(icon, caption);
		
		// The superclass was given no icon, so the icon is set here to a Box that draws through
		// the renderer in the item's color.
		this.icon = new Box() {
			@Override
			public void draw(Canvas canvas, double x, double y, double w, double h) {
				renderer.draw(canvas, x, y, w, h, color, true);
			}
		};
		
		list.add(this);
	}
	
	@Override
	public int height() {
		return 60;
	}
	
	protected LabelButton.Renderer renderer() {
		return renderer;
	}
	
	protected String key() {
		return key;
	}
	
	@Override
	public void selected() {
		list.save(this);
	}
}
