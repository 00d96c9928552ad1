/*
 * A GeneralDataFormatException subtype with no-argument and message constructors, so handlers can
 * catch this case on its own.
 */
package evlelix.core.util;

public class StreamSemanticException extends GeneralDataFormatException {
    public static final long serialVersionUID = 1L;

    public StreamSemanticException() { super(); }
    public StreamSemanticException(String message) { super(message); }
}
