/*
 * Tests phases, the plan's scenes, through the view bar under the 2D plan: adding one, moving a
 * striker in it, stepping back and forth, switching ghosts, and deleting with confirmation. It
 * also checks how undo and redo walk back through those steps. Static helpers view, striker and
 * place turn bar taps and menu picks into Hand calls, and pixel renders the plan to read one
 * colour. Scenes are zero-based, so after an add with two scenes the current one is 1; a player's
 * position is read per scene with getOrigin.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.PlayerCreator;
import evlelix.core.draw.Element;
import evlelix.core.draw.History;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Bitmap;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Phases added, stepped, ghosted and deleted from the view bar under the plan. */
public class PhaseJobsTest {

    private Hand hand;
    /**
     * Middle of the field in metres, the striker's spot in both tests.
     */
    private Vertex c;

    @BeforeEach
    public void start() throws Exception {
        hand = Hand.start("soccer");
        c = hand.plan().field().bounds().middle();
    }

    @AfterEach
    public void close() throws Exception {
        hand.close();
    }

    /** A tap on the view bar button with the caption key, at a share of its width (the phase stepper has two halves). */
    static void view(Hand hand, String key, double share) {
        view(hand, hand.board.drawer.host2d, key, share);
    }

    static void view(Hand hand, ViewHostPanel host, String key, double share) {
        ViewButtonPanel bar = host.bar;
        for (ViewButton button : bar.buttons) {
            if (button.visible && button.caption == Environment.caption(key)) {
                // Centred buttons start at half of width minus centerWidth plus rightWidth, others
                // at the bar's width, both plus their offset. Example: width 800, centerWidth 200,
                // rightWidth 0 and offset 20 give 320, and share 0.1 of a 60 px button taps at
                // 326.
                int x = button.center ? (bar.width() - bar.centerWidth + bar.rightWidth) / 2 + button.offset : bar.width() + button.offset;
                // The tap goes straight to the bar's own mouse handlers and waits like any
                // Hand.tap, so quick taps don't merge into a double click.
                hand.tap(bar, new Vertex(x + button.width * share, bar.height() / 2));
                return;
            }
        }
        throw new AssertionError("no view button " + key);
    }

    static void view(Hand hand, String key) {
        view(hand, key, 0.5);
    }

    /** The first striker item of the players menu picked. */
    static void striker(Hand hand) throws Exception {
        for (ChoiceToolButton button : hand.sprites(ChoiceToolButton.class)) {
            for (ChoiceToolItem item : button.list.items) {
                // The first PlayerCreator item whose key ends in -S, in sprite walk order, picked
                // with Hand.choose's long press.
                if (item.tool instanceof PlayerCreator && item.key().endsWith("-S")) {
                    hand.choose(button.list, item.key());
                    return;
                }
            }
        }
        throw new AssertionError("no striker");
    }

    /** A striker placed with the players menu. */
    static Player place(Hand hand, double x, double y) throws Exception {
        List<Player> before = hand.items(Player.class);
        striker(hand);
        hand.tap(x, y);
        List<Player> now = hand.items(Player.class);
        // What is left is the new player; if the tap placed none, get(0) throws and the test
        // fails.
        now.removeAll(before);
        return now.get(0);
    }

    int pixel(Vertex at) {
        // Draws the whole plan into a white bitmap the size of the panel and reads the ARGB value
        // at the pixel of a point, so calls before and after a switch show whether that spot
        // changed.
        Bitmap bitmap = new Bitmap(hand.panel().width(), hand.panel().height(), 0xffffff);
        hand.plan().set().draw(bitmap.canvas(), hand.panel().width(), hand.panel().height(), 0, false);
        Vertex p = hand.pixel(at.x, at.y);
        return bitmap.bitmap().getRGB((int) p.x, (int) p.y);
    }

