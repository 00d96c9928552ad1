/*
 * A GeneralDataFormatException subtype with no-argument and message constructors, caught
 * separately from its siblings.
 */
package evlelix.core.util;

public class StreamSyntaxException extends GeneralDataFormatException {
    public static final long serialVersionUID = 1L;

    public StreamSyntaxException() { super(); }
    public StreamSyntaxException(String message) { super(message); }
}
