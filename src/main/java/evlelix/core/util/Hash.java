/*
 * Computes CRC-32 and CRC-64 checksums of a string's UTF-8 bytes. CRC-32 uses the JDK's CRC32
 * class, while CRC-64 is computed byte by byte from a 256-entry table built on first use.
 */
package evlelix.core.util;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Checksums of texts, taken over their UTF-8 bytes.
 */
public class Hash {
    private static long[] table64;

    /** CRC-32 (the zip one). */
    public static int CRC32(String value) {
        CRC32 crc = new CRC32();
        crc.update(value.getBytes(StandardCharsets.UTF_8));
        // The unsigned 32-bit value is narrowed to int, so checksums above 0x7FFFFFFF come out
        // negative.
        return (int) crc.getValue();
    }

    /** CRC-64 of ECMA-182, reflected, as in xz. */
    public static long CRC64(String value) {
        // The table is filled in a local array and only then published to the static field.
        if (table64 == null) {
            long[] table = new long[256];
            for (int i = 0; i < 256; i++) {
                long crc = i;
                for (int j = 0; j < 8; j++)
                    crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
                table[i] = crc;
            }
            table64 = table;
        }
        // The register starts with all bits set and is complemented at the end; each byte indexes
        // the table with the low 8 bits of register XOR byte.
        long crc = -1L;
        for (byte b : value.getBytes(StandardCharsets.UTF_8))
            crc = table64[(int) (crc ^ b) & 0xFF] ^ (crc >>> 8);
        return ~crc;
    }
}
