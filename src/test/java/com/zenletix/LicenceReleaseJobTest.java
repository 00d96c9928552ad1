package com.zenletix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.utils.PreferencesPanel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 29: "drawer_preference_drop_key" asks licensing.example/free.php to release the key.
 * No licence server answers in the test JVM: the empty reply is a refusal as the stand-in's
 * "locked" is, so the key stays and "confirm_retry_clear_key" is asked.
 */
class LicenceReleaseJobTest {

    @TempDir
    Path home;
    String userHome;

    @BeforeEach
    void home() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void back() {
        System.setProperty("user.home", userHome);
    }

    @Test
    void refusedReleaseAsksToRetryAndKeepsTheKey() throws Exception {
        Path licence = Files.createDirectories(home.resolve(".com.zenletix")).resolve("logging.properties");
        Properties stored = new Properties();
        stored.setProperty("node", "KEY-1234");
        stored.setProperty("step", "PIN-9");
        try (OutputStream out = new FileOutputStream(licence.toFile())) {
            stored.storeToXML(out, "", "UTF-8");
        }
        // the question is made once a JVM, by the first start: this start is a new program's
        StarterPanel.clearKeyProblem = null;
        Board board = Board.start("soccer");
        try {
            SettingsTry.click(board, "drawer_bp_preferences");
            SettingsTry.click(board, "drawer_preference_drop_key");
            assertFalse(board.edt(() -> PreferencesPanel.instance().visible()));
            long end = System.currentTimeMillis() + 30000;
            while (!board.edt(() -> StarterPanel.clearKeyProblem.visible()) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(board.edt(() -> StarterPanel.clearKeyProblem.visible()));
        } finally {
            board.close();
        }
        Properties kept = new Properties();
        try (InputStream in = new FileInputStream(licence.toFile())) {
            kept.loadFromXML(in);
        }
        assertEquals("KEY-1234", kept.getProperty("node"));
        assertEquals("PIN-9", kept.getProperty("step"));
    }
}
