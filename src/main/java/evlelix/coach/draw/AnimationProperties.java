/*
 * Holds the screen box and arrow sets for one animation. The constructor stores both arrow sets
 * with their flags as given, while transition swaps in a sketch-to-path map and clears both flags
 * and both arrow sets.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;

import java.util.HashMap;
import java.util.HashSet;

public class AnimationProperties {
	public HashMap<Sketch, Path> paths;
	public HashSet<Arrow> ballrow;
	public HashSet<Arrow> playrow;
	public boolean arrows;
	public boolean balls;
	public int x;
	public int y;
	public int width;
	public int height;
	public int size;

	public AnimationProperties(int x, int y, int width, int height, HashSet<Arrow> playrow, boolean arrows, HashSet<Arrow> ballrow, boolean balls) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.arrows = arrows;
		this.balls = balls;
		this.ballrow = ballrow;
		this.playrow =playrow;
		// Size is always 1024 here; no constructor argument sets it.
		size = 1024;
	}

	public void transition(HashMap<Sketch, Path> paths) {
		this.paths = paths;
		this.balls = false;
		this.arrows = false;
		this.playrow = null;
		this.ballrow = null;
	}
}
