/*
 * Tool tagged with a sports value that ChoiceToolList matches to decide whether the tool is
 * offered.
 */
package evlelix.coach.draw;

import evlelix.core.draw.Tool;

public class ChoiceTool extends Tool {
	protected int sports;
	
	public ChoiceTool(int sports) {
		this.sports = sports;
	}
	
	public int sports() {
		return sports;
	}
}
