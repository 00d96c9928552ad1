package evlelix.core.print.formater;

/**
 * A ruler can be attached to an elemet or the page itself.
 * 
 */
public abstract class Ruler
{
	/**
	 * Check if the given point to: Snap - yes or no. The to point position is declared in mm
	 * relative to the actual zoom (page coordinates).
	 * 
	 * @param to Destination point.
	 * @param page Page zoom.
	 */
	public abstract Snap hit( Point to, Page page );
}
