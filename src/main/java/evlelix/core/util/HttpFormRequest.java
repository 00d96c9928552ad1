/*
 * Base of HTTP form requests: it collects name/value fields in order, opens connections with the
 * optional SSL setup and user agent, and turns the answer into text. Subclasses decide the URL,
 * file support and how send() delivers the fields; response() calls send(), reads the stream to
 * its end as UTF-8, and closes it.
 */
package evlelix.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP request carrying form fields; no method throws, send() answers null on failure.
 */
public abstract class HttpFormRequest {
    protected String address;
    protected SSL ssl;
    protected String agent;
    /**
     * Fields keep their insertion order, and repeated names are all sent.
     */
    protected List<String[]> fields;
    /**
     * Set by send() in subclasses; close() closes it when present.
     */
    protected InputStream input;

    public HttpFormRequest(String address, SSL ssl) {
        this.address = address;
        this.ssl = ssl;
        fields = new ArrayList<>();
    }

    public abstract String url();

    public abstract boolean files();

    public abstract boolean file(String name, String value, InputStream content);

    public abstract boolean file(String name, String value, byte[] content);

    public void property(String name, String value) {
        fields.add(new String[] { name, value });
    }

    public void property(String name, long value) {
        // Numbers are sent in their decimal text form.
        property(name, Long.toString(value));
    }

    public abstract InputStream send();

    /** The whole answer as UTF-8, empty on any failure. */
    public String response() {
        InputStream stream = send();
        if (stream == null) return "";
        try {
            // Reads the whole stream into memory before decoding it as UTF-8.
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            // Runs on success and on failure, so the stream opened by send() is always closed once
            // reading starts.
            close();
        }
    }

    public void close() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /** The fields URL-encoded: name=value&name=value. */
    protected String encoded() {
        java.lang.StringBuilder result = new java.lang.StringBuilder();
        for (String[] field : fields) {
            if (result.length() > 0) result.append('&');
            // Names and values are encoded as UTF-8 form data, so a space becomes "+" and "&"
            // becomes "%26".
            result.append(URLEncoder.encode(field[0], StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(field[1], StandardCharsets.UTF_8));
        }
        return result.toString();
    }

    protected HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The SSL setup, when given, is applied before any other connection setting.
        if (ssl != null) ssl.apply(connection);
        connection.setUseCaches(false);
        // The User-Agent header is set only when the agent is non-null and non-empty.
        if (agent != null && agent.length() > 0) connection.setRequestProperty("User-Agent", agent);
        return connection;
    }
}
