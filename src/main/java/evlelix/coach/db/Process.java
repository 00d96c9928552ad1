/*
 * Abstract per-record action whose execute returns a boolean and may throw ProcessException.
 */
package evlelix.coach.db;

public abstract class Process {
	public abstract boolean execute(Record record) throws ProcessException;
}
