/*
 * Keeps the sport-filtered items that a row of ChoiceToolButtons can show, and remembers each
 * button's pick in preferences. Buttons register in order and get consecutive indexes, and each
 * index has its own preference key. A stored key selects that button's item; otherwise the button
 * gets the item at its own position. A long click opens the Choice popup for one button, and a
 * selection then updates that button or a modify button. For a tool button the selection is also
 * saved.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.coach.utils.Sport;
import evlelix.core.draw.Tool;
import evlelix.core.platform.Preferences;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Panel;

import java.util.ArrayList;

public class ChoiceToolList {
	protected Plan plan;
	protected Sport sport;
	protected Choice choice;
	protected Preferences preferences;
	protected String prefix;
	protected ArrayList<ChoiceToolItem> items;
	protected int buttons, color;
	protected ChoiceToolItem nextLoaded;
	protected ChoiceToolButton activeToolButton;
	protected ChoiceModifyButton activeModifyButton;
	protected ChoiceModifySketch modifier;
	
	public ChoiceToolList(Plan plan, Panel panel, Sport sport, String prefix, int rows, int columns, ChoiceModifySketch modifier) {
		this.plan = plan;
		this.sport = sport;
		this.preferences = sport.preferences();
		this.prefix = prefix;
		this.modifier = modifier;
		items = new ArrayList<ChoiceToolItem>();
		buttons = 0;
		color = panel.context().skin().foreground();
		
		// The popup is sized for rows by columns cells of 0.6 by 0.48 inch, plus 8 of margin. The
		// same inch sizes are passed to Choice.
		choice = new Choice(new PopupContext(panel, columns * Choice.inch(0.6) + 8, rows * Choice.inch(0.48) + 8).domain("choice"), Choice.inch(0.6), Choice.inch(0.48));
	}
	
	/**
	 * For example, prefix "p" and index 2 give "p_2".
	 */
	protected String key(int index) {
		return prefix + "_" + Integer.toString(index);
	}
	
	protected void add(ChoiceToolItem item) {
		if (sport.match(item.tool.sports())) {
			items.add(item);
		}
	}
	
	public int items() {
		return items.size();
	}
	
	/**
	 * buttons++ runs before the final loadNext, so the next button's candidate is read under its
	 * own key.
	 */
	protected void register(ChoiceToolButton button) {
		if (nextLoaded == null) {
			loadNext();
		}
		
		button.list = this;
		button.item = (nextLoaded == null) ? items.get(0) : nextLoaded;
		button.index = buttons++;
		
		loadNext();
	}
	
	/**
	 * Runs from the button's super constructor before register, so it may do the first load; the
	 * renderer it returns belongs to the item that register then assigns.
	 */
	protected LabelButton.Renderer loaded() {
		if (nextLoaded == null) {
			loadNext();
		}
		return nextLoaded.renderer();
	}
	
	protected ChoiceToolItem first() {
		return items.get(0);
	}
	
	/**
	 * With 3 items, index 4 defaults to item 0 unless key "prefix_4" names a listed item. If no
	 * item matched the sport, items.get throws.
	 */
	private void loadNext() {
		nextLoaded = items.get((buttons < items.size()) ? buttons : 0);
		String key = key(buttons);
		if (preferences.contains(key)) {
			String name = preferences.string(key);
			for (ChoiceToolItem item : items) {
				if (name.equals(item.key())) {
					nextLoaded = item;
					break;
				}
			}
		}
	}
	
	/**
	 * choiceTool and choiceModify each clear the other field, so only one of the branches below
	 * acts per selection.
	 */
	protected void save(ChoiceToolItem item) {
		if (activeToolButton != null) {
			activeToolButton.update(item);
			preferences.set(key(activeToolButton.index), item.key());
		}
		if (activeModifyButton != null) {
			activeModifyButton.modify(item);
		}
	}
	
	protected void tool(Tool tool) {
		plan.tool(tool);
	}
	
	protected void choiceTool(ChoiceToolButton button) {
		// Clears the plan's tool while the picker is open; choiceModify leaves the tool as it is.
		plan.tool(null);
		activeToolButton = button;
		activeModifyButton = null;
		choice.content(items);
		choice.open(button);
	}
	
	protected void choiceModify(ChoiceModifyButton button) {
		activeToolButton = null;
		activeModifyButton = button;
		choice.content(items);
		choice.open(button);
	}
	
	/**
	 * An unknown key falls back to the first item.
	 */
	protected ChoiceToolItem search(String key) {
		for (ChoiceToolItem item : items) {
			if (key.equals(item.key())) {
				return item;
			}
		}
		return items.get(0);
	}
}
