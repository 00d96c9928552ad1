package evlelix.core.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <code>Formatter</code>
 * formats integers, reals, fractions, subscripts, superscripts, dates etc.
 * according to current local settings (like decimal and date separators,
 * period of week etc. according to the system).
 * If no special results are desired, the methods of <code>Formatter</code>
 * can directly be used instead of more general <code>Format</code>'s
 * to save processing time by avoiding instantiation of <code>Format</code>
 * objects.
 */
public class Formatter {
	/** Locale dependend decimal separator. */
	private static char decimalSeparator = 0;
	
	/** Locale dependend multiplier of real numbers scientific notation. */
	private static String mulexp10 = "";
	
	/** iso 3166-1 countries known to use 'year, month, day' for dates. */
	protected static final String[] YMDiso1366_1 = { "CHN", "PRK", "KOR", "TWN", "HUN", "IRN",
														"JPN", "LTU", "MNG", "SWE"};

	/** iso 3166-1 countries known to use 'month, day, year' for dates. */
	protected static final String[] MDYiso1366_1 = { "FSM", "USA", "PHL" };

	/** iso 3166-1 countries known to use date end separator. */
	protected static final String[] ENDiso1366_1 = { "HUN", "BIH", "HRV" };
	
	/** Locale dependent months. */
	protected static String[] months;
	
	/** Locale dependent days of week. */
	protected static String[] days;
	
	/** Order of date components. */
	protected static DateComponentOrder dateComponentOrder;
	
	/** Date component separator. */
	protected static char dateFormatSeparator;
	
	/** Date component end separator. */
	protected static boolean dateFormatSeparatorEnd;
	
	/** First day of week after Sunday. */
	static int weekDayOffset;


	/*
	 * initialize static variables
	 */
	public static void initialize() {
		initialize(Locale.getDefault());
	}


	/**
	 * Derives every locale-dependent field from the given locale. The public methods only call the
	 * no-argument form, and only while decimalSeparator is still 0, so calling this directly
	 * switches the locale for all later output.
	 */
	public static void initialize(final Locale lc) {
		// A decimal separator of 0 means "not initialized". Every method that reads months, days,
		// dateComponentOrder or the separators tests for 0 first, so this field must be assigned
		// here.
		decimalSeparator = DecimalFormatSymbols.getInstance(lc).getDecimalSeparator();
		// When the decimal separator is a dot-like mark (full stop, middle dot or dot operator),
		// the exponent multiplier is the multiplication sign U+00D7. Otherwise it is the middle
		// dot U+00B7, so the multiplier never looks like the separator inside the mantissa.
		mulexp10 = (decimalSeparator == '.' || decimalSeparator == '\u00b7' || decimalSeparator == '\u22c5')
						? "\u00d710" 
						: "\u00b710";
		
		// update date and time
		
		DateFormatSymbols dfs = new DateFormatSymbols(lc);
		String m[] = dfs.getMonths();
		String d[] = dfs.getShortWeekdays();
		
		// evaluate date/time info
		
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, lc);
		// Component order and separator are read from the positions of pattern letters in the
		// locale's short date-time pattern. For example, in "dd.MM.yy HH:mm", d=0, M=3, y=6 and
		// '.' is at 2.
		String pat = sdf.toPattern();
		int dfy = pat.indexOf('y');
		if (dfy < 0) dfy = pat.indexOf('Y');
		int dfm = pat.indexOf('M');
		int dfd = pat.indexOf('d');
		int dfs1 = pat.indexOf('/');
		int dfs2 = pat.indexOf('.');
		int dfs3 = pat.indexOf('-');
		// A missing separator is moved to position 99. It then loses every "earliest position"
		// comparison below, but a present separator still wins.
		if (dfs1 < 0) dfs1 = 99;
		if (dfs2 < 0) dfs2 = 99;
		if (dfs3 < 0) dfs3 = 99;
		// A separator only counts if it appears before the last date component, so a '.' or '-' in
		// the time part is ignored. The last component is the year, except for YMD, where the day
		// is used instead.
		int lastDateFormatSeparator = dfy;
		
		// define date component order
		
		boolean dateFormatUnknown = true;
		if (dfy >= 0 && dfm >= 0 && dfd >= 0) {
			if (dfy < dfm && dfm < dfd) {
				dateComponentOrder = DateComponentOrder.YMD;
				lastDateFormatSeparator = dfd;
				dateFormatUnknown = false;
			} else if (dfm < dfd && dfd < dfy) {
				dateComponentOrder = DateComponentOrder.MDY;
				dateFormatUnknown = false;
			} else if (dfd < dfm && dfm < dfy) {
				dateComponentOrder = DateComponentOrder.DMY;
				dateFormatUnknown = false;
			}
		}
		// If the pattern lacks any of y, M or d, or they appear in another order, the order comes
		// from the ISO 3166-1 alpha-3 country code instead. Countries in neither list get
		// day-month-year.
		if (dateFormatUnknown) {
			String ctry = lc.getISO3Country().toUpperCase();
			dateComponentOrder = DateComponentOrder.DMY;
			for (String c : MDYiso1366_1)
				if (c.equals(ctry)) {
					dateComponentOrder = DateComponentOrder.MDY;
					break;
				}
			// The month-day-year list is checked first. The year-first list is only consulted if
			// the order is still the DMY default.
			if (dateComponentOrder == DateComponentOrder.DMY) {
				for (String c : YMDiso1366_1)
					if (c.equals(ctry)) {
						dateComponentOrder = DateComponentOrder.YMD;
						lastDateFormatSeparator = dfd;
						break;
					}
			}
		}
		
