/*
 * Adds a required display name and icon to a keyed choice tool.
 */
package evlelix.coach.draw;

import evlelix.core.widget.skin.Box;

public abstract class ChoiceIconTool extends ChoiceTool {

	public ChoiceIconTool(int key) {
		super(key);
	}

	public abstract String name();
	public abstract Box icon();
}
