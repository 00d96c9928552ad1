/*
 * On a soccer field, checks that a drag pans the view until the pan lock is tapped and not after
 * it. It also checks that the wheel zooms in and out, and that the view bar's zoom button zooms
 * when dragged once extended tools are switched on in the preferences. Offsets and zooms are read
 * inside edt blocks and compared outside them.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Sprite;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The pan lock, zoom in and out. */
public class ViewJobsTest {

    private Hand hand;

    @BeforeEach
    public void start() throws Exception {
        hand = Hand.start("soccer");
    }

    @AfterEach
    public void close() throws Exception {
        hand.close();
    }

    @Test
    public void thePanLockStopsADragFromPanningAndTheZoomButtonAndWheelZoom() throws Exception {
        Vertex middle = hand.plan().field().bounds().middle();
        double[] views = hand.edt(() -> {
            ViewButtonPanel bar = hand.viewBar();
            double x0 = hand.plan().set().view().offset.x;
            hand.drag(middle.x, middle.y, middle.x + 10, middle.y);
            double x1 = hand.plan().set().view().offset.x;
            // After the lock is tapped, panel().pan() reports false.
            hand.tap(bar, hand.viewButton(bar, "drawer_bp_pan_lock"));
            hand.drag(middle.x, middle.y, middle.x + 10, middle.y);
            double x2 = hand.plan().set().view().offset.x;
            return new double[] {x0, x1, x2};
        });
        assertTrue(views[0] != views[1]);
        // Exact equality: a drag made under the lock leaves the offset unchanged.
        assertEquals(views[1], views[2]);
        assertFalse(hand.panel().pan());

        double[] zooms = hand.edt(() -> {
            double z0 = hand.plan().set().view().zoom;
            // One wheel step of -1 zooms in, and two steps of +1 must take the zoom below where it
            // started.
            hand.wheel(middle.x, middle.y, -1);
            double z1 = hand.plan().set().view().zoom;
            hand.wheel(middle.x, middle.y, 1);
            hand.wheel(middle.x, middle.y, 1);
            double z2 = hand.plan().set().view().zoom;
            return new double[] {z0, z1, z2};
        });
        assertTrue(zooms[1] > zooms[0]);
        assertTrue(zooms[2] < zooms[0]);

        // the zoom button of the view bar, shown with the extended tools of the preferences, dragged right then left
        double[] steps = hand.edt(() -> {
            hand.press("drawer_bp_preferences");
            PreferencesPanel preferences = hand.sprite(PreferencesPanel.class);
            // f_tools is read by reflection from outside its package, then its public btn2 field
            // is read and pressed.
            Field tools = PreferencesPanel.class.getDeclaredField("f_tools");
            tools.setAccessible(true);
            Object flop = tools.get(preferences);
            hand.press((Sprite) flop.getClass().getField("btn2").get(flop));
            // The preferences window is closed before the test uses the view bar.
            hand.board.window.close(preferences);
            ViewButtonPanel bar = hand.viewBar();
            ViewButton zoom = null;
            for (ViewButton button : bar.buttons) {
                if (button instanceof ViewButtonZoom) {
                    zoom = button;
                }
            }
            // If no ViewButtonZoom is present, zoom stays null and this line throws. If several
            // are present, the last one wins.
            assertTrue(zoom.visible);
            // x is the bar's width plus the button's offset plus half its width. For example, a
            // width of 300, an offset of -60 and a button width of 40 give 260.
            int x = bar.width() + zoom.offset + zoom.width / 2;
            double z0 = hand.plan().set().view().zoom;
            // Both drags start at the same x: 40 to the right must zoom in, and 80 to the left
            // must end below the starting zoom.
            hand.drag(bar, new Vertex(x, 10), new Vertex(x + 40, 10));
            double z1 = hand.plan().set().view().zoom;
            hand.drag(bar, new Vertex(x, 10), new Vertex(x - 80, 10));
            return new double[] {z0, z1, hand.plan().set().view().zoom};
        });
        assertTrue(steps[1] > steps[0]);
        assertTrue(steps[2] < steps[0]);
    }
}