		// define date component separator
		
		dateFormatSeparatorEnd = false;
		// Picks the separator with the smallest position that also lies before the last date
		// component. The comparisons are strict, so when all three separators are missing (all
		// 99), the final default branch is taken.
		if (dfs1 < dfs2 && dfs1 < dfs3 && dfs1 < lastDateFormatSeparator) {
			dateFormatSeparator = '/';
		} else if (dfs2 < dfs1 && dfs2 < dfs3 && dfs2 < lastDateFormatSeparator) {
			dateFormatSeparator = '.';
			// Detects a separator written after the day, as in "yyyy. MM. dd. H:mm". Here the day
			// is at 10, the '.' found from there is at 12, and it follows 'd', so the separator is
			// repeated after the day. In "dd.MM.yy" the search from the year finds no '.', so no
			// end separator is set.
			int dfs2p2 = pat.indexOf('.', lastDateFormatSeparator);
			// Requires the '.' to be at position 3 or later, so both characters before it can be
			// read from the pattern.
			if (dfs2p2 > 2) {
				final char z1 = pat.charAt(dfs2p2-1);
				final char z2 = pat.charAt(dfs2p2-2);
				if (z1 == 'd' || (z1 == ' ' && z2 == 'd'))
					dateFormatSeparatorEnd = true;
			}
		} else if (dfs3 < dfs2 && dfs3 < dfs1 && dfs3 < lastDateFormatSeparator) {
			dateFormatSeparator = '-';
		} else {
			// This fallback applies when no separator precedes the last component: '-' for
			// year-first order, '/' for the other orders.
			dateFormatSeparator = (dateComponentOrder == DateComponentOrder.YMD) ? '-' : '/';
		}
		
		Calendar cal = Calendar.getInstance(lc);
		
		// copy weekdays;
		
		days = new String[cal.getMaximum(Calendar.DAY_OF_WEEK)];
		// DateFormatSymbols indexes weekdays by the Calendar constants, and element 0 is unused.
		// The shift by one puts Sunday at days[0].
		for (int i = 0; i < days.length; i++)
			days[i] = d[i+1];
		
		// copy months
		
		months = new String[cal.getMaximum(Calendar.MONTH)+1];
		// Only as many months as the calendar's maximum MONTH value plus one are copied. For the
		// Gregorian calendar that is 12, which drops the thirteenth entry that getMonths also
		// returns.
		for (int i = 0; i < months.length; i++)
			months[i] = m[i];
		
		// get start of week
		
