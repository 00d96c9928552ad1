/*
 * Describes a measured quantity by pairing a metric and an imperial Unit with a decimal precision
 * and a minimum..maximum range. The unit in use comes from a per-instance system or, when that is
 * DEFAULT, from a process-wide system detected from the default locale's country. Shared instances
 * are created statically and registered by label in a map that search() reads. precision() and
 * constraint() return adjusted copies instead of changing the receiver. The nested classes add
 * text formatting: ExplicitFormat rejects out-of-range values, Composite formats both systems
 * alike, NonDecimal writes imperial values as mixed units with fractions, and Height, Temperature
 * and Weight are the concrete registered kinds.
 */
package evlelix.core.physics;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;

public class Dimension {
	public static final int		MAX_PRECISION = 15;

	public static enum System {
		DEFAULT, METRIC, IMPERIAL
	}

	public static enum Fraction {
		WHOLE,		//     whole numbers (i.e. 13 inches)
		HALF,		// 1/2 whole numbers (i.e. 13 inches and a half)
		QUARTER		// 1/4 whole numbers (i.e. 13 inches and a quarter)
	}

	/**
	 * Stays DEFAULT until the first constructor or accessor call runs initialize(), after which it
	 * holds METRIC or IMPERIAL.
	 */
	private static System							global = System.DEFAULT;
	/**
	 * Declared before the registered instances below, so it already exists when their register()
	 * calls run during static initialization; a later registration under the same label replaces
	 * the earlier one.
	 */
	protected static final HashMap<String, Dimension>	map = new HashMap<String, Dimension>();

	public static final Dimension one = new Dimension(Unit.one);
	/**
	 * integer and decimal are unregistered copies of one with 0 and 3 decimal places.
	 */
	public static final Dimension integer = one.precision(0);
	public static final Dimension decimal = one.precision(3);
	public static final Dimension percent = new Dimension(Unit.percent, Unit.percent, 1).register("percent");
	public static final Dimension permille = new Dimension(Unit.permille, Unit.permille, 1).register("permille");
	public static final Temperature temperature = new Temperature().register();
	public static final Height height = new Height().register();
	public static final Weight weight = new Weight().register();

	public static final long[]	precisions =
	{
 						  1,
 						 10,
 						100,
 						1000,
 						10000,
 						100000,
 						1000000,
 						10000000,
 						100000000,
 						1000000000,
	};

	protected Unit			metric;
	protected Unit			imperial;
	protected System		system;
	protected int			precision;
	protected double		minimum;
	protected double		maximum;

	/**
	 * ISO 3166 alpha-3 code of the default locale's country, or an empty string if none is known.
	 **/
	private static String country() {
		try {
			return Locale.getDefault().getISO3Country().toUpperCase();
		}
		catch (MissingResourceException e) {
			return "";
		}
	}

	/**
	 * Picks the global system from the default locale: imperial for USA, GBR and CAN, metric otherwise.
	 **/
	static void initialize() {
		String iso3 = country();
		// Only the first detection sets the system, so a later locale change is ignored. An
		// unknown country yields the empty string, which matches none of the codes and falls back
		// to metric.
		if (global == System.DEFAULT) {
			String[] ISO3 = { "USA", "GBR", "CAN", };
			global = System.METRIC;
			for (String code : ISO3) {
				if (code.equals(iso3)) {
					global = System.IMPERIAL;
					break;
				}
			}
		}
	}

	public static void global(System system) {
		// Passing DEFAULT does not rerun locale detection: an imperial setting is kept and
		// anything else becomes METRIC, so global stays resolved.
		global = (system == System.DEFAULT) ? ((global == System.IMPERIAL) ? global : System.METRIC) : system;
	}

	public static System global() {
		if (global == System.DEFAULT) {
			initialize();
		}
		return global;
	}

