/*
 * Holds an integer base and leaves the width computed from u, h and ratio to subclasses.
 */
package evlelix.coach.draw.player;

public abstract class PlayerHeight {
	int base;
	public PlayerHeight (int base) {
		this.base = base;
	}
	public int base () { return base; }
	public abstract double width (double u, double h, double ratio);
}
