/*
 * Exposes the id of another object plus a parameter, both readable and writable.
 */
package evlelix.coach.draw;

public interface ReferedObject {
	public int getReferenceObjectId();
	public int getReferenceObjectParameter();
	public void setReferenceId(int reference);
	public void setReferenceParameter(int parameter);
}