	/**
	 * Returns null for a label that was never registered; the labels registered here are percent,
	 * permille, temperature, height and weight.
	 */
	public static Dimension search(String label) {
		return map.get(label);
	}

	public Dimension() {
		this(Unit.one, Unit.one, MAX_PRECISION);
	}

	public Dimension(Unit unit) {
		this(unit, unit, MAX_PRECISION);
	}

	public Dimension(Unit metric, Unit imperial) {
		this(metric, imperial, MAX_PRECISION);
	}

	protected Dimension(Unit metric, Unit imperial, int precision) {
		// Resolves the global system before any instance exists, including the static instances
		// created while the class initializes.
		if (global == System.DEFAULT) {
			initialize();
		}
		this.metric = metric;
		this.imperial = imperial;
		this.precision = precision;
		// A new instance follows the global system and has no range limits until a subclass or
		// constraint() narrows them.
		system = System.DEFAULT;
		minimum = -Double.MAX_VALUE;
		maximum = Double.MAX_VALUE;
	}

	Dimension register(String label) {
		map.put(label, this);
		return this;
	}

	public void set(Unit unit) {
		metric = imperial = unit;
	}

	public System system() {
		if (global == System.DEFAULT) {
			initialize();
		}
		return (system == System.DEFAULT) ? global : system;
	}

	public void system(System system) {
		this.system = system;
	}

	public Unit unit() {
		// Picks imperial when this instance is set to IMPERIAL, or when it follows a global
		// IMPERIAL setting; every other case gives metric.
		return (system == System.IMPERIAL || (system == System.DEFAULT && global == System.IMPERIAL)) ? imperial : metric;
	}

	public Unit metric() {
		return metric;
	}

	public Unit imperial() {
		return imperial;
	}

	public int precision() {
		return precision;
	}

	public double epsilon() {
		// Gives half of one step in the last shown decimal place, scaled by the unit's multiplier;
		// for example, precision 1 and multiplier 1 give 0.1 / 2 = 0.05.
		return Math.pow(10, -precision) * unit().multiplier / 2.0;
	}

	public double minimum() {
		return minimum;
	}

	public double maximum() {
		return maximum;
	}

	public boolean negative() {
		return (minimum < 0) ? true : false;
	}

	/**
	 * Return a copy of this dimension with the specified precision
	 *   and identical upper and lower constraints.
	 **/
	public Dimension precision(int precision) {
		// The copy is a plain Dimension even when called on a subclass, so that subclass's
		// formatting is not carried over. Precision is clamped to 0..MAX_PRECISION; for example,
		// -2 becomes 0 and 20 becomes 15.
		Dimension copy = new Dimension(metric, imperial);
		copy.system = system;
		copy.precision = (precision < 0) ? 0 : (precision > MAX_PRECISION) ?  MAX_PRECISION : precision;
		copy.minimum = minimum;
		copy.maximum = maximum;
		return copy;
	}

	/**
	 * Return a copy of this dimension with the specified constaints
	 *   and identical precision.
	 **/
	public Dimension constraint(double minimum, double maximum) {
		Dimension copy = new Dimension(metric, imperial);
		copy.system = system;
		copy.precision = precision;
		// Reversed bounds are swapped; for example, (10, 0) gives minimum 0 and maximum 10, and
		// equal bounds give a single-value range.
		if (minimum < maximum) {
			copy.minimum = minimum;
			copy.maximum = maximum;
		}
		else {
			copy.minimum = maximum;
			copy.maximum = minimum;
		}
		return copy;
	}

	public boolean valid(double value) {
		return valid(value, true);
	}

	public boolean valid(double value, boolean nan) {
		// NaN lies outside every range, so the caller chooses the result; the one-argument form
		// accepts NaN.
		if (Double.isNaN(value)) {
			return nan;
		}
		return (minimum <= value && value <= maximum) ? true : false;
	}

