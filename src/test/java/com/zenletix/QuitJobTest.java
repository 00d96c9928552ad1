package com.zenletix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.core.widget.Sprite;

import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Quit from "drawer_bp_exit" and from the window's close. Form.shutdown ends the JVM,
 * so a quit that goes through runs in a child JVM (exit code 0; 3 when it is still running).
 */
class QuitJobTest extends OwnHomeTest {

    Properties saved(String file) throws Exception {
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(home.resolve(".com.zenletix").resolve(file).toFile())) {
            saved.loadFromXML(in);
        }
        return saved;
    }

    @Test
    void exitConfirmedSavesThePreferencesAndThePanelStates() throws Exception {
        assertEquals(0, SettingsTry.child(home, home, "soccer", "drawer_bp_preferences",
            "drawer_preference_unit_system_imperial", "header:drawer_field", "modify", "drawer_bp_exit", "answer_yes"));
        assertEquals("2", saved("sport_1.properties").getProperty("pref_unit"));
        assertEquals("close", saved("main.properties").getProperty("drawer_field_panel_state"));
        assertEquals("open", saved("main.properties").getProperty("drawer_file_panel_state"));
    }

    @Test
    void closingTheWindowSavesThePreferences() throws Exception {
        assertEquals(0, SettingsTry.child(home, home, "korfball", "drawer_bp_preferences",
            "drawer_preference_printing_econo", "close"));
        assertEquals("2", saved("sport_8.properties").getProperty("pref_print_mode"));
        assertEquals("open", saved("main.properties").getProperty("drawer_file_panel_state"));
    }

    @Test
    void answeringNoKeepsTheProgramRunning() throws Exception {
        Board board = Board.start("soccer");
        try {
            board.edt(() -> {
                board.plan().modify();
                return null;
            });
            SettingsTry.click(board, "drawer_bp_exit");
            Sprite question = board.edt(() -> SettingsTry.find(board.window, "drawer_close_app_confirm").context().owner());
            assertTrue(board.edt(() -> question.visible()));
            SettingsTry.click(board, "answer_no");
            assertFalse(board.edt(() -> question.visible()));

            board.edt(() -> {
                board.main.dispatchEvent(new WindowEvent(board.main, WindowEvent.WINDOW_CLOSING));
                return null;
            });
            assertTrue(board.edt(() -> question.visible()));
            SettingsTry.click(board, "answer_no");
            assertFalse(board.edt(() -> question.visible()));
            assertTrue(board.edt(() -> board.main.isDisplayable() && board.drawer.visible()));
        } finally {
            board.close();
        }
    }
}
