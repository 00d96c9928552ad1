/*
 * Builds a korfball drawing and checks its 3D view. The drawing holds two players, a ball given to
 * the first player, a second phase in which the ball is dragged to the second player, and one
 * arrow. The test then switches to 3D through the side menu and works the phase stepper, a drag
 * turn and a wheel zoom. Finally it returns to 2D and checks the ball's place in the first phase.
 * Every coordinate is an offset from c, the field's middle, which start sets after the board
 * opens.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.arrow.ArrowCreatorButton;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.PlayerModelButton;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Utility;
import evlelix.core.util.Atom;
import evlelix.core.util.Parser;
import evlelix.core.widget.Button;
import evlelix.core.widget.Heap;
import evlelix.core.widget.Sprite;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The 3D view of a drawing with players, a ball in a player's hand and arrows. */
public class View3DJobsTest {

    private Hand hand;
    private Vertex c;

    @BeforeEach
    public void start() throws Exception {
        hand = Hand.start("korfball");
        c = hand.plan().field().bounds().middle();
    }

    @AfterEach
    public void close() throws Exception {
        hand.close();
    }

    /** The side menu's button at a place from the bottom (0: 2D, 1: 3D). */
    Button side(int index) throws Exception {
        // Keeps only the Button sprites owned by the drawer's menu. The index therefore depends on
        // the order in which hand.sprites lists them.
        return hand.sprites(Button.class).stream().filter(b -> b.context().owner() == hand.board.drawer.menu).toList().get(index);
    }

    /** The model button's chooser, and in it the favourite model with the name. */
    void model(String name) throws Exception {
        hand.press(hand.sprite(PlayerModelButton.class));
        int index = 0;
        // The sport's "players" resource is read as UTF8 through Parser into an Atom list of
        // models.
        Atom list = new Atom(new Parser(new BufferedReader(new InputStreamReader(Utility.resource(hand.board.sport.string("players")), "UTF8"))));
        // index counts the favourite models listed before the named one, and that count is the
        // model's cell in the gallery. For example, with favourites A and B followed by the named
        // model C, index becomes 2. If the name is never found, index ends as the count of all
        // favourites.
        for (Atom model : list.items()) {
            if (model.string("name").equals(name)) {
                break;
            }
            if (model.bool("favorite", false)) {
                index++;
            }
        }
        Heap gallery = hand.sprites(Heap.class).get(0);
        // Cells are 1.4 inches square. Integer division gives the number of whole cells that fit
        // in one row of the gallery.
        int cell = Sprite.inch(1.4);
        int columns = gallery.width() / cell;
        // The tap lands in the centre of the cell. For example, index 5 with 3 columns gives
        // column 2 and row 1, so the tap falls at (2.5 * cell, 1.5 * cell).
        hand.tap(gallery, new Vertex((index % columns + 0.5) * cell, (index / columns + 0.5) * cell));
        assertEquals(name, PlayerModelButton.lastModel);
    }

    @Test
    public void theDrawingIsSeenIn3DSteppedRotatedZoomedAndLeftBackTo2D() throws Exception {
        hand.edt(() -> {
            model(hand.board.sport.string("standard_player"));
            PhaseJobsTest.place(hand, c.x - 4, c.y);
            PhaseJobsTest.place(hand, c.x + 4, c.y + 4);
            hand.press("drawer_bp_ball");
            // The ball lands 0.4 to the right of the first player at c.x - 4, and balled() later
            // confirms that player holds it.
            hand.tap(c.x - 3.6, c.y);
            PhaseJobsTest.view(hand, "drawer_bp_add_phase");
            // In the new phase the ball is dragged from its spot to 0.4 right of the second
            // player.
            hand.drag(c.x - 3.6, c.y, c.x + 4.4, c.y + 4);
            hand.press(hand.sprites(ArrowCreatorButton.class).get(0));
            // The arrow gets three points, and the last point is tapped twice. Afterwards exactly
            // one Arrow must exist.
            hand.tap(c.x - 4, c.y - 1);
            hand.tap(c.x, c.y - 6);
            hand.tap(c.x + 4, c.y - 8);
            hand.tap(c.x + 4, c.y - 8);
            return null;
        });
        View3D view = hand.board.drawer.view3d;
        int[] items = hand.edt(() -> {
            List<Player> players = hand.items(Player.class);
            assertTrue(players.get(0).balled());
            assertEquals(1, hand.items(Arrow.class).size());
            hand.press(side(1));
            assertTrue(hand.board.drawer.viewing3D());
            assertTrue(view.visible());
            assertFalse(hand.board.drawer.editing());
            // The model's item count is recorded for comparison after stepping. Scene 1 is the
            // second phase, the one that was just added.
            return new int[] {view.model.item.size(), hand.plan().scene()};
        });
        assertEquals(1, items[1]);
        double angle = hand.edt(() -> {
            // the phase stepper of the 3D view
            PhaseJobsTest.view(hand, hand.board.drawer.host3d, "drawer_bp_phase_step", 0.1);
            assertEquals(0, hand.plan().scene());
            assertNotEquals(items[0], view.model.item.size());
            return view.perspective.angle;
        });
        hand.edt(() -> {
            // a drag round the middle turns the view, the wheel zooms it
            hand.drag(view, new Vertex(view.width() * 0.8, view.height() * 0.5), new Vertex(view.width() * 0.5, view.height() * 0.8));
            assertNotEquals(angle, view.perspective.angle, 0.01);
            double zoom = view.perspective.zoom;
            // A wheel event of -3 units at the view's centre must raise the zoom.
            view.mouseWheelMoved(new MouseWheelEvent(hand.board.main, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
                    view.width() / 2, view.height() / 2, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -3));
            assertTrue(view.perspective.zoom > zoom);
            return null;
        });
        hand.edt(() -> {
            hand.press(side(0));
            assertTrue(hand.board.drawer.editing());
            assertFalse(hand.board.drawer.viewing3D());
            assertEquals(0, hand.plan().scene());
            Ball ball = hand.items(Ball.class).get(0);
            // Back in 2D on scene 0, the ball must still be within 0.2 of its first-phase spot. So
            // the drag in phase 1 leaves phase 0 unchanged.
            assertTrue(ball.getOrigin(0).distance(new Vertex(c.x - 3.6, c.y)) < 0.2);
            return null;
        });
    }
}
