package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.arrow.Arrow3DProperties;
import evlelix.coach.draw.arrow.ArrowCreatorButton;
import evlelix.coach.draw.arrow.ArrowCreatorEx;
import evlelix.coach.draw.arrow.ArrowPanel;
import evlelix.coach.draw.arrow.ArrowTypeBuilder;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.player.Player;
import evlelix.coach.utils.PreferencesPanel;
import evlelix.core.draw.Path;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Container;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Arrows drawn with the arrow buttons, and the arrows made between phases. */
public class ArrowJobsTest {

    private Hand hand;
    private Vertex c;

    @BeforeEach
    public void start() throws Exception {
        hand = Hand.start("handball");
        c = hand.plan().field().bounds().middle();
    }

    @AfterEach
    public void close() throws Exception {
        hand.close();
    }

    /** The nearest a path comes to a point. */
    static double distance(Path path, Vertex point) {
        double best = Double.MAX_VALUE;
        for (int i = 0; i <= 100; i++) {
            best = Math.min(best, path.position(i / 100.0, null, null).distance(point));
        }
        return best;
    }

    /** A tap at the middle of a child (by its place in the list) of a popup grid. */
    @SuppressWarnings("unchecked")
    void tapChild(Container grid, int index) throws Exception {
        Field field = Container.class.getDeclaredField("child");
        field.setAccessible(true);
        Sprite child = ((List<Sprite>) field.get(grid)).get(index);
        if (child instanceof Control) {
            hand.tap((Control) child, new Vertex(child.width() / 2, child.height() / 2));
        } else {
            hand.tap(grid, new Vertex(child.x() + child.width() / 2, child.y() + child.height() / 2));
        }
    }

    Arrow added(List<Arrow> before) {
        List<Arrow> now = hand.items(Arrow.class);
        now.removeAll(before);
        assertEquals(1, now.size());
        return now.get(0);
    }

    @Test
    public void eachArrowButtonDrawsItsTypeThroughTwoAndThroughSeveralPoints() throws Exception {
        List<ArrowCreatorButton> buttons = hand.edt(() -> hand.sprites(ArrowCreatorButton.class));
        assertEquals(5, buttons.size());
        Set<Integer> types = new HashSet<Integer>();
        for (int i = 0; i < buttons.size(); i++) {
            ArrowCreatorButton button = buttons.get(i);
            double x = c.x - 8 + 4 * i;
            int type = hand.edt(() -> {
                hand.press(button);
                return ((ArrowCreatorEx) hand.plan().set().tool()).type();
            });
            types.add(type);

            // two points: a tap at each end, and a second tap at the last one
            Arrow two = hand.edt(() -> {
                List<Arrow> before = hand.items(Arrow.class);
                hand.tap(x, c.y - 10);
                hand.tap(x, c.y - 4);
                hand.tap(x, c.y - 4);
                return added(before);
            });
            assertEquals(type, two.type());
            assertTrue(two.begin().distance(new Vertex(x, c.y - 10)) < 0.2);
            assertTrue(two.end().distance(new Vertex(x, c.y - 4)) < 0.2);
            assertFalse(button.active());
            assertTrue(hand.plan().set().tool() instanceof Selector);

            // several points: the arrow runs through the middle one
            hand.edt(() -> {
                hand.press(button);
                return null;
            });
            Arrow several = hand.edt(() -> {
                List<Arrow> before = hand.items(Arrow.class);
                hand.tap(x, c.y);
                hand.tap(x + 2, c.y + 3);
                hand.tap(x, c.y + 6);
                hand.tap(x, c.y + 6);
                return added(before);
            });
            assertEquals(type, several.type());
            assertTrue(distance(several.path(), new Vertex(x + 2, c.y + 3)) < 0.2);
            assertTrue(several.end().distance(new Vertex(x, c.y + 6)) < 0.2);
        }
        assertEquals(5, types.size());

        // a drag draws a straight arrow between its ends
        hand.edt(() -> {
            hand.press(buttons.get(1));
            List<Arrow> before = hand.items(Arrow.class);
            hand.drag(c.x - 6, c.y + 12, c.x + 6, c.y + 12);
            Arrow dragged = added(before);
            assertTrue(dragged.begin().distance(new Vertex(c.x - 6, c.y + 12)) < 0.2);
            assertTrue(dragged.end().distance(new Vertex(c.x + 6, c.y + 12)) < 0.2);
            return null;
        });
    }

