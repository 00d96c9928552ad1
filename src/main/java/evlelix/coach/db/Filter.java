/*
 * Abstract record predicate; prepare is an overridable hook that does nothing by default.
 */
package evlelix.coach.db;

public abstract class Filter {
	public void prepare() {
	}
	public abstract boolean match(Record record);
}
