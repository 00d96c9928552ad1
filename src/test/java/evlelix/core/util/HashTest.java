/*
 * Checks CRC32 and CRC64 against the standard check values for the string 123456789.
 */
package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class HashTest {

	@Test
	public void hashesMatchTheirCheckValues() {
		assertEquals(0xCBF43926, Hash.CRC32("123456789"));
		assertEquals(0x995DC9BBDF1939FAL, Hash.CRC64("123456789"));
	}
}
