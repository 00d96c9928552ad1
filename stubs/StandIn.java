/*
 * Stand-in for the two servers the program talks to, which cannot be reached here:
 *
 *  - the licence server, https://licensing.example/login.php and /free.php
 *    (com.zenletix.StarterPanel.login and StarterPanel.doClearKey). It ALWAYS refuses,
 *    whatever key it gets: login.php answers "account" (one of StarterPanel.errs, shown as
 *    "error_account"), free.php answers "locked" (not one of "ok", "access", "account", the
 *    replies that clear the stored key). It makes no key and nothing lets the program past it.
 *  - the crash-report server, https://reports.example/exceptions.php
 *    (evlelix.core.util.GlobalExceptionHandler, created in com.zenletix.Application). It takes
 *    the posted form (version, client, system, exception) and writes each report to its output
 *    and appends it to a log file.
 *
 * Run from the root of the checkout, JDK classes only:
 *
 *   java stubs/StandIn.java [port [log file]]      (defaults: 443, stubs/reports.log)
 *
 * At start it makes its key store with keytool if missing, under stubs/keys/ (ignored by git):
 * server.p12 (self-signed certificate for licensing.example, reports.example and 127.0.0.1),
 * trust.p12 (that certificate only, for -Djavax.net.ssl.trustStore) and standin.pem (for curl).
 * The program is pointed at it by settings only, see stubs/hosts:
 *
 *   java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/keys/trust.p12
 *        -Djavax.net.ssl.trustStorePassword=standin -cp target/classes com.zenletix.Main soccer
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
    static final Path KEYS = Path.of("stubs", "keys");
    static final Path SERVER_STORE = KEYS.resolve("server.p12");
    static final Path TRUST_STORE = KEYS.resolve("trust.p12");
    static final Path PEM = KEYS.resolve("standin.pem");
    static final String PASSWORD = "standin";

    // First reply line of login.php: a refusal from StarterPanel.errs
    static final String LOGIN_REPLY = "account\n";
    // Reply of free.php: not "ok", "access" nor "account", so the key is not cleared
    static final String FREE_REPLY = "locked\n";

    static Path log;
    static int reports;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        log = Path.of(args.length > 1 ? args[1] : "stubs/reports.log");
        keys();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(SERVER_STORE.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/login.php", ex -> licence(ex, LOGIN_REPLY));
        server.createContext("/free.php", ex -> licence(ex, FREE_REPLY));
        server.createContext("/exceptions.php", StandIn::report);
        server.createContext("/", ex -> reply(ex, 404, "not found\n"));
        server.start();
        System.out.println("stand-in listening on https://127.0.0.1:" + port + " (licensing.example, reports.example); reports to " + log);
    }

    /** Makes the key stores with keytool when they are missing. */
    static void keys() throws Exception {
        if (Files.exists(SERVER_STORE) && Files.exists(TRUST_STORE) && Files.exists(PEM)) {
            return;
        }
        Files.createDirectories(KEYS);
        Files.deleteIfExists(SERVER_STORE);
        Files.deleteIfExists(TRUST_STORE);
        Files.deleteIfExists(PEM);
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=licensing.example", "-ext", "SAN=dns:licensing.example,dns:reports.example,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", SERVER_STORE.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", SERVER_STORE.toString(), "-storepass", PASSWORD,
                "-file", PEM.toString());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", PEM.toString(),
                "-storetype", "PKCS12", "-keystore", TRUST_STORE.toString(), "-storepass", PASSWORD);
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + cmd);
        }
    }

    /** login.php and free.php: logs the request and refuses. */
    static void licence(HttpExchange ex, String answer) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        sb.append(Instant.now()).append(" licence ").append(ex.getRequestMethod()).append(' ').append(ex.getRequestURI().getPath());
        for (String[] f : form(query)) {
            sb.append(' ').append(f[0]).append('=').append(f[1]);
        }
        for (String[] f : form(body)) {
            sb.append(' ').append(f[0]).append('=').append(f[1]);
        }
        sb.append(" -> ").append(answer.trim());
        System.out.println(sb);
        reply(ex, 200, answer);
    }

    /** exceptions.php: writes the posted report to the output and the log file. */
    static void report(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        synchronized (StandIn.class) {
            reports++;
            sb.append("=== report ").append(reports).append(' ').append(Instant.now())
                    .append(" from ").append(ex.getRemoteAddress().getAddress().getHostAddress())
                    .append(' ').append(ex.getRequestMethod()).append(' ').append(ex.getRequestURI()).append('\n');
            for (String[] f : form(ex.getRequestURI().getRawQuery())) {
                sb.append(f[0]).append(": ").append(f[1]).append('\n');
            }
            for (String[] f : form(body)) {
                sb.append(f[0]).append(": ").append(f[1]).append('\n');
            }
            sb.append('\n');
            System.out.print(sb);
            System.out.flush();
            Files.writeString(log, sb, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        reply(ex, 200, "ok\n");
    }

    /** Fields of an application/x-www-form-urlencoded text, in order. */
    static List<String[]> form(String text) {
        List<String[]> fields = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.add(new String[] {URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8)});
        }
        return fields;
    }

    static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
