package evlelix.core.util;

/** Utility checksum computation.
 * Luhn is great for credit cards.
 */
public abstract class Checker {
	/** Validate the last character in a code sequence.
	 */
	public boolean valid(String code) {
		if(code == null) return false;
		code = code.trim();
		if(code.length() < 2) return false;
		String cs = sum(code.substring(0, code.length() - 1));
		if(cs.length() == 0) return false;
		return cs.equals(code.substring(code.length() - 1)); 
	}
	/** a computed value over the provided sequence.
	 */
	public abstract String sum(String code);

	/** Damm checksum.
	 *   
	 */
	public static class Damm extends Checker {
		@Override
		public String sum(String code) {
			
			if(code == null || code.length() == 0) return "";
			
			return "";
		}
	}
	/** Luhn checksum.
	 * 
	 */
	public static class Luhn extends Checker {
		@Override
		public String sum(String code) {
			if(code == null || code.length() == 0) return "";
			
			int s = 0;
			int q = code.length() % 2;
			for(int p = code.length() - 1; p >= 0; p--) {
				char c = code.charAt(p);
				if(c == ' ' || c == '-')
					q = 1 - q;
				else if(c < '0' || c > '9')
					return "";
				else if(p % 2 == q) 
					s += c - '0';
				else {
					int z = 2 * (c - '0');
					s += z > 9 ? z - 9 : z;
				}
			}
			return Character.toString((char)('0' + (s * 9) % 10));
		}
	}
	/** Verhoeff checksum.
	 *   
	 */
	public static class Verhoeff extends Checker {
		@Override
		public String sum(String code) {
			if(code == null || code.length() == 0) return "";

			return "";
		}
	}
}
