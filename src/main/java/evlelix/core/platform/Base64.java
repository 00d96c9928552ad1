/*
 * Converts bytes or UTF-8 strings to Base64 text and back with the JDK codec. Encoding picks the
 * standard or URL-safe alphabet. Decoding drops whitespace and maps '-' to '+' and '_' or ',' to
 * '/', so the standard decoder accepts either alphabet. Malformed input returns an empty array
 * rather than throwing.
 */
package evlelix.core.platform;

import java.nio.charset.StandardCharsets;

public class Base64 {

	/**
	* Encode.
	*/
	public static String encode(byte[] bytes, boolean standard) {
		java.util.Base64.Encoder encoder = standard ? java.util.Base64.getEncoder() : java.util.Base64.getUrlEncoder();
		return new String(encoder.encode(bytes), StandardCharsets.UTF_8);
	}

	/**
	* Encode.
	*/
	public static String encode(String string, boolean standard) {
		return encode(string.getBytes(StandardCharsets.UTF_8), standard);
	}

	/**
	* Decode bytes (whitespace is skipped, URL-safe characters are accepted).
	*/
	public static byte[] decode(String string) {
		StringBuilder sb=new StringBuilder();
		int len=string.length();
		for (int i=0; i<len; i++) {
			switch (string.charAt(i)) {
				case '\t':
				case '\n':
				case '\r':
				case ' ':
				break;
				case '_':
				case ',':
					sb.append('/');
				break;
				case '-':
					sb.append('+');
				break;
				default:
					sb.append(string.charAt(i));
				break;
			}
		}
		try {
			return java.util.Base64.getDecoder().decode(sb.toString());
		} catch (java.lang.IllegalArgumentException x) {}
		// Reached only when decoding failed, so string() then yields an empty string.
		return new byte[0];
	}

	/**
	* Decode string.
	*/
	public static String string(String string) {
		return new String(decode(string), StandardCharsets.UTF_8);
	}
}
