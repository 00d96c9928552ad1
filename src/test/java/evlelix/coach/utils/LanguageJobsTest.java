/*
 * Works in the home folder that OwnHomeTest provides and checks three language behaviours.
 * Choosing Hungarian in the Preferences chooser changes captions at once, is stored in the sport's
 * preferences, and comes back at the next start. An unknown stored language starts the board in
 * English. Blank Hungarian cells of languages.csv fall back to the English column. Captions are
 * read through the static Environment.caption, so english() reapplies "en" after each test.
 */
package evlelix.coach.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenletix.Board;
import com.zenletix.OwnHomeTest;
import com.zenletix.SettingsTry;
import evlelix.core.widget.Chooser;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The language chooser of the Preferences, Application's check and LanguageMap's fall-back. */
class LanguageJobsTest extends OwnHomeTest {

    @AfterEach
    void english() {
        new LanguageMap().apply("en");
    }

    static Chooser.Touch chooser(Sprite sprite) throws Exception {
        // Returns the first Chooser.Touch found under the given sprite.
        return (Chooser.Touch) SettingsTry.find(sprite, Chooser.Touch.class);
    }

    static String caption(String key) {
        return Environment.caption(key).value();
    }

    @Test
    void hungarianChosenShowsAtOnceIsSavedAndComesBackThenEnglishAgain() throws Exception {
        Board board = Board.start("soccer");
        try {
            assertEquals("Exit", caption("drawer_bp_exit"));
            // The exit button is captured before the switch, so the assertSame below shows the
            // same sprite now holds the new caption.
            Sprite exit = board.edt(() -> SettingsTry.find(board.window, "drawer_bp_exit"));
            SettingsTry.click(board, "drawer_bp_preferences");
            Chooser.Touch languages = chooser(PreferencesPanel.instance());
            board.edt(() -> {
                languages.value("hu");
                return null;
            });
            assertEquals("Kilépés", caption("drawer_bp_exit"));
            // the button on screen holds that very caption
            assertSame(exit, board.edt(() -> SettingsTry.find(board.window, "drawer_bp_exit")));
            assertEquals("hu", board.sport.preferences().string("gui_language"));
            // The board exits through main.exit() before it closes, and the next start then reads
            // gui_language back as "hu".
            board.edt(() -> board.main.exit());
        } finally {
            board.close();
        }

        // A second board in the same home folder must come up already in Hungarian.
        Board next = Board.start("soccer");
        try {
            assertEquals("hu", caption("language_code"));
            assertEquals("Beállítások", caption("drawer_preferences"));
            Chooser.Touch languages = chooser(PreferencesPanel.instance());
            assertEquals("hu", languages.value());
            next.edt(() -> {
                languages.value("en");
                return null;
            });
            assertEquals("Exit", caption("drawer_bp_exit"));
            assertEquals("en", next.sport.preferences().string("gui_language"));
        } finally {
            next.close();
        }
    }

    @Test
    void unknownLanguageInTheSettingsStartsInEnglish() throws Exception {
        // The file is written where the board looks for the soccer settings, as XML properties,
        // holding an unknown language code.
        Path folder = Files.createDirectories(home.resolve(".com.zenletix"));
        Properties settings = new Properties();
        settings.setProperty("gui_language", "xx");
        try (OutputStream out = new FileOutputStream(folder.resolve("sport_1.properties").toFile())) {
            settings.storeToXML(out, "", "UTF-8");
        }
        // Hungarian is applied first, so any English result must come from the board's start and
        // not from an earlier state.
        new LanguageMap().apply("hu");
        Board board = Board.start("soccer");
        try {
            assertEquals("en", caption("language_code"));
            assertEquals("Exit", caption("drawer_bp_exit"));
        } finally {
            board.close();
        }
    }

    @Test
    void emptyCellsOfALanguageFallBackToEnglish() throws Exception {
        // The file is tab-separated into key, English and Hungarian. The answer_no cell is empty
        // and the answer_yes cell holds only spaces, and both must give the English text.
        Files.writeString(home.resolve("languages.csv"),
            "language_code\ten\thu\n"
            + "language_name_native\tEnglish\tMagyar\n"
            + "answer_no\tNo\t\n"
            + "answer_yes\tYes\t  \n"
            + "drawer_bp_exit\tExit\tKilépés\n");
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        LanguageMap map;
        // While LanguageMap is built, the context class loader is one with no parent whose only
        // source is home. The finally block puts the usual loader back for later tests.
        try (URLClassLoader only = new URLClassLoader(new URL[] {home.toUri().toURL()}, null)) {
            thread.setContextClassLoader(only);
            map = new LanguageMap();
        } finally {
            thread.setContextClassLoader(loader);
        }
        map.apply("hu");
        assertEquals("No", caption("answer_no"));
        assertEquals("Yes", caption("answer_yes"));
        assertEquals("Kilépés", caption("drawer_bp_exit"));
    }
}
