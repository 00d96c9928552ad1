/*
 * Holds a plan part's author, source, scene count and layout integers, and derives a short tab
 * label from its trimmed name.
 */
package evlelix.coach.draw;

public class PlanPart {

	static final int MAX = 30;

	protected MSSDAuthor author;
	protected String name;
	protected String tab;
	protected String source;

	protected int scenes;
	protected int row;
	protected int left;
	protected int right;
	protected int width;
	protected int cut;
	protected boolean first;

	public PlanPart(MSSDAuthor author, String key, int scenes, String source) {
		this.author = author;
		this.source = source;
		this.scenes = scenes;
		cut = 0;
		width = 0;
		right = 0;
		left = 0;
		row = 0;
		name(key);
	}

	/**
	 * Names of at most MAX characters become the tab unchanged. Longer ones are cut to fit, with
	 * an ellipsis marker.
	 */
	public void name(String name) {
		this.name = name.trim();
		if (this.name.length() <= MAX) {
			this.tab = this.name;
		} else {
			int length = this.name.length();
			int space = this.name.lastIndexOf(' ');
			// keep the last word only when it is short
			if (space < length - 4) {
				this.tab = new StringBuilder(this.name.substring(0, MAX)).append(" ...").toString();
			} else {
				// The prefix length MAX + space + 1 - length is 30 minus the last word's length.
				// For a 40-character name with its last space at 37, this keeps 28 characters,
				// then adds " ... " and the 3-letter last word.
				this.tab = new StringBuilder(this.name.substring(0, MAX + space + 1 - length).trim()).append(" ... ").append(this.name.substring(space + 1)).toString();
			}
		}
	}

}
