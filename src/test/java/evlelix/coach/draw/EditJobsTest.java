/*
 * Drives a drawing board through a Hand fixture to check editing jobs and that each one undoes and
 * redoes: a numbered series of players, multi-select by rectangle or by taps, a colour on the
 * selection, delete, duplicate, a group move, and copies of gadgets. Each test gets a fresh Hand
 * started for "soccer" and closed afterwards. Work on the widgets runs inside hand.edt blocks, and
 * a block can hand a value back to the test, such as a new arrow or stored origins. Steps that
 * must count as separate events, such as pressing multi-select before dragging, go in separate
 * blocks. The helpers find and use a colour button, ring items with a rectangle, read the selected
 * players and place strikers.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.arrow.ArrowCreatorButton;
import evlelix.coach.draw.field.Gate;
import evlelix.coach.draw.gadgets.Attack;
import evlelix.coach.draw.gadgets.LaserGate;
import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.PlayerCreator;
import evlelix.coach.property.RectangleProperty;
import evlelix.core.draw.History;
import evlelix.core.draw.Model;
import evlelix.core.draw.Part;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Heap;
import evlelix.core.widget.Sprite;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Numbering and series, multi-select and a colour on all, delete, duplicate, and undo and redo of each. */
public class EditJobsTest {

    private Hand hand;
    /**
     * Middle of the field bounds; every tap, drag and placement in the tests is an offset from it.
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

    /** The colour button with the caption key. */
    ColorButton colour(String key) throws Exception {
        // The caption is private to ColorButton, so it is read by reflection.
        Field field = ColorButton.class.getDeclaredField("caption");
        field.setAccessible(true);
        for (ColorButton button : hand.sprites(ColorButton.class)) {
            DoubleLineTitle title = (DoubleLineTitle) field.get(button);
            // The captions are compared with ==, by identity, against the caption the environment
            // gives for the key.
            if (title != null && title.caption == Environment.caption(key)) {
                return button;
            }
        }
        // No button matched, so the test fails and the message names the key.
        throw new AssertionError("no colour button " + key);
    }

    /** A tap on a colour button, then on the fourth colour of the colours it opens. */
    int paint(String key) throws Exception {
        ColorButton button = colour(key);
        // Taps the centre of the button in the button's own coordinates, which opens the heap of
        // colours.
        hand.tap(button, new Vertex(button.width() / 2, button.height() / 2));
        Heap colours = hand.sprite(Heap.class);
        // The cells of the heap are 0.4 inch wide, so (3.5, 0.5) cells is the centre of the fourth
        // cell in the first row, counting x from 3 to 4 cells.
        int cell = Sprite.inch(0.4);
        hand.tap(colours, new Vertex(cell * 3.5, cell * 0.5));
        // The button's value after the pick is the colour that the selected items are expected to
        // take.
        return button.value();
    }

    /** The multi-select button, then a rectangle dragged over the plan. */
    List<Player> ring(double x1, double y1, double x2, double y2) throws Exception {
        hand.edt(() -> {
            // The button press runs in its own block so that the drag in the next block sees
            // multi-select on.
            hand.press("drawer_bp_multiselect");
            return null;
        });
        return hand.edt(() -> {
            hand.drag(x1, y1, x2, y2);
            // The finished rectangle ends the multi-select mode.
            assertFalse(hand.plan().selector().multiselect());
            return selected();
        });
    }

    List<Player> selected() {
        List<Player> players = hand.items(Player.class);
        // retainAll keeps the order of the items list, so the result is in placement order, which
        // the subList checks rely on.
        players.retainAll(hand.plan().selector().selections);
        return players;
    }

    /**
     * Places one striker at each vertex and returns every player in the plan, not only the new
     * ones.
     */
    List<Player> strikers(Vertex... at) throws Exception {
        return hand.edt(() -> {
            for (Vertex v : at) {
                PhaseJobsTest.place(hand, v.x, v.y);
            }
            return hand.items(Player.class);
        });
    }