	/**
	 * Dimension with its own text formatting for metric and imperial values;
	 *   values outside the constraints format as an empty string.
	 **/
	public abstract static class ExplicitFormat extends Dimension {
		public ExplicitFormat(Unit metric, Unit imperial) {
			super(metric, imperial);
		}

		protected ExplicitFormat(Unit metric, Unit imperial, int precision) {
			super(metric, imperial, precision);
		}

		public String format(double value) {
			// system() never returns DEFAULT, so any system other than METRIC selects imperial
			// formatting.
			return (system() == System.METRIC) ? metric(value) : imperial(value);
		}

		protected abstract void metric(StringBuffer buffer, double value);

		protected abstract void imperial(StringBuffer buffer, double value);

		public String metric(double value) {
			// The same check appears in each public formatter, so the abstract writers only ever
			// receive values that are not NaN and lie within range.
			if (Double.isNaN(value) || value < minimum || value > maximum) {
				return "";
			}
			StringBuffer buffer = new StringBuffer();
			metric(buffer, value);
			return buffer.toString();
		}

		public String imperial(double value) {
			if (Double.isNaN(value) || value < minimum || value > maximum) {
				return "";
			}
			StringBuffer buffer = new StringBuffer();
			imperial(buffer, value);
			return buffer.toString();
		}

		public String composite(double value) {
			if (Double.isNaN(value) || value < minimum || value > maximum) {
				return "";
			}
			StringBuffer buffer = new StringBuffer();
			metric(buffer, value);
			// Joins both renderings with a spaced en dash, metric first.
			buffer.append(" \u2013 ");
			imperial(buffer, value);
			return buffer.toString();
		}
	}

	/**
	 * Formats metric and imperial values the same way, only the unit differs.
	 **/
	public abstract static class Composite extends ExplicitFormat {
		public Composite(Unit metric, Unit imperial, int precision) {
			super(metric, imperial, precision);
		}

		protected abstract void append(StringBuffer buffer, Unit unit, double value);

		@Override
		protected void metric(StringBuffer buffer, double value) {
			append(buffer, metric, value);
		}

		@Override
		protected void imperial(StringBuffer buffer, double value) {
			append(buffer, imperial, value);
		}
	}

	/**
	 * Imperial values are shown as whole auxiliary units (multiplier imperial units each)
	 *   followed by the remaining imperial units, rounded to the given fraction.
	 **/
	public static class NonDecimal extends ExplicitFormat {
		protected String	auxilary;
		protected int		multiplier;
		protected Fraction	fraction;

		public NonDecimal(Unit metric, Unit imperial, String auxilary, int multiplier, Fraction fraction) {
			super(metric, imperial, 0);
			this.auxilary = auxilary;
			this.multiplier = multiplier;
			this.fraction = fraction;
		}

		public Fraction fraction() {
			return fraction;
		}

		// single symbol characters stick to the number, letters and words get a space
		private void label(StringBuffer buffer, String label) {
			// A single letter, or a single character from U+00C0 to U+1FFF, gets a space before
			// it, while other single characters such as the prime symbols attach directly. Labels
			// of any other length, including empty ones, get a space.
			if (label.length() == 1) {
				char c = label.charAt(0);
				if ((c >= 'A' && c <= 'z') || (c >= '\u00c0' && c <= '\u1fff')) {
					buffer.append(' ');
				}
			}
			else {
				buffer.append(' ');
			}
			buffer.append(label);
		}

		@Override
		protected void metric(StringBuffer buffer, double value) {
			// Metric text is the unit value rounded to a whole number, whatever the instance
			// precision.
			buffer.append(Long.toString(Math.round(metric.unit(value))));
			label(buffer, metric.label);
		}

