/*
 * Checks Formatter's number, fraction, time and date text against fixed strings under several
 * locales. initialize keeps the locale as state shared by all callers. So each test sets the
 * locale it needs, and reset restores the default after every test so that one test's locale does
 * not leak into the next.
 */
package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class FormatterTest {

	@AfterEach
	public void reset() {
		Formatter.initialize();
	}

	@Test
	public void numbersFollowTheirPatterns() {
		Formatter.initialize(Locale.US);
		// Thousands are grouped with spaces even under the US locale.
		assertEquals("1 234 567", Formatter.integer(1234567));
		assertEquals("3.14", Formatter.real(3.14159, 2, false));
		assertEquals("2.500", Formatter.real(2.5, 3, true));
		assertEquals("-0.5", Formatter.real(-0.5, 1, false));
		// Values are rounded, so 0.006 to two places is 0.01 and 0.7 to none is 1. Without
		// padding, trailing zeros are dropped.
		assertEquals("0.01", Formatter.real(0.006, 2, false));
		assertEquals("1", Formatter.real(0.7, 0, false));
		assertEquals("1.\u00d710\u00b2\u2070", Formatter.real(1e20, 2, false));
		// A fraction uses a superscript numerator, a fraction slash and a subscript denominator,
		// with the sign in front.
		assertEquals("-\u00b3\u2044\u2084", Formatter.fraction(-3, 4));
		assertEquals("07:05", Formatter.time(7, 5));
	}

	@Test
	public void datesFollowTheLocaleAskedFor() {
		Date epoch = new Date(0);
		TimeZone utc = TimeZone.getTimeZone("UTC");
		Formatter.initialize(Locale.US);
		assertEquals("01/01/1970", Formatter.date(epoch, utc));
		Formatter.initialize(Locale.GERMANY);
		assertEquals("01.01.1970", Formatter.date(epoch, utc));
		assertEquals("2,5", Formatter.real(2.5, 1, false));
		Formatter.initialize(new Locale("hu", "HU"));
		assertEquals("1970.01.01.", Formatter.date(epoch, utc));
		assertEquals(Formatter.DateComponentOrder.YMD, Formatter.dateComponentOrder());
	}

	@Test
	public void manyPaddedDecimalsAndAnOpenIntervalKeepTheirDigitsAndOrder() {
		Formatter.initialize(Locale.US);
		assertEquals("0.123456789012", Formatter.real(0.123456789012, 12, true));
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// A null end leaves the interval open, so the start is followed by a dash and nothing
		// else.
		assertEquals("01/01/1970 00:00 - ", Formatter.intervall(new Date(0), null, utc));
	}

}
