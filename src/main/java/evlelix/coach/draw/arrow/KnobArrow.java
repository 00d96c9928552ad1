/*
 * Arrowhead without the crossbar: it reuses KnobArrowStick with stick off and reports ARROW.
 */
package evlelix.coach.draw.arrow;

public class KnobArrow extends KnobArrowStick {
	public KnobArrow() {
		stick = false;
	}
	public int code() {
			return ARROW;
	}
}