		weekDayOffset = cal.getFirstDayOfWeek() - 1;
		if (weekDayOffset < 0)
			weekDayOffset = (weekDayOffset % days.length + days.length) % days.length;
	}


	/** Fractions slash. */
	public static final char FRACTUON_SLASH = 0x2044;
	/** Superscript 0+. */
	public static final char SUPERSCRIPT_PLUS = 0x207a;
	/** Superscript 0-. */
	public static final char SUPERSCRIPT_MINUS = 0x207b;
	/** Superscript 0=. */
	public static final char SUPERSCRIPT_EQUAL = 0x207c;
	/** Superscript n. */
	public static final char SUPERSCRIPT_n = 0x207f;
	/** Superscript x. */
	public static final char SUPERSCRIPT_x = 0x2e3;
	/** Superscript i. */
	public static final char SUPERSCRIPT_i = 0x2071;
	/** Superscript t. */
	public static final char SUPERSCRIPT_t = 0x1d57;
	/** Subscript 0+. */
	public static final char SUBSCRIPT_PLUS = 0x208a;
	/** Subscript 0-. */
	public static final char SUBSCRIPT_MINUS = 0x208b;
	/** Subscript 0=. */
	public static final char SUBSCRIPT_EQUAL = 0x208c;
	/** Subscript n. */
	public static final char SUBSCRIPT_n = 0x2099;
	/** Subscript x. */
	public static final char SUBSCRIPT_x = 0x2093;
	/** Subscript i. */
	public static final char SUBSCRIPT_i = 0x1d62;
	/** Subscript t. */
	public static final char SUBSCRIPT_t = 0x209c;
	
	/** Normal digits '0' ... '9', '+', '-', '=', '(', ')', 'n', 'x', 'i', 't', 'e'. */
	private static final char NORM[] =
		new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			         '+', '-', '=', '(', ')', 'n', 'x', 'i', 't', 'e'};
	 
	/** Superscript digits '0' ... '9', '+', '-', '=', '(', ')', 'n', 'x', 'i', 't', 'e'. */
	protected static final char SUP[] =
		new char[] { '\u2070', '\u00b9', '\u00b2', '\u00b3', '\u2074',
				     '\u2075', '\u2076', '\u2077', '\u2078', '\u2079',
				     '\u207a', '\u207b', '\u207c', '\u207d', '\u207e',
				             '\u207f', '\u02e3', '\u2071', '\u1d57', '\u1d49' };

	/** Subscript digits '0' ... '9', '+', '-', '=', '(', ')', 'n', 'x', 'i', 't', 'e'. */
	protected static final char SUB[] =
		new char[] { '\u2080', '\u2081', '\u2082', '\u2083', '\u2084',
		             '\u2085', '\u2086', '\u2087', '\u2088', '\u2089',
		             '\u208a', '\u208b', '\u208c', '\u208d', '\u208e',
		                     '\u2099', '\u2093', '\u1d62', '\u209c', '\u2091' };

	/** Offset of upperscript '+'. */
	protected static final int SUx_PLUS=10;
	
	/** Offset of upperscript '-'. */
	protected static final int SUx_MINUS=11;
	
	/** Offset of upperscript '='. */
	protected static final int SUx_EQUAL=12;
	
	/** Offset of upperscript '('. */
	protected static final int SUx_OPEN=13;
	
	/** Offset of upperscript ')'. */
	protected static final int SUx_CLOSE=14;
	
	/** Offset of upperscript 'n'. */
	protected static final int SUx_n=15;
	
	/** Offset of upperscript 'x'. */
	protected static final int SUx_x=16;
	
	/** Offset of upperscript 'i'. */
	protected static final int SUx_i=17;
	
	/** Offset of upperscript 't'. */
	protected static final int SUx_t=18;
	
	/** Offset of upperscript 'e'. */
	protected static final int SUx_e=19;
	
	
	/** Powers of ten for fractional formatting. */
	private static final double[] power10 = {
		1.0, 10.0, 100.0, 1000.0, 10000.0, 100000.0, 1.0e6, 1.0e7,
		1.0e8, 1.0e9, 1.0e10, 1.0e11, 1.0e12, 1.0e13, 1.0e14, 1.0e15,
		1.0e16
	};


	/** Powers of 0.1 for fractional formatting. */
	private static final double[] power10r = {
		1.0, 1.0e-1, 1.0e-2, 1.0e-3, 1.0e-4, 1.0e-5, 1.0e-6, 1.0e-7,
		1.0e-8, 1.0e-9, 1.0e-10, 1.0e-11, 1.0e-12, 1.0e-13, 1.0e-14, 1.0e-15,
		1.0e-16
	};

	/** minimum gap between precision of double floating point and fixed format real to prevent rounding errors */
	private static final int PRECISION_GAP = 3;
	
	
	/**
	 * Format integer into Unicode sub- or superscript.
	 * 
	 * @param l value to be converted to subscript.
	 * @param digits subscript or superscript digits.
	 */
	private static String convert(long l, final char[] digits) {
		// zero
		if (l == 0)
			return Character.toString(digits[0]);
		

		StringBuffer sb = new StringBuffer();
		
		// negative mark
		if (l < 0) {
			sb.append(digits[SUx_MINUS]);
			l = -l;
		}
		// Twenty characters hold the at most 19 digits of a positive long. Digits are filled from
		// the right, and only the used tail is appended.
		char[] res = new char[20];
		int i = res.length - 1;
		while (l > 0) {
			res[i--] = digits[(int)(l % 10)];
			l /= 10;
		}
		sb.append(res, i+1,res.length-1-i);
		
		return sb.toString();	
	}

	
	/**
	 * Subscript of an integer.
	 * 
	 * @param l
	 *            number for which to create subscript
	 * @return subscript
	 */
	public static String subscript(final long l) {
		return convert(l,SUB);
	}

	
	/**
	 * Superscript of an integer.
	 * 
	 * @param l
	 *            number for which to create superscript
	 * @return superscript
	 */
	public static String superscript(final long l) {
		return convert(l,SUP);
	}

	
	/**
	 * Generate Unicode 0x2044 fractions human readable format from given nominator and denominator.
	 * 
	 * @param n
	 *            nominator
	 * @param d
	 *            denominator
	 * @return fraction string in human readable form
	 */
	public static String fraction(long n, long d) {
		// At most one leading minus is written: it appears when exactly one of n and d is
		// negative. For example, fraction(-3, 4) and fraction(3, -4) both give "-³⁄₄", while
		// fraction(-3, -4) gives "³⁄₄".
		StringBuffer sb = new StringBuffer();

		// reduce minus signs
		if (n <0) {
			n = -n;
			if (d < 0L) {
				d = -d;
			} else {
				sb.append('-');
			}
		} else if ( d < 0) {
			d = -d;
			sb.append('-');			
		}
		
		// The numerator is written in superscript digits and the denominator in subscript digits,
		// joined by U+2044.
		sb.append(convert(n,SUP));
		sb.append(FRACTUON_SLASH);
		sb.append(convert(d,SUB));

		return sb.toString();
	}

	
	/**
	 * format integer with digit grouping.
	 * 
	 * @param n integer
	 * @return formatted integer
	 */
	public static String integer(long n) {
		if (decimalSeparator == 0)
			initialize();
		
		StringBuffer sb = new StringBuffer();
		if (n < 0) {
			n = -n;
			sb.append('-');
		}
		
		// Values below 10000 stay ungrouped, so 1234 prints as "1234" but 12345 prints as "12
		// 345". The group mark is always a space.
		if (n < 10000) {
			sb.append(Long.toString(n));
		} else {
			// separate digits by groups of three only for more than 4 digits
			char[] d = new char[30];
			// Thirty characters fit 19 digits plus 6 group spaces.
			int i = d.length - 1;
			int g = 0;
			while (n > 0) {
				if (g == 3) {
					g = 0;
					d[i--] = ' ';
				}
				d[i--] = NORM[(int) (n % 10)];
				g++;
				n /= 10;
			}
			sb.append(d, i + 1, d.length - 1 - i);
		}
		
		return sb.toString();
	}

	
	/**
	 * Obtain System's local decimal separator.
	 * 
	 * @return decimal separator for current locale
	 */
	public static char decimal() {
		if (decimalSeparator == 0)
			initialize();
		return decimalSeparator;
	}
	
	
	/**
	 * Format float value using point and checks between zero and max 7 digits.
	 * 
	 * If max. significant digits and fraction digits exceed maximum digits
	 * of float values, exponent notation is used. This allows to
	 * clearly distinguish between integer and real results.
	 * Infinite float numbers are formated as positive or negative infinity symbol.
	 * NaN result are set to empty string.<br>
	 * <br>
	 * Rounding and truncation errors that depend on underlying
	 * operating system are hidden if sum of maximum and precision
	 * is equal or less than maximum available precision of float
	 * representation.
	 *     
	 * @param f
	 *            float value to be formated
	 * @param decimals
	 *            number of fractional digits to be shown
     * @param padZeros
	 *            if fraction part is less than decimals digits, add zeros on right side
	 * @return textformated float point string
	 */
	public static String real(final float f, final int decimals, final boolean padZeros) {
		return real(f,decimals,7,padZeros);
	}


	
	/**
	 * Format double value using point and checks between zero and max 15 digits.
	 * 
	 * If max. significant digits and fraction digits exceed maximum digits
	 * of double values, exponent notation is used. This allows to
	 * clearly distinguish between integer and real results.
	 * Infinite float numbers are formated as positive or negative infinity symbol.
	 * NaN result are set to empty string.<br>
	 * <br>
	 * Rounding and truncation errors that depend on underlying
	 * operating system are hidden if sum of maximum and precision
	 * is equal or less than maximum available precision of double
	 * representation.
	 *     
	 * @param d
	 *            float value to be formated
	 * @param decimals
	 *            number of fractional digits to be shown
     * @param padZeros
	 *            if fraction part is less than decimals digits, add zeros on right side
	 * @return textformated float point string
	 */
	public static String real(final double d, final int decimals, final boolean padZeros) {
		return real(d,decimals,15,padZeros);
	}


	/**
	 * Format real value using point and checks between zero and given maximum digits.
	 * 
	 * Infinite real numbers are formated as positive or negative infinity symbol.
	 * NaN result are set to empty string.<br>
	 * <br>
	 * Fraction digits are limited to maximum digits minus 3.
	 * If the value exceeds fixed point format, exponent notation is used. This allows
	 * to clearly distinguish between integer and real results with finite precision.
	 * If max. significant digits and fraction digits are less or equal double digits,
	 * rounding and truncation errors that depend on underlying operating system are hidden.<br>
	 * <br>
	 * Exponent notation is chosen only if fixed point notation exceeds <code>maxDigits</code>.
	 * Right hand side is rounded to fit into <code>maxDigits</code> or smaller.
	 * 
	 *     
	 * @param d
	 *            real value to be formated
	 * @param decimals
	 *            number of fractional digits to be shown
	 * @param maxDigits
	 *            maximum number of digits before switching to exponent notation
     * @param padZeros
	 *            if fraction part is less than decimals digits, add zeros on right side
	 * @return textformated string
	 */
	public static String real(final double d,  final int decimals, final int maxDigits, final boolean padZeros) {
		if (decimalSeparator == 0)
			initialize();
		
		if (Double.isInfinite(d))
			return d < 0.0 ? "-\u221e" : "\u221e";
		
		if (Double.isNaN(d))
			return "";
		
		// Fraction digits are clamped to 0 to maxDigits-3, for example at most 12 for maxDigits
		// 15. power10 has 17 entries, so maxDigits must lie between 3 and 16 for the indexing
		// below.
		final int decs = decimals < 0 ? 0 : decimals > maxDigits - PRECISION_GAP ? maxDigits - PRECISION_GAP : decimals;

		boolean minusFlag;
		double r;

		// minus sign
		if (d < 0.0) {
			r = -d;
			minusFlag = true;
		} else {
			r = d;
			minusFlag = false;
		}

		// small fractions
		if (r < power10r[decs] / 2) {
			if (padZeros) {
				StringBuffer sb = new StringBuffer("0");
				sb.append(decimalSeparator);
				for (int i = 0; i < decs; i++)
					sb.append('0');
				return sb.toString();
			}
			return "0";
		}
		
		StringBuffer sb = new StringBuffer();

		// minus sign, if any
		if (minusFlag)
			sb.append('-');
		
		// add exponent notation, if necessary
		if (power10[maxDigits-decs] < r) {
			final double l10 = Math.log10(r);
			final double l10f = Math.floor(l10);
			// Scales the value to a mantissa in [1, 10) and rounds it to decs digits. For example,
			// 1.234e14 with decs 2 gives l10f 14 and mantissa 1.23.
			r = Math.round(power10[decs]*Math.pow(10.0,l10-l10f))/power10[decs];
			// r may increase to 10 ^ (l10f+1) now
			final double lf = Math.floor(r);
			sb.append(Long.toString((long)lf));
			// Mantissa digits are never zero-padded here, so 1.23 prints as "1.23" followed by the
			// multiplier, not with trailing zeros.
			fraction(sb,r-lf,maxDigits-PRECISION_GAP,false);
			// append power of ten notation
			sb.append(mulexp10);
			// The exponent is at least 3 in this branch, because r exceeds 10^(maxDigits-decs) and
			// that power is at least 1000. So no sign is written, and four digits cover every
			// double exponent.
			int ilf = (int)Math.round(l10f);
			int b = 1000;
			// Reduces b to the highest power of ten not above the exponent, so leading zeros are
			// skipped. For exponent 14, b stops at 10 and the digits 1 and 4 are written as
			// superscripts.
			while (b > 1 && ilf/b == 0)
				b /= 10;
			while (b > 0) {
				sb.append(SUP[(ilf / b) % 10]);
				b = b / 10;
			}
		} else {
			// avoid r increase to 10 ^ l10f by rounding
			r = Math.round(r*power10[decs])/power10[decs];
			final double lf = Math.floor(r);
			// Digit groups of three are separated by a plain space, not the locale's grouping
			// symbol, and only from five integer digits up. For example, 12345.678 with decs 2
			// gives "12 345" and then ".68".
			if (lf < 10000.0) {
				sb.append(Long.toString((long)lf));
			} else {
				// separate digits by groups of three only for more than 4 digits
				char[] d1 = new char[30];
				int i = d1.length - 1;
				long n = (long)lf;
				int g = 0;
				while (n > 0) {
					if (g == 3) {
						g = 0;
						d1[i--] = ' ';
					}
					d1[i--] = NORM[(int) (n % 10)];
					g++;
					n /= 10;
				}
				sb.append(d1, i + 1, d1.length - 1 - i);
			}
			fraction(sb,r-lf,decs,padZeros);
		}
		
		return sb.toString();
	}


	
	/**
	 * Append fraction part of floating point format.
	 * Fraction is rounded to given number
	 * of digits, omitting it's decadic power (ie. fraction of 1.00
	 * is appended as .00). If fraction is too small to appear,
	 * only the point is appended. If fraction digits is less 1,
	 * nothing is appended.
	 * 
	 * @param sb string buffer to append fraction to
	 * @param r floating point fraction
	 * @param decimals number of digits 
     * @param padZeros if fraction is less than digits, add zeros on right side
	 */
	private static void fraction(StringBuffer sb,  final double r, final int decimals, final boolean padZeros) {
		// With no fraction digits, not even the decimal separator is appended.
		if (decimals > 0) {

			// round to decimals digits and extract parts
			final long n = Math.round(r*power10[decimals]);
			// Digits are read from the most significant fraction digit down. With decimals 3, l
			// runs 100, 10, 1, and n=50 yields the digits 0, 5, 0.
			long l = (long)power10[decimals-1];

			// append decimal point
			sb.append(decimalSeparator);
			
			// write fractions
			if (padZeros) {
				while (l > 0) {
					sb.append(NORM[(int)(n/l % 10)]);
					l /= 10;
				}
			} else {
				// Zeros are held back in pad and written only when a nonzero digit follows, so
				// trailing zeros vanish. For example, 0.050 gives ".05", and an all-zero fraction
				// leaves the separator alone.
				int pad = 0;
				while (l > 0) {
					final int nd = (int)(n/l % 10);
					if (nd != 0) {
						while (pad > 0) {
							sb.append('0');
							pad--;
						}
						sb.append(NORM[nd]);
					} else {
						pad++;
					}
					l /= 10;
				}
			}
		}
	}
	
	
	/**
	 * Format short representation of local date based upon <code>java.util.Date</code>
	 * in local locale.
	 * 
	 * @param date
	 *            date to be formatted
	 * @return day-month-year-string according to locale
	 */
	public static String date(final Date date) {
		if (date == null)
			return "";
		return time(date.getTime(),TimeZone.getDefault(),false);
	}
	
	
	/**
	 * Format short representation of date based upon <code>java.util.Date</code>
	 * in given time zone and locale.
	 * 
	 * @param date
	 *            date to be formatted
	 * @param tz
	 *            timezone to be used
	 * @return day-month-year-string according to locale
	 */
	public static String date(final Date date, final TimeZone tz) {
		if (date == null)
			return "";
		return time(date.getTime(),tz,false);
	}
	

	/**
	 * Format short representation of given date in local time zone and locale,
	 * based upon <code>long (milliseconds since 1970)</code>.
	 * 
	 * @param d
	 *            date to be formatted
	 * @return day-month-year-string according to locale
	 */
	public static String date(final long d) {
		return time(d,TimeZone.getDefault(),false);
	}


	/**
	 * Format another time zone short representation of date
	 * based upon <code>long (milliseconds since 1970)</code>.
	 *  
	 * @param d
	 *            date to be formatted
	 * @param tz
	 *            timezone to be used
	 * @return day-month-year-string according to locale
	 */
	public static String date(final long d, final TimeZone tz) {
		return time(d,tz,false);
	}
	
	
	/**
	 * Format another time zone short representation of date
	 * based upon <code>long (milliseconds since 1970)</code>.
	 *  
	 * @param d
	 *            date to be formatted
	 * @param c calendar to keep state and identify time zone
	 * @return day-month-year-string according to locale
	 */
	public static String date(final long d, final Calendar c) {
		return time(d,c,false);
	}


	/**
	 * Format short representation of time based upon <code>java.util.Date</code>
	 * in local time zone and locale.
	 * 
	 * @param date
	 *            time to be formatted
	 * @return hour-minute-string according to locale
	 */
	public static String time(final Date date) {
		if (date == null)
			return "";
		return time(date.getTime(),TimeZone.getDefault(),true);
	}


	/**
	 * Format short representation of time based upon <code>java.util.Date</code>
	 * in given time zone and locale.
	 * 
	 * @param date
	 *            time to be formatted
	 * @param tz
	 *            timezone in which date is to be formatted
	 * @return hour-minute-string according to locale
	 */
	public static String time(final Date date, final TimeZone tz) {
		if (date == null)
			return "";
		return time(date.getTime(),tz,true);
	}


	/**
	 * Format short representation of time in local time zone and locale,
	 * based upon <code>long (milliseconds since 1970)</code>.
	 * 
	 * @param date
	 *            time to be formatted
	 * @return hour-minute-string according to locale
	 */
	public static String time(final long date) {
		return time(date,TimeZone.getDefault(),true);
	}


	/**
	 * Format short representation of time in another time zone,
	 * based upon <code>long (milliseconds since 1970)</code>.
	 * 
	 * @param date
	 *            time to be formatted
	 * @param tz
	 *            timezone in which date is to be formatted
	 * @return hour-minute-string according to locale
	 */
	public static String time(final long date, final TimeZone tz) {
		return time(date,tz,true);
	}


	/**
	 * Format short representation of time in another time zone,
	 * based upon <code>long (milliseconds since 1970)</code>.
	 * 
	 * @param date
	 *            time to be formatted
	 * @param c
	 *            calendar with information on formatting
	 * @return hour-minute-string according to locale
	 */
	public static String time(final long date, final Calendar c) {
		return time(date,c,true);
	}


	/**
	 * Format short representation of date and/or time based upon
	 * <code>java.util.Date</code> in local time zone and locale.
	 * 
	 * @param date
	 *            date/time to be formatted
	 * @param time
	 *            switch between dates (when false) and date and times (when true)
	 * @return hour-minute-string according to locale
	 */
	public static String time(final Date date, final boolean time) {
		if (date == null)
			return "";
		return time(date.getTime(),TimeZone.getDefault(),time);
	}


	/**
	 * Format short representation of time based upon <code>java.util.Date</code>
	 * in given time zone and locale.
	 * 
	 * @param date
	 *            date/time to be formatted
	 * @param tz
	 *            timezone
	 * @param time
	 *            switch between dates (when false) and date and times (when true)
	 * @return hour-minute-string according to locale
	 */
	public static String time(final Date date, final TimeZone tz, final boolean time) {
		if (date == null)
			return "";
		return time(date.getTime(),tz,time);
	}


	/**
	 * Format short representation of date/time in local time zone and locale,
	 * based upon <code>long (milliseconds since 1970)</code>.
	 * 
	 * @param date
	 *            date/time to be formatted
	 * @param time
	 *            switch between dates (when false) and date and times (when true)
	 * @return hour-minute-string according to locale
	 */
	public static String time(final long date , final boolean time) {
		return time(date,TimeZone.getDefault(),time);
	}


	/**
	 * Append string representation of integer with a length of at least two digits.
	 * Appned a leading zero if necessary to build a two-digit number.
	 *  
	 * @param sb string buffer to append digits to
	 * @param i integer
	 */
	private static void append2Digits(final StringBuffer sb, final int i) {
		// Values 0 to 9 get a leading zero, giving "07"; larger values are written unchanged.
		if (i < 10)
			sb.append('0');
		sb.append(Integer.toString(i));
	}


	/**
	 * Format short representation of date/time in another time zone,
	 * based upon <code>long (milliseconds since 1970)</code>.
	 * 
	 * @param date
	 *            date/time to be formatted
	 * @param tz
	 *            timezone
	 * @param time
	 *            switch between dates (when false) and date and times (when true)
	 * @return hour-minute-string according to locale
	 */
	public static String time(final long date, final TimeZone tz, final boolean time) {
		return time(date,Calendar.getInstance(tz),time);
	}


	/**
	 * Format short representation of date/time in another time zone,
	 * based upon <code>long (milliseconds since 1970)</code>.
	 * 
	 * @param date
	 *            date/time to be formatted
	 * @param c
	 *            calendar to keep state and to identify time zone
	 * @param time
	 *            switch between dates (when false) and date and times (when true)
	 * @return hour-minute-string according to locale
	 */
	public static String time(final long date, final Calendar c, final boolean time) {

		if (decimalSeparator == 0)
			initialize();

		StringBuffer sb = new StringBuffer();

		// The given calendar is changed: its time is set to the formatted instant. It also
		// supplies the time zone used for the fields read below.
		c.setTimeInMillis(date);
		final int y = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to give the usual 1 to 12.
		final int m = c.get(Calendar.MONTH) + 1;
		final int d = c.get(Calendar.DAY_OF_MONTH);
		
		switch (dateComponentOrder) {
		case MDY:
			append2Digits(sb,m);
			sb.append(dateFormatSeparator);
			append2Digits(sb,d);
			sb.append(dateFormatSeparator);
			// append2Digits only pads values below 10, so a four-digit year is written in full.
			append2Digits(sb,y);
			break;
		case DMY:
			append2Digits(sb,d);
			sb.append(dateFormatSeparator);
			append2Digits(sb,m);
			sb.append(dateFormatSeparator);
			append2Digits(sb,y);
			break;
		case YMD:
			append2Digits(sb,y);
			sb.append(dateFormatSeparator);
			append2Digits(sb,m);
			sb.append(dateFormatSeparator);
			append2Digits(sb,d);
			break;
		}
		// Locales with an end separator get it after the last date component, before any time.
		if (dateFormatSeparatorEnd)
			sb.append(dateFormatSeparator);
		
		if (time) {
			sb.append(' ');
			append2Digits(sb,c.get(Calendar.HOUR_OF_DAY));
			sb.append(':');
			append2Digits(sb,c.get(Calendar.MINUTE));
		}

		return sb.toString();
	}


	/**
	 * Format time.
	 * 
	 * @param hour
	 *            hours to be displayed
	 * @param min
	 *            minutes to be displayed
	 * @return hour-minute string according to locale
	 */
	public static String time(final int hour, final int min) {
		// Reads no locale fields, so no initialization is needed. Hour and minute are not
		// range-checked.
		StringBuffer sb = new StringBuffer();
		append2Digits(sb,hour);
		sb.append(':');
		append2Digits(sb,min);
		return sb.toString();
	}


	/**
	 * Get month name of given date, using local time zone and locale. 
	 * 
	 * @param date
	 *            date from which month is to be extracted
	 * @return month string
	 */
	public static String month(final Date date) {
		if (date == null)
			return "";
		return month(date.getTime(),TimeZone.getDefault());
	}


	/**
	 * Get month name of date, using given time zone and locale. 
	 * 
	 * @param date
	 *            date from which month is to be extracted
	 * @param tz
	 *            time zone used for formatting
	 * @return month string
	 */
	public static String month(final Date date, final TimeZone tz) {
		if (date == null)
			return "";
		return month(date.getTime(),tz);
	}
	

	/**
	 * Get month name of given date and time zone. 
	 * 
	 * @param date
	 *            date in milliseconds since 1970 from which month is to be extracted
	 * @param tz
	 *            time zone used for formatting
	 * @return month string
	 */
	public static String month(final long date, final TimeZone tz) {
		return month(date,Calendar.getInstance(tz));
	}


	/**
	 * Get month name of given date and time zone. 
	 * 
	 * @param date
	 *            date in milliseconds since 1970 from which month is to be extracted
	 * @param c
	 *            time zone used for formatting and calendar to keep state
	 * @return month string
	 */
	public static String month(final long date, final Calendar c) {
		// Changes the given calendar's time to the requested instant.
		c.setTimeInMillis(date);
		return month(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1);
	}


	/**
	 * Get month name of given date and time zone. 
	 * 
	 * @param year year
	 * @param month month from 1 to 12
	 * @return month string
	 */
	public static String month(int year, int month) {
		if (decimalSeparator == 0)
			initialize();
		// Months are 1-based. Anything outside 1 to months.length gives an empty string instead of
		// an index error.
		if (month < 1 || month > months.length)
			return "";
		StringBuffer sb = new StringBuffer();
		// For year-first locales the year precedes the month name; otherwise it follows it.
		if (dateComponentOrder == DateComponentOrder.YMD) {
			sb.append(Integer.toString(year));
			sb.append(" ");			
			sb.append(months[month-1]);
		} else {
			sb.append(months[month-1]);
			sb.append(" ");
			sb.append(Integer.toString(year));
		}
		return sb.toString();
	}


	/**
	 * Get locale dependent month name.
	 * January has index 1.
	 * 
	 * @param month month from 1 to 12
	 * @return month name or empty String when outside range
	 */
	public static String month(int month) {
		if (decimalSeparator == 0)
			initialize();
		if (month < 1 || month > months.length)
			return "";
		return months[month-1];
	}


	/**
	 * number of locale dependent month names.
	 * 
	 * @return number
	 */
	public static int months() {
		if (decimalSeparator == 0)
			initialize();
		return months.length;
	}


	/**
	 * Get year of given date using local time zone. 
	 * 
	 * @param date
	 *            date from which year is to be extracted
	 * @return year string
	 */
	public static String year(final Date date) {
		if (date == null)
			return "";
		return year(date.getTime(),TimeZone.getDefault());
	}


	/**
	 * Get year of given date using given time zone. 
	 * 
	 * @param date
	 *            date from which year is to be extracted
	 * @param tz
	 *            time zone to be used
	 * @return year string
	 */
	public static String year(final Date date, final TimeZone tz) {
		if (date == null)
			return "";
		return year(date.getTime(),tz);
	}


	/**
	 * Get year of given date in local time zone.
	 * 
	 * @param date
	 *            date in milliseconds from which year is to be extracted
	 * @return year string
	 */
	public static String year(final long date) {
		return year(date, Calendar.getInstance(TimeZone.getDefault()));
	}


	/**
	 * Get year of given date in another time zone.
	 * 
	 * @param date
	 *            date in milliseconds from which year is to be extracted
	 * @param tz
	 *            time zome pattern to be used while extracting information
	 * @return year string
	 */
	public static String year(final long date, final TimeZone tz) {
		return year(date, Calendar.getInstance(tz));
	}


	/**
	 * Get year of given date in another time zone.
	 * 
	 * @param date
	 *            date in milliseconds from which year is to be extracted
	 * @param c
	 *            in calendar with time zone and state
	 * @return year string
	 */
	public static String year(final long date, final Calendar c) {
		if (decimalSeparator == 0)
			initialize();

		c.setTimeInMillis(date);
		return Integer.toString(c.get(Calendar.YEAR));
	}


	/**
	 * Get name of day of week. 
	 * 
	 * @param dayOfWeek
	 *            day of week from <code>Calendar</code> to be returned
	 * @return day of week string
	 */
	public static String day(final int dayOfWeek) {
		if (decimalSeparator == 0)
			initialize();
		// The argument counts from the locale's first day of the week. With Monday first (offset
		// 1), argument 0 gives days[1], the Monday name, and argument 6 wraps to days[0]. Negative
		// arguments give an empty string.
		return dayOfWeek < 0 ? "" : days[(dayOfWeek + weekDayOffset) % days.length];
	}


	/**
	 * Format short representation of date/time interval defined by a start and end date.
	 * If end date and previous start dates coincide only the time of end date is displayed.
	 * 
	 * @param start
	 *            start of date/time interval
	 * @param end
	 *            end of date/time interval
	 * @return hour-minute-hour-minute-string according to locale
	 */
	public static String intervall(final Date start,  final Date end) {
		// A null Date is mapped to Long.MIN_VALUE, the marker for an unknown bound.
		return intervall(start==null?Long.MIN_VALUE:start.getTime(),end==null?Long.MIN_VALUE:end.getTime(),TimeZone.getDefault());
	}
	
	
	/**
	 * Format short representation of date/time interval defined by a start and end date.
	 * If end date and previous start dates coincide only the time of end date is displayed.
	 * 
	 * @param start
	 *            start of date/time interval
	 * @param end
	 *            end of date/time interval
	 * @param tz
	 *            timezone to be used
	 * @return hour-minute-hour-minute-string according to locale
	 */
	public static String intervall(final Date start,  final Date end, final TimeZone tz) {
		return intervall(start==null?Long.MIN_VALUE:start.getTime(),end==null?Long.MIN_VALUE:end.getTime(),tz);
	}
		
	
	/**
	 * Format short representation of date/time interval defined by a start and end date
	 * in local time zone and locale, based upon <code>long (milliseconds since 1970)</code>.
	 * If end date and previous start dates coincide only the time of end date is displayed.
	 * <code>Long.MIN_VALUE</code> may be specified for start and end date, if they are unknown.
	 * 
	 * @param start
	 *            start of date/time interval
	 * @param end
	 *            end of date/time interval
	 * @return hour-minute-hour-minute-string according to locale
	 */
	public static String intervall(final long start, final long end) {
		return intervall(start,end,TimeZone.getDefault());
	}


	/**
	 * Format short representation of date/time interval defined by a start and end date
	 * in given time zone and locale, based upon <code>long (milliseconds since 1970)</code>.
	 * If end date and previous start dates coincide only the time of end date is displayed.
	 * <code>Long.MIN_VALUE</code> may be specified for start and end date, if they are unknown.
	 * 
	 * @param start
	 *            start of date/time interval
	 * @param end
	 *            end of date/time interval
	 * @param tz
	 *            timezone to be used
	 * @return hour-minute-hour-minute-string according to locale
	 */
	public static String intervall(long start, long end, final TimeZone tz) {
		if (decimalSeparator == 0)
			initialize();

		// Long.MIN_VALUE marks an unknown bound. When both bounds are unknown the result is empty.
		// When only one is unknown, its side of " - " stays empty.
		if (start == Long.MIN_VALUE && end == Long.MIN_VALUE)
			return "";
		
		// Bounds are swapped only when the end is known. An unknown start is already
		// Long.MIN_VALUE, so it is never greater than the end.
		if (start > end && end != Long.MIN_VALUE) {
			long x = start;
			start = end;
			end = x;
		}
		
		StringBuffer sb = new StringBuffer();
		
		Calendar c = Calendar.getInstance(tz);
		// Holds the last printed calendar day. Starting at 0 guarantees that the first known bound
		// always shows its date.
		int day = 0;
		for (int i = 0; i < 2; i++) {
			final long date;
			if (i == 0) {
				date = start;
			} else {
				date = end;
				sb.append(" - ");
			}
			if (date != Long.MIN_VALUE) {
				c.setTimeInMillis(date);
				final int y = c.get(Calendar.YEAR);
				final int m = c.get(Calendar.MONTH) + 1;
				final int d = c.get(Calendar.DAY_OF_MONTH);
				// Packs the calendar day into one comparable number: year Y, month 5, day 17 gives
				// Y*10000 + 517. An end on the same day as the start therefore shows only its
				// time.
				final int ymd = y * 10000 + m * 100 + d; 
				
				// display date if days change
				if (day != ymd) {
					day = ymd;
					
					switch (dateComponentOrder) {
					case MDY:
						append2Digits(sb,m);
						sb.append(dateFormatSeparator);
						append2Digits(sb,d);
						sb.append(dateFormatSeparator);
						append2Digits(sb,y);
						break;
					case DMY:
						append2Digits(sb,d);
						sb.append(dateFormatSeparator);
						append2Digits(sb,m);
						sb.append(dateFormatSeparator);
						append2Digits(sb,y);
						break;
					case YMD:
						append2Digits(sb,y);
						sb.append(dateFormatSeparator);
						append2Digits(sb,m);
						sb.append(dateFormatSeparator);
						append2Digits(sb,d);
						break;
					}
					if (dateFormatSeparatorEnd)
						sb.append(dateFormatSeparator);
					
					sb.append(' ');
				}
				
				// display time
				append2Digits(sb,c.get(Calendar.HOUR_OF_DAY));
				sb.append(':');
				append2Digits(sb,c.get(Calendar.MINUTE));
			}
		}
		
		return sb.toString();
	}


	/**
	 * Number of days in a week in local locale.
	 * 
	 * @return number
	 */
	public static int days() {
		if (decimalSeparator == 0)
			initialize();
		return days.length;
	}


	/**
	 * Return order of date components.
	 * 
	 * @return yyyy MM dd, MM dd yyyy or dd MM yyyy; never <code>null</code>
	 */
	public static DateComponentOrder dateComponentOrder() {
		if (decimalSeparator == 0)
			initialize();
		return dateComponentOrder;
	}


	/**
	 * Offset when start of week deviates from Sunday.
	 * If <code>0 <= weekDayOffset < days()</code>, other
	 * weekdays are sorted according to offset.
	 * When method <code>day()</code> is not used,
	 * <code>weekDayOffset</code> may be set negative.
	 * 
	 * @return offset
	 */
	public static int weekDayOffset() {
		if (decimalSeparator == 0)
			initialize();
		return weekDayOffset;
	}
	
	
	/** Formatting modes. */
	public enum DateComponentOrder {
		/** Year-month-day. */
		YMD,

		/** Month-day-year. */
		MDY,

		/** Day-month-year. */
		DMY
	};
}
