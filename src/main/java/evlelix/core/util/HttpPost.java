/*
 * Sends an HTTP POST to the stored address and hands back the response body as a stream. Headers
 * set through property() and a body set through content() are kept on the object. send() applies
 * them to a new connection, writes the body and opens the response, returning null if any
 * IOException occurs. close() then releases both streams. File attachments are not supported: the
 * file methods return false.
 */
package evlelix.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class HttpPost extends HttpFormRequest {
    protected InputStream input;
    protected OutputStream output;
    /**
     * Names and values are stored alternately, so each even index holds a header name and the next
     * index holds its value.
     */
    protected ArrayList<String>properties;
    protected byte[]data;
    public HttpPost(String address) {
        this(address,null);
    }
    public HttpPost(String address,SSL ssl) {
        super(address,ssl);
        properties=new ArrayList<>();
    }
    @Override
    public String url() {
        return address;
    }
    /**
     * Reports that no files are attached, matching the two file() overloads that reject every
     * attachment by returning false.
     */
    @Override
    public boolean files() {
        return false;
    }
    @Override
    public boolean file(String name,String value, InputStream content) {
        return false;
    }
    @Override
    public boolean file(String name,String value,byte[]content) {
        return false;
    }
    @Override
    public void property(String name,String value) {
        properties.add(name);
        properties.add(value);
    }
    public void content(String content) {
        content(content.getBytes(StandardCharsets.UTF_8));
    }
    public void content(byte[] data) {
        this.data=data;
    }
    @Override
    public InputStream send() {
        try {
            HttpURLConnection connection=(HttpURLConnection)new URL(address).openConnection();
            if (ssl!=null) ssl.apply(connection);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            // The loop starts at 1 and steps by 2 so that each pair (i-1, i) is a name and its
            // value; for example, size 4 visits i=1 and i=3.
            for (int i=1;i<properties.size();i+=2) connection.setRequestProperty(properties.get(i-1), properties.get(i));
            if (agent!=null&&agent.length()>0) connection.setRequestProperty("User-Agent",agent);
            // The request is flushed even when no body was set, so a POST without content is still
            // sent.
            output=connection.getOutputStream();
            if (data!=null) output.write(data);
            output.flush();
            input=connection.getInputStream();
            return input;
        } catch (IOException e) {
        }
        return null;
    }
    @Override
    public void close() {
        // The output stream is closed only when send() got as far as obtaining the response
        // stream; errors while closing are ignored.
        if (input!=null) {
            try {
                input.close();
            } catch (IOException e) {
            }
            try {
                output.close();
            } catch (IOException e) {
            }
        }
    }
}
