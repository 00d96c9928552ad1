/*
 * Checks that units convert through a shared base unit: base turns a value into the base unit and
 * unit turns it back out. It also checks that dimensions format a value in metric, imperial and
 * combined form, and test values against their range, including a range narrowed with constraint.
 */
package evlelix.core.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class DimensionTest {

	@Test
	public void unitsConvertThroughTheBaseUnit() {
		assertEquals(27.7778, Unit.kmph.base(100), 1e-4);
		// 100 km/h becomes about 27.78 in the base unit and comes out as about 62.14 mph, so a
		// chain of conversions passes through that base.
		assertEquals(62.1371, Unit.mph.unit(Unit.kmph.base(100)), 1e-4);
		assertEquals(0.568261, Unit.l.unit(Unit.imppt.base(1)), 1e-6);
		assertEquals(0.473176, Unit.l.unit(Unit.uslqpt.base(1)), 1e-6);
		// The temperature units need an offset as well as a factor: 212 °F maps to 100 °C, and -40
		// is the same on both scales.
		assertEquals(100.0, Unit.celsius.unit(Unit.fahrenheit.base(212)), 1e-4);
		assertEquals(-40.0, Unit.fahrenheit.unit(Unit.celsius.base(-40)), 1e-4);
		assertEquals(1.609344, Unit.km.unit(Unit.mile.base(1)), 1e-9);
		assertEquals(Unit.kg, Unit.search("kg"));
	}

	@Test
	public void dimensionsFormatAndCheckTheirRange() {
		assertEquals("180 cm", Dimension.height.metric(1.80));
		assertEquals("5\u2032 11\u2033", Dimension.height.imperial(1.80));
		assertEquals("80 kg \u2013 176 lb", Dimension.weight.composite(80));
		assertFalse(Dimension.temperature.valid(-300));
		assertTrue(Dimension.one.valid(0));
		assertTrue(Dimension.decimal.valid(-1.5));
		assertFalse(Dimension.decimal.constraint(0, 10).valid(-1));
		assertEquals(Dimension.height, Dimension.search("height"));
	}
}