    @Test
    public void phasesAreAddedSteppedGhostedAndDeleted() throws Exception {
        Player player = hand.edt(() -> {
            Player placed = place(hand, c.x, c.y);
            view(hand, "drawer_bp_add_phase");
            // Two scenes, and the new one, index 1, becomes current, so the drag below moves the
            // player only there.
            assertEquals(2, hand.plan().scenes());
            assertEquals(1, hand.plan().scene());
            hand.drag(c.x, c.y, c.x + 10, c.y);
            return placed;
        });
        hand.edt(() -> {
            // the move in phase 2 leaves phase 1 as it was
            assertTrue(player.getOrigin(0).distance(c) < 0.01);
            assertTrue(player.getOrigin(1).distance(new Vertex(c.x + 10, c.y)) < 0.1);
            // Share 0.1 taps the left half of the stepper, which goes back to scene 0; share 0.9
            // taps the right half, which goes forward again.
            view(hand, "drawer_bp_phase_step", 0.1);
            assertEquals(0, hand.plan().scene());
            assertTrue(player.getOrigin(hand.plan().scene()).distance(c) < 0.01);
            view(hand, "drawer_bp_phase_step", 0.9);
            assertEquals(1, hand.plan().scene());

            // the ghost of phase 1 shows where the player was, until the ghost button turns it off
            assertTrue(hand.plan().ghosts());
            boolean ghost = false;
            for (Element element : player.elements()) {
                // Looks for a ghost vertex element still at the phase 1 spot.
                ghost |= element.ghost() && element instanceof Element.Vertex && ((Element.Vertex) element).vertex().distance(c) < 0.01;
            }
            assertTrue(ghost);
            int shown = pixel(c);
            view(hand, "drawer_bp_ghost_phase");
            assertFalse(hand.plan().ghosts());
            // The colour at c changes once ghosts are off, so the ghost was drawn there.
            assertTrue(pixel(c) != shown);
            return null;
        });
        // the delete comes later than the model merges edits into one undo step
        Thread.sleep(History.MOUSE_TRESHOLD + 100);
        hand.edt(() -> {
            // The ghost button toggles, so this turns ghosts back on before the delete.
            view(hand, "drawer_bp_ghost_phase");
            assertTrue(hand.plan().ghosts());

            // the delete button asks first
            view(hand, "drawer_bp_delete_phase");
            ConfirmPanel confirm = hand.sprite(ConfirmPanel.class);
            // Presses the first Button owned by the confirm panel, in the order the sprite walk
            // finds them, and expects it to confirm.
            hand.press(hand.sprites(Button.class).stream().filter(b -> b.context().owner() == confirm).findFirst().get());
            // Deleting phase 2 leaves one scene, current 0, with the player at its unmoved spot.
            assertEquals(1, hand.plan().scenes());
            assertEquals(0, hand.plan().scene());
            assertTrue(player.getOrigin(hand.plan().scene()).distance(c) < 0.01);
            return null;
        });
        hand.edt(() -> {
            // One undo brings back the deleted phase with its move and makes it current; one redo
            // deletes it again.
            hand.press("drawer_bp_undo");
            assertEquals(2, hand.plan().scenes());
            assertEquals(1, hand.plan().scene());
            assertTrue(player.getOrigin(1).distance(new Vertex(c.x + 10, c.y)) < 0.1);
            hand.press("drawer_bp_redo");
            assertEquals(1, hand.plan().scenes());
            assertTrue(player.getOrigin(0).distance(c) < 0.01);
            return null;
        });
    }

    @Test
    public void undoAndRedoOfAMoveInPhaseTwoLeavePhaseOneAlone() throws Exception {
        // The same setup as the test above, without checks: striker, new phase, move in it.
        Player player = hand.edt(() -> {
            Player placed = place(hand, c.x, c.y);
            view(hand, "drawer_bp_add_phase");
            hand.drag(c.x, c.y, c.x + 10, c.y);
            return placed;
        });
        // the user's step comes later than the model merges edits into one undo step
        Thread.sleep(History.MOUSE_TRESHOLD + 100);
        hand.edt(() -> {
            // Steps back to scene 0, a step the undo history records on its own, as the first undo
            // below shows.
            view(hand, "drawer_bp_phase_step", 0.1);
            return null;
        });
        Vertex moved = new Vertex(c.x + 10, c.y);
        hand.edt(() -> {
            // the step back is undone first, then the move
            hand.press("drawer_bp_undo");
            assertEquals(1, hand.plan().scene());
            assertTrue(player.getOrigin(1).distance(moved) < 0.1);
            hand.press("drawer_bp_undo");
            // The second undo takes back the move: phase 2 returns to c and phase 1 never moved.
            assertEquals(1, hand.plan().scene());
            assertTrue(player.getOrigin(1).distance(c) < 0.01);
            assertTrue(player.getOrigin(0).distance(c) < 0.01);
            hand.press("drawer_bp_redo");
            assertTrue(player.getOrigin(1).distance(moved) < 0.1);
            assertTrue(player.getOrigin(0).distance(c) < 0.01);
            // The second redo repeats the step back to scene 0.
            hand.press("drawer_bp_redo");
            assertEquals(0, hand.plan().scene());
            assertTrue(player.getOrigin(0).distance(c) < 0.01);

            // back past the move, the new phase goes too, and comes again with its move
            hand.press("drawer_bp_undo");
            hand.press("drawer_bp_undo");
            hand.press("drawer_bp_undo");
            // Three undos, of the step, the move and the add, leave a single scene.
            assertEquals(1, hand.plan().scenes());
            assertEquals(0, hand.plan().scene());
            // Two redos bring back the add and the move but not the step, so scene 1 stays
            // current.
            hand.press("drawer_bp_redo");
            hand.press("drawer_bp_redo");
            assertEquals(2, hand.plan().scenes());
            assertEquals(1, hand.plan().scene());
            assertTrue(player.getOrigin(1).distance(moved) < 0.1);
            assertTrue(player.getOrigin(0).distance(c) < 0.01);
            return null;
        });
    }
}
