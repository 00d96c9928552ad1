package evlelix.core.widget;

import evlelix.core.platform.Utility;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Global caret manager class.
 */
public class Caret //<- we will have only one caret per desktop
{
	private static Caret global = new Caret();

	protected Timer timer;

	protected TimerTask task = new TimerTask()
	{
		@Override public void run()
		{
			synchronized (Caret.global) {
				if (Caret.this.control != null) {
					Caret.this.visible = !Caret.this.visible;
					Caret.this.control.caret(Caret.this.visible);
				}
			}
		}
	};

	protected Navigable control;
	protected boolean visible;

	/**
	 * Create a whole-desktop caret manager.
	 */
	private Caret()
	{
		timer = new Timer();
		timer.schedule(task, 500L, Utility.carretBlink());
		visible = false;
	}

	/**
	 * Announce controls focus. Could not be "several controls with carrets"
	 * at single time.
	 * @param control Control to be focused/unfocused.
	 * @param focus Flag to be set.
	 */
	public static void focus(Navigable control, boolean focus)
	{
		synchronized (global) {
			if (focus)
				global.control = control;
			else if (global.control == control)
				global.control = null;
		}
	}

}
