package evlelix.core.util;

import java.io.IOException;

/**
 * <code>GeneralDataFormatException</code>
 * Tag of data format exceptions for formulas.
 */
public class GeneralDataFormatException extends IOException {
	/** Constant serial version UID. */
	public static final long serialVersionUID = 1;

	
	/**
	 * Construct <code>GeneralDataFormatException</code>.
	 */
	public GeneralDataFormatException() { super(); }
	
	
	/**
	 * Construct <code>GeneralDataFormatException</code> with message.
	 * 
	 * @param s message
	 */
	public GeneralDataFormatException(String s) { super(s); }
}
