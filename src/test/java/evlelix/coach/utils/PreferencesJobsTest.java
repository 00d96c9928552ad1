/*
 * Opens the Preferences panel, changes each setting by clicking its buttons, and checks the static
 * value and board state each click sets. It then exits so sport_1.properties is written, reads
 * that file as XML properties, and starts a second board to check the values come back. The field
 * helper reads private fields by reflection.
 */
package evlelix.coach.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Board;
import com.zenletix.OwnHomeTest;
import com.zenletix.SettingsTry;
import evlelix.coach.draw.ViewButtonZoom;
import evlelix.coach.draw.arrow.ArrowButton;
import evlelix.coach.draw.arrow.ArrowRenderer;
import evlelix.core.widget.Container;
import evlelix.core.widget.Sprite;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The Preferences panel, and the Preferences file it rests on. */
class PreferencesJobsTest extends OwnHomeTest {

    /**
     * Walks from the runtime class up through its superclasses and returns the first declared
     * field with that name. NoSuchFieldException is rethrown only once Object has been searched.
     */
    static Object field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) {
                    throw e;
                }
            }
        }
    }

    @Test
    void eachPreferenceTakesEffectIsSavedAndIsThereAtTheNextStart() throws Exception {
        Board board = Board.start("soccer");
        int run;
        try {
            SettingsTry.click(board, "drawer_bp_preferences");
            PreferencesPanel panel = PreferencesPanel.instance();
            assertTrue(board.edt(() -> panel.visible()));

            SettingsTry.click(board, panel.f_unit.btn2);
            SettingsTry.click(board, panel.f_tools.btn2);
            SettingsTry.click(board, panel.f_line_color.btn1);
            SettingsTry.click(board, panel.f_numbering.btn2);
            SettingsTry.click(board, panel.f_econo.btn2);
            // the run arrow: its button opens the type builder, a part button of it sets the type
            ArrowButton arrow = (ArrowButton) field(field(panel, "ab_run"), "button");
            SettingsTry.click(board, arrow);
            Container builder = (Container) field(arrow, "choice");
            assertTrue(board.edt(() -> builder.visible()));
            // Child 2 of the builder is the part button clicked. The arrow value that results must
            // be 0x20102, which ArrowRenderer reads as PURPOSE_RUN.
            SettingsTry.click(board, (Sprite) ((List<?>) field(builder, "child")).get(2));
            run = arrow.value();
            assertEquals(0x20102, run);

            assertEquals(2, PreferencesPanel.unit_sys);
            assertFalse(board.plan().texts().metric());
            // The private static "show" of ViewButtonZoom becomes true after the click on
            // f_tools.btn2.
            Field zoom = ViewButtonZoom.class.getDeclaredField("show");
            zoom.setAccessible(true);
            assertTrue(zoom.getBoolean(null));
            assertFalse(PreferencesPanel.smart_line_color);
            assertEquals(2, PreferencesPanel.num_start);
            assertTrue(PreferencesPanel.econoMode());
            assertEquals(run, PreferencesPanel.arrow_run);
            assertEquals(ArrowRenderer.PURPOSE_RUN, ArrowRenderer.purpose(run));

            // what a quit asks first saves the sport's preferences
            assertTrue(board.edt(() -> board.main.exit()));
        } finally {
            board.close();
        }
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(home.resolve(".com.zenletix/sport_1.properties").toFile())) {
            saved.loadFromXML(in);
        }
        // Each btn2 click is stored as "2". The btn1 click of f_line_color is stored as "1" and
        // leaves smart_line_color false.
        assertEquals("2", saved.getProperty("pref_unit"));
        assertEquals("2", saved.getProperty("pref_tools"));
        assertEquals("1", saved.getProperty("pref_smart_line_color"));
        assertEquals("2", saved.getProperty("pref_auto_numbering"));
        assertEquals("2", saved.getProperty("pref_print_mode"));
        assertEquals(Integer.toString(run), saved.getProperty("pref_arrow_run"));

        // The second board shares the home folder, so it must load the saved values into both the
        // panel and the statics.
        Board next = Board.start("soccer");
        try {
            PreferencesPanel panel = PreferencesPanel.instance();
            assertEquals(2, panel.f_unit.value);
            assertTrue(panel.f_tools.btn2.active());
            assertEquals(2, PreferencesPanel.unit_sys);
            assertFalse(next.plan().texts().metric());
            assertFalse(PreferencesPanel.smart_line_color);
            assertEquals(2, PreferencesPanel.num_start);
            assertTrue(PreferencesPanel.econoMode());
            assertEquals(run, PreferencesPanel.arrow_run);
        } finally {
            next.close();
        }
    }
}
