package com.zenletix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.skin.Label;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The licence and crash-report jobs against their stand-in (stubs/StandIn.java), which these
 * tests start on 127.0.0.1:443; the build points the two host names at it (stubs/hosts).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class LoginTest {

    static String userHome;
    static Path home;
    static Process standIn;
    static List<String> requests = new CopyOnWriteArrayList<>();
    static Path reports;
    static Main main;
    static Board board;

    @BeforeAll
    public static void start() throws Exception {
        userHome = System.getProperty("user.home");
        home = Files.createTempDirectory("home");
        System.setProperty("user.home", home.toString());
        reports = Files.createTempFile("reports", ".log");
        standIn = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/StandIn.java", "443", reports.toString()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
        for (String line = out.readLine(); !line.startsWith("stand-in listening"); line = out.readLine()) {
        }
        new Thread(() -> out.lines().forEach(requests::add)).start();
        SwingUtilities.invokeAndWait(() -> main = new Main("soccer", "soccer"));
    }

    @AfterAll
    public static void stop() throws Exception {
        standIn.destroy();
        SwingUtilities.invokeAndWait(() -> main.dispose());
        board.close();
        System.setProperty("user.home", userHome);
    }

    static String message(StarterPanel starter) throws Exception {
        for (int i = 0; i < 200 && starter.login != null; i++) {
            Thread.sleep(50);
        }
        synchronized (starter) {
            Field caption = Label.Single.class.getDeclaredField("caption");
            caption.setAccessible(true);
            return ((Caption) caption.get(starter.msg)).value();
        }
    }

    static String press(String key) throws Exception {
        StarterPanel starter = Board.starter(main);
        SwingUtilities.invokeAndWait(() -> {
            starter.code.value(key);
            starter.button.action();
        });
        return message(starter);
    }

    static Path licence() {
        return home.resolve(".com.zenletix").resolve("logging.properties");
    }

    @Test
    @Order(1)
    public void licenceServerRefusesTheKeyTyped() throws Exception {
        assertEquals(Environment.caption("error_account").value(), press("TEST-KEY-123"));
        assertTrue(requests.stream().anyMatch(line -> line.contains("/login.php k=TEST-KEY-123 p=")));
        StarterPanel starter = Board.starter(main);
        assertTrue(starter.button.visible() && starter.code.visible());
        int sent = requests.size();
        assertEquals("", press(""));
        assertEquals(sent, requests.size());
    }

    @Test
    @Order(2)
    public void storedKeyIsSentAtStartAndRefused() throws Exception {
        Files.createDirectories(licence().getParent());
        Properties stored = new Properties();
        stored.setProperty("node", "KEY-1234");
        stored.setProperty("step", "PIN-9");
        try (OutputStream out = new FileOutputStream(licence().toFile())) {
            stored.storeToXML(out, "", "UTF-8");
        }
        // the retry question is made once a JVM, by the first start: this start is a new program's
        StarterPanel.clearKeyProblem = null;
        board = Board.start("soccer");
        StarterPanel starter = Board.starter(board.main);
        assertEquals(Environment.caption("error_account").value(), message(starter));
        assertTrue(requests.stream().anyMatch(line -> line.contains("/login.php k=KEY-1234 p=PIN-9")));
        assertEquals("KEY-1234", starter.code.value());
        assertTrue(starter.button.visible());
    }

    @Test
    @Order(3)
    public void refusedReleaseAsksToRetryAndKeepsTheKey() throws Exception {
        SettingsTry.click(board, "drawer_bp_preferences");
        SettingsTry.click(board, "drawer_preference_drop_key");
        for (int i = 0; i < 200 && !board.edt(() -> StarterPanel.clearKeyProblem.visible()); i++) {
            Thread.sleep(50);
        }
        assertTrue(board.edt(() -> StarterPanel.clearKeyProblem.visible()));
        assertTrue(requests.stream().anyMatch(line -> line.contains("/free.php k=KEY-1234 p=PIN-9")));
        Properties kept = new Properties();
        try (InputStream in = new FileInputStream(licence().toFile())) {
            kept.loadFromXML(in);
        }
        assertEquals("KEY-1234", kept.getProperty("node"));
    }

    @Test
    @Order(4)
    public void uncaughtExceptionReachesTheReportServer() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("report me");
        });
        thread.start();
        thread.join();
        for (int i = 0; i < 200 && !Files.readString(reports).contains("report me"); i++) {
            Thread.sleep(50);
        }
        String report = Files.readString(reports);
        assertTrue(report.contains("version: 21.07.1\n"));
        assertTrue(report.contains("system: "));
        assertTrue(report.contains("exception: java.lang.IllegalStateException: report me"));
    }

    @Test
    @Order(5)
    public void noServerShowsTheServerError() throws Exception {
        standIn.destroy();
        standIn.waitFor();
        assertEquals(Environment.caption("error_server").value(), press("TEST-KEY-123"));
    }
}
