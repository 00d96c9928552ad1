package evlelix.coach.draw;

/**
 * Wrapper class for a simple byte array.
 */
public class ByteArray {

	protected byte[] bytes;
	
	public ByteArray(byte[] bytes) {
		this.bytes = bytes;
	}
}
