/*
 * Holds a named numeric range, with a fallback value and a step, and maps an input value onto that
 * range.
 */
package evlelix.coach.draw;

public class PlanParameterConstraint {

	protected String key;
	protected double min;
	protected double max;
	protected double fault;
	protected double step;

	public PlanParameterConstraint(String key, double min, double max, double fault, double step) {
		this.key = key;
		this.min = min;
		this.max = max;
		this.fault = fault;
		this.step = step;
	}

	/**
	 * With clip set, out-of-range input is pinned to the nearer bound (min 0, max 10: 12 gives
	 * 10). Otherwise it is replaced by fault, and in-range input passes through unchanged.
	 */
	public double value(double value, boolean clip) {
		if (clip) {
			return (value < min) ? min : (value > max ? max : value);
		} else if (value < min || value > max) {
			return fault;
		}
		return value;
	}

}
