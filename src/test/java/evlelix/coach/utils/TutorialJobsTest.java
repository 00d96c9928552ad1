/*
 * The first test stores Hungarian, starts soccer and shows TutorialPanel with an Action. It clicks
 * through eight sheets, comparing each one's pixels with its Hungarian picture, and checks that
 * MSSRunPreviously is set only after the last sheet. The second test writes an executable xdg-open
 * script into a bin folder and stores Hungarian for sport_2. It runs SettingsTry.child for
 * handball with a list of steps, then compares the lines collected in urls.txt.
 */
package evlelix.coach.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Board;
import com.zenletix.OwnHomeTest;
import com.zenletix.SettingsTry;
import evlelix.coach.draw.Action;
import evlelix.core.platform.Bitmap;
import evlelix.core.widget.Sprite;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The tutorial of the first run, help and knowledge in the browser. */
class TutorialJobsTest extends OwnHomeTest {

    @AfterEach
    void english() {
        new LanguageMap().apply("en");
    }

    /**
     * Writes a single key into the named XML properties file under ".com.zenletix" in home,
     * replacing any earlier content.
     */
    void settings(String file, String key, String value) throws Exception {
        Path folder = Files.createDirectories(home.resolve(".com.zenletix"));
        Properties settings = new Properties();
        settings.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(folder.resolve(file).toFile())) {
            settings.storeToXML(out, "", "UTF-8");
        }
    }

    @Test
    void firstRunShowsTheEightPicturesOfTheLanguageThenMarksTheRun() throws Exception {
        settings("sport_1.properties", "gui_language", "hu");
        Board board = Board.start("soccer");
        try {
            // what StarterPanel.done() does last, on a run with MSSRunPreviously unset
            assertEquals(0, board.main.preferences().integer("MSSRunPreviously"));
            board.edt(() -> {
                board.drawer.visible(false);
                // The Action runs when the tutorial ends: it sets the flag and shows the drawer
                // that was hidden above.
                TutorialPanel.show(true, new Action() {
                    public void execute() {
                        board.main.preferences().set("MSSRunPreviously", 1);
                        board.drawer.visible(true);
                    }
                });
                return null;
            });
            TutorialPanel tutorial = TutorialPanel.instance;
            for (int sheet = 1; sheet <= 8; sheet++) {
                assertTrue(board.edt(() -> tutorial.visible()));
                // The sheets map to "tutorial/hu01.jpeg" through "tutorial/hu08.jpeg". The fixed
                // "0" prefix fits only these single-digit numbers.
                assertArrayEquals(new Bitmap("tutorial/hu0" + sheet + ".jpeg").pixels(), tutorial.image.pixels());
                // The flag stays 0 while any sheet remains.
                assertEquals(0, board.main.preferences().integer("MSSRunPreviously"));
                SettingsTry.click(board, tutorial);
            }
            assertFalse(board.edt(() -> tutorial.visible()));
            assertTrue(board.edt(() -> board.drawer.visible()));
            assertEquals(1, board.main.preferences().integer("MSSRunPreviously"));
        } finally {
            board.close();
        }
    }

    @Test
    void helpAndKnowledgeOpenTheDocsWithTheLanguageAndTheSport() throws Exception {
        // no browser here: Utility.browse hands the URL to xdg-open, a stand-in that notes it
        Path bin = Files.createDirectories(home.resolve("bin"));
        Path urls = home.resolve("urls.txt");
        // The script appends its first argument as one line to urls.txt.
        Path open = Files.writeString(bin.resolve("xdg-open"), "#!/bin/sh\necho \"$1\" >> '" + urls + "'\n");
        // The file is made executable with POSIX permissions so it can be run.
        Files.setPosixFilePermissions(open, PosixFilePermissions.fromString("rwxr-xr-x"));
        // The Hungarian setting goes into sport_2.properties, matching the sport=2 parameter in
        // both expected lines.
        settings("sport_2.properties", "gui_language", "hu");

        // The arguments are the sport, then the knowledge and help buttons, eight "picture" steps
        // and "wait". The exit code must be 3.
        int exit = SettingsTry.child(home, bin, "handball", "drawer_bp_knowledge", "drawer_bp_help",
            "picture", "picture", "picture", "picture", "picture", "picture", "picture", "picture", "wait");
        assertEquals(3, exit);
        // The lines appear in the order the buttons were given: knowledge first, then help.
        assertEquals(List.of(
            "http://docs.tutorial.example/knowledge.php?lang=hu&sport=2",
            "http://docs.tutorial.example/help.php?lang=hu&sport=2"), Files.readAllLines(urls));
    }
}
