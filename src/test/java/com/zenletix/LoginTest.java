package com.zenletix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.skin.Label;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The login job against the licence and crash-report stand-in (stubs/StandIn.java), which
 * these tests start on 127.0.0.1:443; the build points the two host names at it (stubs/hosts).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class LoginTest {

    static Process standIn;
    static Path reports;
    static Main main;
    static StarterPanel starter;

    @BeforeAll
    public static void start() throws Exception {
        reports = Files.createTempFile("reports", ".log");
        standIn = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/StandIn.java", "443", reports.toString()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
        for (String line = out.readLine(); !line.startsWith("stand-in listening"); line = out.readLine()) {
        }
        new Thread(() -> out.lines().forEach(line -> { })).start();
        SwingUtilities.invokeAndWait(() -> main = new Main("soccer", "soccer"));
        starter = Board.starter(main);
    }

    @AfterAll
    public static void stop() throws Exception {
        standIn.destroy();
        SwingUtilities.invokeAndWait(() -> main.dispose());
    }

    static String message(String key) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            starter.code.value(key);
            starter.button.action();
        });
        for (int i = 0; i < 200 && starter.login != null; i++) {
            Thread.sleep(50);
        }
        synchronized (starter) {
            Field caption = Label.Single.class.getDeclaredField("caption");
            caption.setAccessible(true);
            return ((Caption) caption.get(starter.msg)).value();
        }
    }

    @Test
    @Order(1)
    public void licenceServerRefusesTheKey() throws Exception {
        assertEquals(Environment.caption("error_account").value(), message("TEST-KEY-123"));
        assertTrue(starter.button.visible() && starter.code.visible());
        assertEquals("", message(""));
    }

    @Test
    @Order(2)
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
    @Order(3)
    public void noServerShowsTheServerError() throws Exception {
        standIn.destroy();
        standIn.waitFor();
        assertEquals(Environment.caption("error_server").value(), message("TEST-KEY-123"));
    }
}
