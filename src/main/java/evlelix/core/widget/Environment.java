/*
 * Holds widget settings as static, process-wide state: a table of named captions, a default for
 * whether Enter moves to the next widget, and the current skin. Lookups hand out shared Caption
 * objects, and later loads through captions or set rewrite their value in place, so every holder
 * sees the new text. Before each load, existing values are blanked, so keys missing from the new
 * source read as empty rather than stale. A skin change is followed by Box.reset.
 */
package evlelix.core.widget;

import evlelix.core.platform.Utility;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Environment
{
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public enum Bool
	{
		FALSE,
		TRUE,
		/**
		 * DEFAULT means the global nextOnEnter setting applies, as resolved by nextOnEnter(Bool).
		 */
		DEFAULT
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////

	protected static HashMap<String, Caption> captionz;
	/**
	 * Assigned only by update, so it stays null until update has run.
	 */
	protected static Caption empty;

	protected static boolean nextOnEnter = false;

	protected static Skin skin = new Skin();

	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public static void update()
	{
		empty = new Caption("");

		// Walks the singly linked list that starts at Global.chain and calls update on each entry,
		// in chain order.
		for (Global global = Global.chain; global != null; global = global.next) global.update();
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public static void captions(final String filename)
	{
		if (captionz != null)
		{
			for (final Caption caption : captionz.values())
			{
				// Values are cleared rather than the map being replaced, so Caption objects
				// already handed out stay registered and get the new text.
				caption.value = "";
			}
		}
		else
		{
			captionz = new HashMap<>();
		}

		// If reading fails, the lines read before the error stay applied and the remaining keys
		// keep the blank value.
		try
		{
			final InputStream stream = Utility.resource(filename);

			if (stream != null)
			{
				// The file is decoded as UTF-8 and read line by line.
				final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF8"));
				String line;

				while ((line = reader.readLine()) != null)
				{
					final int index = line.indexOf('=');

					// Only the first '=' splits a line, so "a=b=c" gives key "a" and value "b=c".
					// Lines with no '=' or with '=' first (an empty key) are skipped, and both
					// sides are trimmed.
					if (index <= 0) continue;

					final String key = line.substring(0, index).trim();
					final String value = line.substring(index + 1).trim();
					final Caption caption = captionz.get(key);

					if (caption == null)
					{
						captionz.put(key, new Caption(value));
					}
					else
					{
						caption.value = value;
					}
				}

				reader.close();
			}
		}
		catch (final IOException exception)
		{
		}
	}

	public static void captions(final Map<String, String> values)
	{
		if (captionz == null)
		{
			captionz = new HashMap<>();

			for (final String key : values.keySet())
			{
				captionz.put(key, new Caption(values.get(key)));
			}

			return;
		}

		for (final Caption caption : captionz.values())
		{
			caption.value = "";
		}

		for (final String key : values.keySet())
		{
			final Caption caption = captionz.get(key);
			String value = values.get(key);

			// A null map value becomes an empty caption text.
			if (value == null) value = "";

			if (caption == null)
			{
				captionz.put(key, new Caption(value));
			}
			else
			{
				caption.value = value;
			}
		}
	}

	public static Caption set(final String key, final String value)
	{
		if (captionz == null) captionz = new HashMap<>();

		Caption caption = captionz.get(key);
		String value2 = value;

		if (value2 == null) value2 = "";

		if (caption == null)
		{
			// The assignment inside put both stores the new caption and keeps it for the return.
			captionz.put(key, caption = new Caption(value2));
		}
		else
		{
			caption.value = value2;
		}

		return caption;
	}

	public static Caption caption(final String key, final String fallback)
	{
		if (captionz == null) captionz = new HashMap<>();

		if (key == null)
		{
			// A null key gets a new Caption that is not stored in the table.
			return new Caption(fallback);
		}

		Caption caption = captionz.get(key);

		if (caption == null)
		{
			// The first lookup registers the fallback under the key, so later loads update this
			// same object.
			captionz.put(key, caption = new Caption(fallback));
		}

		return caption;
	}

	public static Caption caption(final String key, final Caption fallback)
	{
		if (fallback == null)
		{
			// A null fallback falls back to the String overload, which registers an empty caption
			// under the key.
			return caption(key, "");
		}

		// Unlike the String overload, this neither creates the table nor stores the fallback.
		if (key == null || captionz == null)
		{
			return fallback;
		}

		final Caption caption = captionz.get(key);

		return caption == null ? fallback : caption;
	}

	public static Caption caption(final String key)
	{
		return caption(key, "");
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public static void nextOnEnter(final boolean advance)
	{
		nextOnEnter = advance;
	}

	public static boolean nextOnEnter()
	{
		return nextOnEnter;
	}

	public static boolean nextOnEnter(final Environment.Bool advance)
	{
		switch (advance)
		{
		// Any constant not listed falls back to the global setting. A null argument throws
		// NullPointerException at the switch.
		default:
		case DEFAULT:
			return nextOnEnter;

		case FALSE:
			return false;

		case TRUE:
			return true;
		}
	}

	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////
	     /////////////////////////////////////////////////////////////////////////////////////////////////

	public static void skin(final Skin skin)
	{
		Environment.skin = skin;

		// Runs after the field is replaced, so anything Box.reset reads through skin() already
		// sees the new skin.
		Box.reset();
	}

	public static Skin skin()
	{
		return skin;
	}
}
