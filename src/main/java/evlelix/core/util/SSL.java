/*
 * Builds an SSLContext for the chosen TLS protocol, using the platform's default key and trust
 * managers. It installs that context's socket factory either as the default for HttpsURLConnection
 * objects created afterwards or on one given connection. If the protocol is unavailable it falls
 * back to TLSv1, and both apply methods return false on failure rather than throwing.
 */
package evlelix.core.util;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 
 * Controle de acesso seguro
 * 
 */
public enum SSL {
    TLS1_0("TLSv1"),
    TLS1_1("TLSv1.1"),
    TLS1_2("TLSv1.2");

    private String protocol;

    SSL(String protocol) { this.protocol = protocol; }

    /**
     * A new context is built on every call. Null means neither protocol could be obtained or
     * initialisation failed.
     */
    private SSLContext context() {
        SSLContext context;

        try {
            context = SSLContext.getInstance(protocol);
        } catch (NoSuchAlgorithmException e) {
            try {  context = SSLContext.getInstance("TLSv1"); } catch (NoSuchAlgorithmException e1) { return null; }
        }

        try {
            /* gerenciadores de confiança padrão do sistema */
            context.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            return null;
        }

        return context;
    }

    public boolean apply() {
        SSLContext context = context();

        if (context == null) {
            return false;
        } else {
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            return true;
        }
    }

    /**
     * Plain HTTP connections are left untouched and still count as success, so callers can pass
     * any connection.
     */
    public boolean apply(HttpURLConnection connection) {
        if (connection instanceof HttpsURLConnection) {
            SSLContext context = context();

            if (context == null) {
                return false;
            } else {
                ((HttpsURLConnection)connection).setSSLSocketFactory(context.getSocketFactory());

                return true;
            }
        } else {
            return true;
        }
    }
}
