/*
 * Marks an interrupted task as a ProcessException, with no added state.
 */
package evlelix.coach.db;

public class TaskInterruptedException extends ProcessException {

	private static final long serialVersionUID = 1L;
}
