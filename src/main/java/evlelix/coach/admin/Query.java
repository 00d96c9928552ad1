/*
 * Abstract query whose subclasses handle processing, key/value result lines and errors.
 */
package evlelix.coach.admin;

public abstract class Query {

	abstract void process();
	abstract void line(String key, String value);
	abstract void error();
	
}
