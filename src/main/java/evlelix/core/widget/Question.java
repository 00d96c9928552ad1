/*
 * Abstract panel offering an open hook that takes a message and a button-set type.
 */
package evlelix.core.widget;

public abstract class Question extends Panel {

	public Question(Context context) {
		super(context);
	}
	
	public void open(String message, Type type) {}
	
	public enum Type {
		OKCANCEL,
		YESNO,
		YESNOCANCEL,
	}
}
