/*
 * Installs itself as the default handler for uncaught exceptions; each one is printed to standard
 * error and also posted as a form to the given address, together with the version, client and
 * system details. The post runs on a new thread, so the failing thread is not held up by the
 * network.
 */
package evlelix.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports uncaught exceptions to a server, besides printing them.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Shared by every handler instance; empty until version() and client() are called.
     */
    private static String version = "";
    private static String client = "";
    protected String url;

    public GlobalExceptionHandler(String url) {
        this.url = url;
        // Constructing the handler is enough to install it for all threads.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void version(String version) {
        GlobalExceptionHandler.version = version;
    }

    public static void client(String client) {
        GlobalExceptionHandler.client = client;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        System.err.print("Exception in thread \"" + thread.getName() + "\" " + trace);
        final HttpFormPost post = new HttpFormPost(url);
        post.property("version", version);
        post.property("client", client);
        // The system field combines OS name, OS version and Java version from the system
        // properties.
        post.property("system", System.getProperty("os.name") + " " + System.getProperty("os.version") + ", Java " + System.getProperty("java.version"));
        post.property("exception", trace.toString());
        new XThread() {
            public void run() {
                // response() sends the form and reads the whole answer; its result is discarded.
                post.response();
            }
        }.start();
    }
}
