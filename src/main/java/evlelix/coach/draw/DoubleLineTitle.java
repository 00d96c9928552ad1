/*
 * Splits a caption's text into up to two lines and recomputes only when the caption's value
 * changes. check tries, in order, a '|' (dropped), a '-' (kept on the first line), and, for text
 * over six characters, the space nearest the middle. Second stays null when no split happens.
 */
package evlelix.coach.draw;

import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;

public class DoubleLineTitle 
{
	protected Caption caption;
	protected String old, first, second;
	
	public DoubleLineTitle (String value)
	{
		caption = Environment.caption (value);
		first = "";
		old = "";
	}

	public DoubleLineTitle (Caption caption)
	{
		this.caption = caption;
		first = "";
		old = "";
	}

	public void check ()
	{
		// This compares references rather than contents, so a new but equal string still triggers
		// a recompute.
		if (old != caption.value ())
		{
			old = caption.value ();
			first = old.trim ();
			second = null;
			if (split ('|', true))
				return;
			if (split ('-', false))
				return;
			if (first.length () > 6)
			{
				int pos = first.indexOf (' ');
				if (pos < 0)
					return;
				int length = first.length ();
				// For "Hello world" (length 11), the first space at 5 is at least 11/2 − 1 = 4, so
				// the text is cut there.
				if (pos >= length / 2 - 1)
				{
					cut (pos);
					return;
				}
				// search outwards from the middle for the nearest space
				int first = length / 2;
				int last = first + 1;
				while (first >= 0 || last < length)
				{
					if (first >= 0)
					{
						if (this.first.charAt (first) == ' ')
						{
							cut (first);
							return;
						}
					}
					if (last < length)
					{
						if (this.first.charAt (last) == ' ')
						{
							cut (last);
							return;
						}
					}
					first--;
					last++;
				}
			}
		}
	}

	private void cut (int pos)
	{
		second = first.substring (pos + 1).trim ();
		first = first.substring (0, pos).trim ();
	}

	private boolean split (char separator, boolean excluding)
	{
		int pos = first.indexOf (separator);
		if (pos < 0)
			return false;
		second = first.substring (pos + 1).trim ();
		first = first.substring (0, excluding ? pos : pos + 1).trim ();
		return true;
	}

}
