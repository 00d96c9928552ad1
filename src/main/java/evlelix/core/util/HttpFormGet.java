/*
 * A GET request that appends the URL-encoded fields as a query to the address. It carries no
 * files: each file method answers false and adds nothing.
 */
package evlelix.core.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * A GET request, its fields URL-encoded in the query.
 */
public class HttpFormGet extends HttpFormRequest {
    public HttpFormGet(String address) {
        super(address, null);
    }

    @Override
    public String url() {
        String query = encoded();
        // No "?" is added when there are no fields, so the address is returned as it is.
        return query.length() > 0 ? address + "?" + query : address;
    }

    @Override
    public boolean files() {
        return false;
    }

    @Override
    public boolean file(String name, String value, InputStream content) {
        return false;
    }

    @Override
    public boolean file(String name, String value, byte[] content) {
        return false;
    }

    @Override
    public InputStream send() {
        try {
            // The stream is kept in input so that close() can release it later.
            input = open(url()).getInputStream();
            return input;
        } catch (IOException e) {
        }
        // Any IOException turns into null, which response() treats as an empty answer.
        return null;
    }
}
