/*
 * An abstract text sink with two implementations: one gathers characters in memory and returns
 * them through string(), the other encodes them as UTF-8 into an OutputStream through a
 * BufferedWriter. Subclasses supply only the char and String appends. The int, long, float, double
 * and boolean overloads turn their argument into text with Java's standard conversions, for
 * example 1.5f becomes "1.5", and send it through the String append.
 */
package evlelix.core.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public abstract class StringBuilder {
    abstract public void append(char c) throws IOException;
    abstract public void append(String string) throws IOException;

    public void append(int number) throws IOException { append(Integer.toString(number)); }
    public void append(long number) throws IOException { append(Long.toString(number)); }
    public void append(float number) throws IOException { append(Float.toString(number)); }
    public void append(double number) throws IOException { append(Double.toString(number)); }
    public void append(boolean b) throws IOException { append(b? "true": "false"); }
    
    public static class MemoryBuilder extends StringBuilder {
        protected StringBuffer buffer = new StringBuffer();
        
        public void append(String string) { buffer.append(string); }
        public void append(char c) throws IOException { buffer.append(c); }
        
        public String string() { return buffer.toString(); }
    }
    
    public static class StreamBuilder extends StringBuilder {
        protected BufferedWriter writer;
        
        /**
         * Characters are encoded as UTF-8 whatever the platform's default charset is.
         */
        public StreamBuilder(OutputStream stream) { writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));  }

        public void append(String string) throws IOException { writer.write(string); }
        public void append(char c) throws IOException { writer.write(c); }
    }
}
