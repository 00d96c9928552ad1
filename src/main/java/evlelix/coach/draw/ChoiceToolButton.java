/*
 * Button that shows one ChoiceToolItem. A single click applies its tool, and a long click opens
 * the list's picker. The list fills in its item and index when the button registers.
 */
package evlelix.coach.draw;

import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

public class ChoiceToolButton extends CustomizableButton {
	protected ChoiceToolList list;
	protected ChoiceToolItem item;
	protected int index;
	
	public ChoiceToolButton(Sprite.Context context, Group group, ChoiceToolList list) {
		super(context, list.loaded(), group);
		
		list.register(this);
	}
	
	/**
	 * The list calls this after a pick. It reactivates the button that the long click switched off
	 * and applies the new tool at once.
	 */
	public void update(ChoiceToolItem item) {
		this.item = item;
		update(item.renderer());
		active(true);
		list.tool(item.tool);
	}
	
	@Override
	public void action(Sprite.Click click) {
	
		switch (click) {
		case SINGLE:
			list.tool(item.tool);
			return;
		case LONG:
			active(false);
			list.choiceTool(this);
			return;
		}
	
	}
}
