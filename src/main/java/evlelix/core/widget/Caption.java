package evlelix.core.widget;

/**
 * Similar to string value attached to some component but done w/ one-way
 * memory optimization thus one instance of Caption can be shared by multiple GUI components to save some memory.
 */
public class Caption
{
	/**
	 * Shared instance handed out by empty(), created on the first call.
	 */
	private static Caption empty;

	String value;

	/**
	 * Common "empty" value returned for non-modifyable captions.
	 * @return Returns common instance of the caption.
	 */
	public static Caption empty()
	{
		if (empty == null)
			empty = new Caption();

		return empty;
	}

	/**
	 * Create empty caption.
	 */
	public Caption()
	{
		this.value = "";
	}

	/**
	 * Create caption with given text.
	 * @param value Initial text for the caption.
	 */
	public Caption(String value)
	{
		// A null argument is stored as "", so value() of a plain Caption never returns null.
		this.value = value == null ? "" : value;
	}

	/**
	 * Create copy of caption.
	 * @param caption Caption to be copied.
	 */
	public Caption(Caption caption)
	{
		// Copies the resolved text through value(), so copying a Link or Replacer gives a fixed
		// snapshot rather than another live view.
		this.value = caption.value();
	}

	/**
	 * Get current caption value.
	 * @return Return caption value.
	 */
	public String value()
	{
		return value;
	}

	/**
	 * Set value of the caption.
	 * @param value Set new text value.
	 */
	public void value(String value)
	{
		this.value = value == null ? "" : value;
	}

	/**
	 * Answer caption's length.
	 * @return Returns length of the caption.
	 */
	public int length()
	{
		// Goes through value() so Link and Replacer report the length of the text they resolve to,
		// not of their own field.
		return value() == null ? 0 : value().length();
	}

	/**
	 * Convert atom to a string. Just answers value.
	 * @return Answers string.
	 */
	@Override public String toString()
	{
		return value();
	}

	/**
	 * Link to an other atom. Copies reference on other link instead of
	 * "wrapping" link. Ie. we have no super-link object but all links to same caption
	 * will be redirected to a final caption.
	 */
	public static class Link extends Caption
	{

		/**
		 * Caption to read content from.
		 */
		protected Caption reference;

		/**
		 * Create a link to other caption. If other caption is a link then copy
		 * reference otherwise set put the caption itself.
		 * @param caption Caption to be redirected at.
		 */
		public Link(Caption caption)
		{
			// Takes the target of a Link instead of the Link itself, so chains of links stay one
			// hop deep.
			if (caption instanceof Link)
				this.reference = ((Link) caption).reference;
			else
				this.reference = caption;
		}

		/**
		 * Override value retrieve method to return redirected value.
		 * @return Redirected value.
		 */
		@Override public String value()
		{
			return reference.value();
		}

	}

	/**
	 * Replacer links to other atom replacing some "%" symbol w/ another string.
	 * Watches for changes of original atom to return new "replaced" version.
	 */
	public static class Replacer extends Caption
	{

		/**
		 * Atom to be replaced (contain '%').
		 */
		protected Caption template;

		/**
		 * Atom to be "slotted" instead of '%'.
		 */
		protected Caption replacement;

		/**
		 * Last seen value of the template.
		 */
		protected String sample;

		/**
		 * Constructs "replacer".
		 * @param template Atom to be "replaced".
		 * @param replacement String to be "slotted".
		 */
		public Replacer(Caption template, String replacement)
		{
			this(template, new Caption(replacement));
		}

		/**
		 * Constructs "replacer".
		 * @param template Atom to be "replaced".
		 * @param replacement Atom to be "slotted".
		 */
		public Replacer(Caption template, Caption replacement)
		{
			this.template = template;
			this.replacement = replacement;
			this.sample = null;
		}

		/**
		 * Returns replaced value.
		 * @return Replaced value.
		 */
		@Override public String value()
		{
			// Compares String references, not text. A new instance recomputes and the same
			// instance reuses the cached result. Only the template is watched: a new replacement
			// value shows only once the template yields a different instance. sample starts null,
			// so the first call always computes.
			if (this.sample != template.value())
			{
				this.sample = template.value();
				// Every "%" is replaced, e.g. "Page % of %" with "3" gives "Page 3 of 3".
				this.value = this.sample.replace("%", this.replacement.value());
			}

			return value;
		}

	}
}
