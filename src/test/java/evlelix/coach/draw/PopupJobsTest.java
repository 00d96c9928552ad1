/*
 * Places a player, a ball, a gate and a text on a soccer field, then selects each one again by
 * tapping its spot. For each object it works the buttons of the popup panel that opens and checks
 * what those buttons change. The placement coordinates are reused as tap points, so each object
 * has to stay where it was put. Before each new selection the test calls hand.away(). Knobs are
 * addressed by position with hand.knob(panel, column, row), and the assertions show which position
 * does what.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.draw.field.Gate;
import evlelix.coach.draw.field.GatePanel;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.gadgets.BallPanel;
import evlelix.coach.draw.gadgets.Text;
import evlelix.coach.draw.gadgets.TextPanel;
import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.PlayerPanel;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Notes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A selected object's popup panel and its buttons, for a player, a ball, a gate and a text. */
public class PopupJobsTest {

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
    public void thePopupPanelsOfAPlayerABallAGateAndATextAct() throws Exception {
        Vertex middle = hand.plan().field().bounds().middle();
        double x = middle.x, y = middle.y;
        hand.edt(() -> {
            // The player list is picked by its own key "soccer-D", and the next tap places a
            // player from it.
            hand.choose(hand.list("soccer-D"), "soccer-D");
            hand.tap(x - 10, y + 10);
            hand.press("drawer_bp_ball");
            hand.tap(x + 10, y + 10);
            hand.choose("drawer_bp_gate");
            hand.tap(x, y - 20);
            hand.press("drawer_bp_text");
            hand.tap(x + 10, y - 30);
            // The last placement is ended before the per-object steps begin, so the later taps
            // select objects instead of placing new ones.
            hand.away();
            return null;
        });

        // the player: zoom, height, mirror, colours of its panel, then delete
        Player player = hand.items(Player.class).get(0);
        // The size and flip state are read before the panel is used, so the changes can be
        // compared afterwards.
        double size = hand.plan().parameter("player_size");
        boolean flip = player.flip();
        hand.edt(() -> {
            hand.tap(x - 10, y + 10);
            PlayerPanel panel = hand.sprite(PlayerPanel.class);
            hand.press("drawer_player_zoom_in");
            hand.press("drawer_player_zoom_in");
            hand.press("drawer_player_mirror");
            hand.press("drawer_player_height");
            // Row 11 of the height button's choice gives the height of 2000 checked below.
            hand.row(((LengthButton2) hand.button("drawer_player_height")).choice, 11);
            return panel;
        });
        // The two zoom-in presses raise the plan-wide parameter "player_size", not a field of the
        // player.
        assertTrue(hand.plan().parameter("player_size") > size);
        assertEquals(!flip, player.flip());
        assertEquals(2000, player.height());
        hand.edt(() -> {
            // Delete acts on the player that the tap at the start of the previous block selected.
            hand.press("drawer_bp_delete");
            return null;
        });
        assertEquals(0, hand.items(Player.class).size());

        // the ball: a bigger size, then delete
        double ball = hand.plan().parameter(Ball.BALLSIZE);
        hand.edt(() -> {
            hand.away();
            hand.tap(x + 10, y + 10);
            BallPanel panel = hand.sprite(BallPanel.class);
            // Knob (1, 0) of the ball panel enlarges the ball, and knob (0, 0) deletes it.
            hand.press(hand.knob(panel, 1, 0));
            return null;
        });
        assertTrue(hand.plan().parameter(Ball.BALLSIZE) > ball);
        hand.edt(() -> {
            hand.press(hand.knob(hand.sprite(BallPanel.class), 0, 0));
            return null;
        });
        assertEquals(0, hand.items(Ball.class).size());

        // the gate: its colour
        Gate gate = hand.items(Gate.class).get(0);
        hand.edt(() -> {
            hand.away();
            hand.tap(x, y - 20);
            GatePanel panel = hand.sprite(GatePanel.class);
            hand.color((ColorButton) hand.knob(panel, 1, 0), ColorButton.frame, 0x2020ff);
            return null;
        });
        assertEquals(0x2020ff, gate.color());

        // the text: typed, coloured, then deleted
        Text text = hand.items(Text.class).get(0);
        hand.edt(() -> {
            hand.away();
            hand.tap(x + 10, y - 30);
            TextPanel panel = hand.sprite(TextPanel.class);
            // Text typed into the panel's Notes becomes the text's title.
            hand.sprite(panel, Notes.class).insert("Wall");
            // Knob (3, 0) of the text panel sets the colour, and knob (0, 0) then deletes the
            // text.
            hand.color((ColorButton) hand.knob(panel, 3, 0), ColorButton.frame, 0xff0000);
            return null;
        });
        assertEquals("Wall", text.title());
        assertEquals(0xff0000, text.color());
        hand.edt(() -> {
            hand.press(hand.knob(hand.sprite(TextPanel.class), 0, 0));
            return null;
        });
        assertEquals(0, hand.items(Text.class).size());
    }
}