    @Test
    public void aLongPressPicksTheTypeOfTheButtonsArrows() throws Exception {
        ArrowCreatorButton button = hand.edt(() -> {
            ArrowCreatorButton run = hand.sprites(ArrowCreatorButton.class).get(1);
            run.click(new Sprite.Vector(1, 1), Sprite.Click.LONG);
            return run;
        });
        hand.edt(() -> {
            ArrowTypeBuilder builder = hand.sprite(ArrowTypeBuilder.class);
            tapChild(builder, 8);  // the line 3
            tapChild(builder, 12); // the end knob 3
            tapChild(builder, 0);  // apply
            assertTrue(hand.sprites(ArrowTypeBuilder.class).isEmpty());
            assertTrue(button.active());
            assertEquals(0x30003, ((ArrowCreatorEx) hand.plan().set().tool()).type());
            assertEquals(0x30003, hand.board.sport.preferences().integer(ArrowCreatorButton.PREFERENCE_KEY + "0"));
            hand.tap(c.x - 5, c.y);
            hand.tap(c.x + 5, c.y);
            hand.tap(c.x + 5, c.y);
            assertEquals(0x30003, hand.items(Arrow.class).get(0).type());

            // the next plain press draws the picked type again
            hand.press(button);
            hand.drag(c.x - 5, c.y + 5, c.x + 5, c.y + 5);
            assertEquals(0x30003, hand.items(Arrow.class).get(1).type());
            return null;
        });
    }

    @Test
    public void theArrowPanelSetsTheTypeSizeAndHeightOfTheArrow() throws Exception {
        Arrow arrow = hand.edt(() -> {
            hand.press(hand.sprites(ArrowCreatorButton.class).get(1));
            hand.tap(c.x - 5, c.y);
            hand.tap(c.x + 5, c.y);
            hand.tap(c.x + 5, c.y);
            return hand.items(Arrow.class).get(0);
        });
        hand.edt(() -> {
            hand.tap(c.x, c.y);
            assertEquals(arrow, hand.plan().selector().selected());
            return null;
        });
        hand.edt(() -> {
            ArrowPanel panel = hand.sprite(ArrowPanel.class);

            // type: the panel's arrow button opens the builder
            int drawn = arrow.type();
            tapChild(panel, 4);
            ArrowTypeBuilder builder = hand.sprite(ArrowTypeBuilder.class);
            tapChild(builder, 7);  // the line 2
            tapChild(builder, 0);  // apply
            assertEquals(drawn & ~0xff | 2, arrow.type());

            // size: the plus button steps the size of the arrows up, the minus one down
            double size = hand.plan().parameter("$arrow_size");
            tapChild(panel, 1);
            assertTrue(hand.plan().parameter("$arrow_size") > size);
            assertEquals(hand.plan().parameter("$arrow_size"), hand.plan().texts().size(), 1e-9);
            tapChild(panel, 2);
            assertEquals(size, hand.plan().parameter("$arrow_size"), 1e-9);

            // height: a tap high above the end on the 3D properties raises the arrow over the players
            int flat = ((Sketch) arrow).layer;
            Arrow3DProperties height = hand.sprite(Arrow3DProperties.class);
            hand.tap(height, new Vertex(height.width() * 0.92, height.height() * 0.4));
            assertFalse(arrow.height().flat());
            assertTrue(arrow.height().end() > 2);
            assertNotEquals(flat, ((Sketch) arrow).layer);
            assertEquals(0, arrow.scene());
            return null;
        });
    }

    @Test
    public void theAutoArrowButtonJoinsThePlacesOfPlayersAndBallOfTwoPhases() throws Exception {
        hand.edt(() -> {
            PhaseJobsTest.place(hand, c.x - 4, c.y - 6);
            PhaseJobsTest.place(hand, c.x + 4, c.y + 6);
            hand.press("drawer_bp_ball");
            hand.tap(c.x - 3, c.y - 6);
            PhaseJobsTest.view(hand, "drawer_bp_add_phase");
            hand.drag(c.x - 4, c.y - 6, c.x - 4, c.y - 12);
            hand.drag(c.x - 3, c.y - 6, c.x + 3, c.y + 6);
            PhaseJobsTest.view(hand, "drawer_bp_auto_arrow");
            return null;
        });
        hand.edt(() -> {
            List<Player> players = hand.items(Player.class);
            Ball ball = hand.items(Ball.class).get(0);
            List<Arrow> arrows = hand.items(Arrow.class);
            assertEquals(2, arrows.size());
            for (Arrow arrow : arrows) {
                assertEquals(1, arrow.scene());
                assertEquals(1, arrow.getReferenceObjectParameter());
            }
            Arrow pass = arrows.get(0).getReferenceObjectId() == ball.id() ? arrows.get(0) : arrows.get(1);
            Arrow run = arrows.get(0) == pass ? arrows.get(1) : arrows.get(0);
            assertEquals(PreferencesPanel.arrow_ball, pass.type());
            assertEquals(players.get(0).id(), run.getReferenceObjectId());
            assertEquals(PreferencesPanel.arrow_run, run.type());
            assertTrue(run.begin().distance(players.get(0).getOrigin(0)) < 1);
            assertTrue(run.end().distance(players.get(0).getOrigin(1)) < 1);
            assertTrue(pass.end().distance(ball.getOrigin(1)) < 1);

            // a second press adds none twice
            PhaseJobsTest.view(hand, "drawer_bp_auto_arrow");
            assertEquals(2, hand.items(Arrow.class).size());
            return null;
        });
    }
}