		@Override
		protected void imperial(StringBuffer buffer, double value) {
			double unit = imperial.unit(value);
			// The sign is written separately so the flooring and rounding below work on the
			// magnitude.
			if (unit < 0.0) {
				buffer.append("-");
				unit *= -1.0;
			}
			int whole = (int)Math.floor(unit);
			double rest = unit - whole;
			String symbol = "";
			// The fractional rest rounds to the nearest allowed fraction and carries into the
			// whole part; for example, with HALF, 70.6 gives 70 and ½, while 70.8 gives 71 and no
			// symbol.
			switch (fraction) {
			case WHOLE:
				if (rest >= 0.5) {
					whole++;
				}
				break;
			case HALF:
				if (rest >= 0.75) {
					whole++;
				}
				else if (rest >= 0.25) {
					symbol = "½";
				}
				break;
			case QUARTER:
				if (rest >= 0.875) {
					whole++;
				}
				else if (rest >= 0.625) {
					symbol = "¾";
				}
				else if (rest >= 0.375) {
					symbol = "½";
				}
				else if (rest >= 0.125) {
					symbol = "¼";
				}
				break;
			default:
				break;
			}
			// Whole units are split into auxiliary units and a remainder. For Height, 70½ gives 5
			// auxiliaries and 10, written as 5′ 10½″, and the auxiliary part is left out when it
			// is zero.
			int auxilaries = whole / multiplier;
			if (auxilaries > 0) {
				buffer.append(Integer.toString(auxilaries));
				label(buffer, auxilary);
				buffer.append(' ');
				whole -= auxilaries * multiplier;
			}
			buffer.append(Integer.toString(whole));
			buffer.append(symbol);
			label(buffer, imperial.label);
		}
	}

	public static class Height extends NonDecimal {
		private static final double	MINIMUM = 0.0;
		private static final double	MAXIMUM = 100.0;
		private static final Unit	inch = new Unit("″", 0.0254, 1);

		public Height() {
			// Imperial values are inches, grouped twelve to a foot and rounded to halves; metric
			// values use Unit.cm.
			super(Unit.cm, inch, "′", 12, Fraction.HALF);
			minimum = MINIMUM;
			maximum = MAXIMUM;
		}

		Height register() {
			map.put("height", this);
			return this;
		}
	}

	public static class Temperature extends Dimension {
		private static final double	MINIMUM = -273.15;

		/**
		 * Imperial (Fahrenheit) for USA, BLZ, BHS and CYM, metric otherwise.
		 **/
		public Temperature() {
			// Uses precision 1 for both units and fixes the system here from the locale, with its
			// own country list, so temperatures override the global system.
			super(Unit.celsius, Unit.fahrenheit, 1);
			minimum = MINIMUM;
			String[] ISO3 = { "USA", "BLZ", "BHS", "CYM", };
			String iso3 = country();
			system = System.METRIC;
			for (String code : ISO3) {
				if (code.equals(iso3)) {
					system = System.IMPERIAL;
					break;
				}
			}
		}

		Temperature register() {
			map.put("temperature", this);
			return this;
		}

		@Override
		public Dimension constraint(double minimum, double maximum) {
			// Keeps any requested lower bound from going below -273.15.
			return super.constraint((minimum > MINIMUM) ? minimum : MINIMUM, maximum);
		}

		@Override
		public boolean negative() {
			// Reports that negative values are possible whatever minimum a constrained copy
			// carries.
			return true;
		}
	}

	public static class Weight extends Composite {
		private static final double	MINIMUM = 0.0;
		private static final double	MAXIMUM = 500.0;

		public Weight() {
			super(Unit.kg, Unit.lb, 0);
			minimum = MINIMUM;
			maximum = MAXIMUM;
		}

		Weight register() {
			map.put("weight", this);
			return this;
		}

		@Override
		protected void append(StringBuffer buffer, Unit unit, double value) {
			// Both systems round to whole units and put a space before the label; for example,
			// 71.6 units becomes 72 followed by a space and the label.
			buffer.append(Long.toString(Math.round(unit.unit(value))));
			buffer.append(' ');
			buffer.append(unit.label);
		}
	}
}
