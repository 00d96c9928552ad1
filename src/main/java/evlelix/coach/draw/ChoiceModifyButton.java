/*
 * Label button that shows a list item's renderer. Load picks the item matching the sketch's
 * current value, and modify writes a chosen key back to the sketch.
 */
package evlelix.coach.draw;

import evlelix.core.draw.Sketch;
import evlelix.core.widget.Sprite;

@SuppressWarnings("serial")
public class ChoiceModifyButton extends LabelButton {
	protected ChoiceToolList list;
	protected ChoiceToolItem item;
	protected Sketch sketch;
	
	public ChoiceModifyButton(Sprite.Context context) {
		super(context, new Renderer("", ""), null);
	}

	public void load(ChoiceToolList list, Sketch sketch) {
		this.list = list;
		this.sketch = sketch;
		// Falls back to the list's first item when the list has no modifier.
		this.item = list.first();
		if(list.modifier != null) item = list.search(list.modifier.value(sketch));
		update(item.renderer());
	}
	
	public void modify(ChoiceToolItem item) {
		if(list.modifier != null && sketch != null) {
			list.modifier.modify(sketch, item.key());
			this.item = item;
			update(item.renderer());
		}
	}
	
	public void action() {
		if(list.modifier != null && sketch != null) {
			list.choiceModify(this);
		}
	}
}