    @Test
    public void aNumberedSeriesOfPlayersIsPlacedWithOneChoiceAndUndoneOneByOne() throws Exception {
        hand.edt(() -> {
            hand.press("drawer_bp_numbering");
            hand.press("drawer_bp_serie");
            PhaseJobsTest.striker(hand);
            // Three taps 5 apart while series is on place three players without choosing the tool
            // again.
            hand.tap(c.x - 5, c.y);
            hand.tap(c.x, c.y);
            hand.tap(c.x + 5, c.y);
            assertTrue(hand.plan().set().tool() instanceof PlayerCreator);
            return null;
        });
        hand.edt(() -> {
            List<Player> players = hand.items(Player.class);
            assertEquals(3, players.size());
            // The first number is read from the title, so the check holds wherever the numbering
            // starts, for example 7, 8 and 9.
            int first = Integer.parseInt(players.get(0).title());
            assertEquals(Arrays.asList("" + first, "" + (first + 1), "" + (first + 2)),
                    Arrays.asList(players.get(0).title(), players.get(1).title(), players.get(2).title()));
            // Pressing series a second time leaves the series and returns to the Selector tool.
            hand.press("drawer_bp_serie");
            assertTrue(hand.plan().set().tool() instanceof Selector);

            // One undo takes away only the last player of the series, from 3 down to 2.
            hand.press("drawer_bp_undo");
            assertEquals(2, hand.items(Player.class).size());
            hand.press("drawer_bp_redo");
            assertEquals(3, hand.items(Player.class).size());

            // numbering off: the next player has no number
            hand.press("drawer_bp_numbering");
            assertEquals("", PhaseJobsTest.place(hand, c.x, c.y + 5).title());
            return null;
        });
    }

    @Test
    public void multiSelectedItemsTakeAColourAndAreDeletedWithUndoAndRedoOfEach() throws Exception {
        // The first two players and the arrow lie inside the later ring, and the player at +12
        // lies outside it.
        List<Player> players = strikers(new Vertex(c.x - 6, c.y), new Vertex(c.x - 3, c.y + 3), new Vertex(c.x + 12, c.y));
        Arrow arrow = hand.edt(() -> {
            hand.press(hand.sprite(ArrowCreatorButton.class));
            hand.drag(c.x - 7, c.y - 1, c.x - 2, c.y - 1);
            return hand.items(Arrow.class).get(0);
        });
        List<Sketch> ringed = Arrays.asList(players.get(0), players.get(1), arrow);
        Player outside = players.get(2);
        // The ring spans x from c.x-8 to c.x-1 and y from c.y-2 to c.y+5, covering (-6, 0), (-3,
        // 3) and the arrow at y-1, but not (+12, 0).
        ring(c.x - 8, c.y - 2, c.x - 1, c.y + 5);
        assertEquals(new HashSet<Part>(ringed), new HashSet<Part>(hand.plan().selector().selections));
        int[] before = {players.get(0).color(), arrow.color(), outside.color()};
        // the colour comes later than the model merges edits into one undo step
        Thread.sleep(History.MOUSE_TRESHOLD + 100);
        int brush = hand.edt(() -> paint("drawer_color_frame"));
        for (Sketch sketch : ringed) {
            assertEquals(brush, ((Sketch3D) sketch).color());
        }
        assertEquals(before[2], outside.color());
        // The new colour must differ from the old ones, or the undo checks below would prove
        // nothing.
        assertNotEquals(before[0], brush);
        assertNotEquals(before[1], brush);
        hand.edt(() -> {
            // the tap on the colour button brushed its former colour on them first: two steps back
            hand.press("drawer_bp_undo");
            hand.press("drawer_bp_undo");
            assertEquals(before[0], players.get(1).color());
            assertEquals(before[1], arrow.color());
            hand.press("drawer_bp_redo");
            hand.press("drawer_bp_redo");
            for (Sketch sketch : ringed) {
                assertEquals(brush, ((Sketch3D) sketch).color());
            }
            return null;
        });

        // Rings the same area again before the delete, so the delete acts on the same three items.
        ring(c.x - 8, c.y - 2, c.x - 1, c.y + 5);
        hand.edt(() -> {
            hand.press("drawer_bp_delete");
            assertEquals(Arrays.asList(outside), hand.items(Player.class));
            assertTrue(hand.items(Arrow.class).isEmpty());
            hand.press("drawer_bp_undo");
            // Compared as sets, so the order in which the players are restored is not checked.
            assertEquals(new HashSet<Player>(players), new HashSet<Player>(hand.items(Player.class)));
            assertEquals(Arrays.asList(arrow), hand.items(Arrow.class));
            hand.press("drawer_bp_redo");
            assertEquals(Arrays.asList(outside), hand.items(Player.class));
            assertTrue(hand.items(Arrow.class).isEmpty());
            return null;
        });
    }

    @Test
    public void aSelectedPlayerIsDuplicatedBesideItself() throws Exception {
        Player player = strikers(c).get(0);
        hand.edt(() -> {
            // A plain tap on the player selects it on its own.
            hand.tap(c.x, c.y);
            assertEquals(player, hand.plan().selector().selected());
            hand.press("drawer_bp_copy");
            List<Player> players = hand.items(Player.class);
            assertEquals(2, players.size());
            Player copy = players.get(1);
            // The copy is placed offset by (2, 2) from its original, within 0.01.
            assertTrue(copy.getOrigin(0).distance(new Vertex(c.x + 2, c.y + 2)) < 0.01);
            assertEquals(player.color(), copy.color());
            assertEquals(player.title(), copy.title());
            hand.press("drawer_bp_undo");
            assertEquals(1, hand.items(Player.class).size());
            hand.press("drawer_bp_redo");
            assertEquals(2, hand.items(Player.class).size());
            return null;
        });
    }

