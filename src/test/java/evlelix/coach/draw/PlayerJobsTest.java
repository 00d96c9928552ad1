/*
 * Places players on a soccer field through the Hand helper and checks what each one carries
 * afterwards. Each test gets its own Hand from start, and close ends it. UI steps run inside
 * hand.edt, and the value an edt block returns is then checked outside it. The first test picks
 * four colours and a model once, then places one player of each shape from the player menu. The
 * second test places a player onto an existing one and checks where it lands.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.PlayerCreator;
import evlelix.coach.draw.player.PlayerModelButton;
import evlelix.coach.draw.player.ShapeFactory;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;
import evlelix.core.widget.Sprite;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Players of each shape, the model picked in PlayerModelButton, the colours; and the snap of a placed player. */
public class PlayerJobsTest {

    private Hand hand;

    @BeforeEach
    public void start() throws Exception {
        hand = Hand.start("soccer");
    }

    @AfterEach
    public void close() throws Exception {
        hand.close();
    }

    /**
     * Writes the player into a new Atom named "player" and reads back its "name" entry. The first
     * test compares this entry with the menu key that created the player.
     */
    private static String shape(Player player) {
        Atom atom = new Atom("player");
        player.save(atom);
        return atom.string("name");
    }

    /** The player menu of the player group. */
    private ChoiceToolList players() throws Exception {
        // Scans every ChoiceToolButton for the one whose item's tool is a PlayerCreator, and
        // returns that button's list. When no such button exists it returns null, and the callers
        // then fail with a NullPointerException at menu.items or menu.first().
        for (ChoiceToolButton button : hand.sprites(ChoiceToolButton.class)) {
            if (button.item.tool instanceof PlayerCreator) {
                return button.list;
            }
        }
        return null;
    }

    @Test
    public void playersOfEachShapeTakeTheModelAndColoursPicked() throws Exception {
        Vertex middle = hand.plan().field().bounds().middle();
        ChoiceToolList menu = players();
        List<ChoiceToolItem> shapes = menu.items;
        // The menu must hold one entry for each ShapeFactory registered for the board's sport.
        assertEquals(ShapeFactory.factories(hand.board.sport.id()).size(), shapes.size());

        // the colours of face, shirt, shorts and socks, then the model, picked before the players are placed
        String model = hand.edt(() -> {
            hand.color(hand.colors("drawer_color_3"), ColorButton.skin, ColorButton.skin[5]);
            hand.color(hand.colors("drawer_color"), ColorButton.fill, 0xff0000);
            hand.color(hand.colors("drawer_color_1"), ColorButton.fill, 0x000000);
            hand.color(hand.colors("drawer_color_2"), ColorButton.fill, 0x2020ff);
            // Clicking the model button at (1, 1) inside itself opens its chooser, and the test
            // picks tile 1 of the chooser's Choice. The name in lastModel is returned so that
            // every player can be compared with it.
            PlayerModelButton button = hand.sprite(PlayerModelButton.class);
            button.click(new Sprite.Vector(1, 1), Sprite.Click.SINGLE);
            PlayerModelButton.PlayerModelChoice choice = hand.sprite(PlayerModelButton.PlayerModelChoice.class);
            hand.tile(hand.sprite(choice, evlelix.core.widget.Choice.class), 1);
            return PlayerModelButton.lastModel;
        });
        // Picking a tile leaves no PlayerModelChoice open.
        assertEquals(0, hand.sprites(PlayerModelButton.PlayerModelChoice.class).size());

        hand.edt(() -> {
            for (int i = 0; i < shapes.size(); i++) {
                hand.choose(menu, shapes.get(i).key());
                // Taps step 8 units to the right, starting 20 units left of the middle. For
                // example, shape i = 2 is placed at middle.x - 4.
                hand.tap(middle.x - 20 + 8 * i, middle.y + 10);
            }
            return null;
        });
        List<Player> players = hand.items(Player.class);
        assertEquals(shapes.size(), players.size());
        // Player i is paired with shape i, so the players must come back from hand.items in the
        // order they were placed.
        for (int i = 0; i < shapes.size(); i++) {
            Player player = players.get(i);
            assertEquals(shapes.get(i).key(), shape(player));
            assertEquals(model, player.object());
            assertEquals(ColorButton.skin[5], player.skin());
            assertEquals(0xff0000, player.color());
            // The plan turns the shirt colour into the second and third picked colours through
            // indexes 1 and 2, matching drawer_color_1 and drawer_color_2.
            assertEquals(0x000000, hand.plan().fill(1, player.color()));
            assertEquals(0x2020ff, hand.plan().fill(2, player.color()));
        }
    }

    @Test
    public void aPlayerPlacedOnAnotherKeepsThePointTappedInsteadOfSnappingToItsCentre() throws Exception {
        Vertex middle = hand.plan().field().bounds().middle();
        Vertex[] places = hand.edt(() -> {
            ChoiceToolList menu = players();
            hand.choose(menu, menu.first().key());
            hand.tap(middle.x + 5, middle.y + 5);
            // The first player's origin is read back rather than assumed, so the second tap is
            // measured from where that player actually sits.
            Vertex first = hand.items(Player.class).get(0).origin(0);
            hand.choose(menu, menu.first().key());
            // This tap falls 0.6 right of and 0.4 below the first player's origin, which puts it
            // on that player.
            hand.tap(first.x + 0.6, first.y + 0.4);
            return new Vertex[] {first, hand.items(Player.class).get(1).origin(0)};
        });
        // The tolerance for every comparison below is view().meter(1.0), which the test names
        // pixel.
        double pixel = hand.plan().set().view().meter(1.0);
        assertEquals(middle.x + 5, places[0].x, pixel);
        assertEquals(middle.y + 5, places[0].y, pixel);
        // The second player's origin must match the tapped point within that tolerance, not the
        // first player's origin.
        assertEquals(places[0].x + 0.6, places[1].x, pixel);
        assertEquals(places[0].y + 0.4, places[1].y, pixel);
    }
}
