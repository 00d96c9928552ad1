/*
 * Checked exception for Process.execute, carrying no message or extra fields.
 */
package evlelix.coach.db;

public class ProcessException extends Exception {
	private static final long serialVersionUID = 1L;
}