    @Test
    public void multiSelectByTapsTogglesItemsAndADragMovesOnlyThem() throws Exception {
        List<Player> players = strikers(new Vertex(c.x - 6, c.y), new Vertex(c.x, c.y), new Vertex(c.x + 6, c.y));
        hand.edt(() -> {
            hand.press("drawer_bp_multiselect");
            return null;
        });
        hand.edt(() -> {
            hand.tap(c.x - 6, c.y);
            hand.tap(c.x, c.y);
            // A second tap on the first player removes it again, so only the middle one stays
            // selected.
            hand.tap(c.x - 6, c.y);
            assertEquals(players.subList(1, 2), selected());
            // A tap on the third player adds it, giving the second and third players.
            hand.tap(c.x + 6, c.y);
            assertEquals(players.subList(1, 3), selected());
            return null;
        });
        hand.edt(() -> {
            // the rectangle of a drag ends the mode; a drag on a selected item then moves them all
            hand.drag(c.x - 20, c.y + 20, c.x - 19, c.y + 21);
            return null;
        });
        Vertex[] was = hand.edt(() -> {
            // Copies of the origins taken before the move serve as references for the undo below.
            Vertex[] at = {new Vertex(players.get(0).getOrigin(0)), new Vertex(players.get(1).getOrigin(0)), new Vertex(players.get(2).getOrigin(0))};
            hand.drag(c.x, c.y, c.x, c.y + 4);
            // The unselected first player must not move. The two selected ones must move 4 down,
            // within a looser 0.2.
            assertTrue(players.get(0).getOrigin(0).distance(at[0]) < 0.01);
            assertTrue(players.get(1).getOrigin(0).distance(new Vertex(at[1].x, at[1].y + 4)) < 0.2);
            assertTrue(players.get(2).getOrigin(0).distance(new Vertex(at[2].x, at[2].y + 4)) < 0.2);
            return at;
        });
        hand.edt(() -> {
            // A single undo puts all three back, so the group move is one step.
            hand.press("drawer_bp_undo");
            for (int i = 0; i < 3; i++) {
                assertTrue(players.get(i).getOrigin(0).distance(was[i]) < 0.01);
            }
            return null;
        });
    }

    @Test
    public void aCopyKeepsTheHeightAngleAndPhaseOfItsOriginal() throws Exception {
        hand.edt(() -> {
            Gate gate = new Gate(hand.plan(), c, 5.0);
            // Height set to 1.6 must survive copy().
            gate.size(5.0, 1.6);
            assertEquals(1.6, ((Gate) gate.copy()).height(), 1e-9);
            LaserGate laser = new LaserGate(hand.plan(), c);
            Atom one = new Atom("lasergate"), two = new Atom("lasergate");
            // The LaserGate angle is compared through what the original and its copy save into an
            // Atom.
            laser.save(one);
            laser.copy().save(two);
            assertEquals(one.decimal("angle"), two.decimal("angle"), 1e-12);
            Atom atom = new Atom("attack");
            // The attack is built from an atom whose layer belongs to scene 1, and its copy must
            // report scene 1 as active.
            atom.set("layer", hand.plan().layerByScene(1, 0));
            assertEquals(1, ((Attack) new Attack(hand.plan(), atom).copy()).activeScene());
            return null;
        });
    }

    @Test
    public void aRectangleRedoneAfterALaterEditIsUndoneKeepsItsCorners() throws Exception {
        hand.edt(() -> {
            // Each commit closes the edits so far into one undo step.
            Model model = hand.plan().set().model();
            RectangleProperty rect = new RectangleProperty(hand.plan(), null, new Vertex(0, 0), new Vertex(4, 4));
            // The square from (0,0) to (4,4) moves by (1, 0), so all corners keep y of 0 or 4.
            rect.move(new Vertex(1, 0));
            model.commit();
            model.undo();
            model.redo();
            rect.corner(0, 1, 2, false);
            model.commit();
            // The first undo drops the corner edit and the second drops the move. The redo
            // restores the move, which must bring back a corner at y 4 and not the corner edit.
            model.undo();
            model.undo();
            model.redo();
            assertEquals(4, rect.corners()[2].y, 1e-9);
            return null;
        });
    }
}
