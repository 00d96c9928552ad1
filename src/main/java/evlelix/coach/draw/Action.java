package evlelix.coach.draw;

/**
 * Unit of user interaction that can be executed.
 */
public abstract class Action {
	
	/**
	 * Do the action assigned to this object.
	 */
	public abstract void execute();
}
