package evlelix.core.widget;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of toggles of which at most one is active.
 */
public class Group
{
	/**
	 * A toggle belonging to a group.
	 */
	public interface Knob
	{
		void active(boolean active);
		boolean active();
		Group group();
	}

	protected List<Knob> knobs;
	protected boolean required;
	protected Knob clicked;
	protected AWTEvent event;

	/**
	 * @param required Whether clicking the active knob keeps it active.
	 */
	public Group(boolean required)
	{
		this.required = required;
		knobs = new ArrayList<Knob>();
	}

	public void add(Knob knob)
	{
		knobs.add(knob);
	}

	/**
	 * Click a knob of the group.
	 * @return True when the knob is left active.
	 */
	public boolean click(Knob knob)
	{
		if (knob.active())
		{
			if (required)
				return true;
			knob.active(false);
			action();
			return false;
		}
		for (Knob other : knobs)
			if (other != knob)
				other.active(false);
		knob.active(true);
		clicked = knob;
		event = EventQueue.getCurrentEvent();
		return true;
	}

	/**
	 * Turn the knobs off, but not the one whose click is being handled.
	 */
	public void release()
	{
		AWTEvent current = EventQueue.getCurrentEvent();
		for (Knob knob : knobs)
			if (knob != clicked || current == null || current != event)
				knob.active(false);
	}

	/**
	 * Called when the active knob is clicked off.
	 */
	public void action()
	{
	}
}
