/*
 * Drives the soccer board with Hand on the event thread to check two things. First, that the ball
 * and every item of the gadget menu land on the plan under their expected sketch names, with buoys
 * in the chosen gadget colour. Second, that the rectangle, circle, big arrow and polygon tools
 * each draw one shape, and that the rectangle's panel rings it with buoys at its corners. Each
 * test opens its own board in start and closes it in close.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evlelix.coach.draw.gadgets.Attack;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.gadgets.Buoy;
import evlelix.coach.draw.gadgets.Circle;
import evlelix.coach.draw.gadgets.Polygon;
import evlelix.coach.draw.gadgets.Rectangle;
import evlelix.coach.draw.gadgets.RegionPanel;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The areas of the surface menu and buoys around them; the ball, the gadget menu and the gadget colour. */
public class GadgetJobsTest {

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
    public void theBallAndEveryGadgetArePlacedInTheGadgetColour() throws Exception {
        Vertex middle = hand.plan().field().bounds().middle();
        List<String> placed = hand.edt(() -> {
            // The gadget colour is set to red before anything is placed, so every buoy placed
            // later should carry 0xff0000; Hand.color finds the red tile by its index in
            // ColorButton.frame.
            hand.color(hand.colors("drawer_color_gadget"), ColorButton.frame, 0xff0000);
            hand.press("drawer_bp_ball");
            hand.tap(middle.x, middle.y - 40);
            List<String> names = new ArrayList<String>();
            ChoiceToolList menu = hand.list("drawer_bp_gate");
            for (int i = 0; i < menu.items.size(); i++) {
                // Item count before this gadget's tap; a larger count afterwards shows the tap
                // placed something.
                int count = hand.items().size();
                // Closes any popup left by the previous gadget, so the menu's long press and the
                // next tap reach the plan.
                hand.away();
                hand.choose(menu, menu.items.get(i).key());
                // Five gadgets per row, 12 m apart, starting at offset (-25, -30) from the middle.
                // Example: i = 7 gives column 2 and row 1, so x = middle.x - 1 and y = middle.y -
                // 18.
                double x = middle.x - 25 + 12 * (i % 5), y = middle.y - 30 + 12 * (i / 5);
                hand.tap(x, y);
                if (hand.items().size() == count) {
                    // the gadgets laid out between two points are dragged
                    hand.drag(x, y, x + 6, y + 3);
                }
                List<Sketch> items = hand.items();
                // A placed gadget records key=name of the newest sketch; a gadget that placed
                // nothing even after the drag records only its key, which breaks the expected list
                // below.
                names.add(items.size() > count ? menu.items.get(i).key() + "=" + items.get(items.size() - 1).name() : menu.items.get(i).key());
            }
            return names;
        });
        // Exactly one ball, from the tap after the ball button.
        assertEquals(1, hand.items(Ball.class).size());
        // Follows the menu's item order; the wall and doll keys map to the sketch names doll and
        // singledoll.
        assertEquals(List.of("drawer_bp_gate=gate", "drawer_buoy_0=buoy", "drawer_buoy_1=buoy", "drawer_bp_wall=doll",
                "drawer_bp_doll=singledoll", "drawer_bp_feet=foot", "drawer_bp_hurdle=hurdle", "drawer_bp_ladder=ladder",
                "drawer_bp_ring=ring", "drawer_bp_laser=lasergate", "drawer_bp_box=stepbox", "drawer_bp_kicking_pal=kickpale",
                "drawer_bp_rods=stick", "drawer_bp_ribbon=ribbon"), placed);
        // All buoys in the model, from both buoy items, must carry the red picked at the start.
        for (Buoy buoy : hand.items(Buoy.class)) {
            assertEquals(0xff0000, buoy.color());
        }
    }

    @Test
    public void rectangleCircleBigArrowAndPolygonAreDrawnAndABuoyRingPutAroundOne() throws Exception {
        Vertex middle = hand.plan().field().bounds().middle();
        double x = middle.x, y = middle.y;
        hand.edt(() -> {
            hand.choose("drawer_bp_rectangle");
            hand.drag(x - 25, y + 30, x - 10, y + 20);
            hand.choose("drawer_bp_circle");
            hand.drag(x + 10, y + 25, x + 16, y + 25);
            hand.choose("drawer_bp_bigarrow");
            hand.drag(x - 20, y, x - 5, y + 10);
            hand.choose("drawer_bp_polygon");
            // Hand.tap waits 450 ms after the last tap, so none of these corners counts as a
            // double click; the double tap at the fourth corner sends two press-release pairs with
            // no wait.
            hand.tap(x + 5, y - 5);
            hand.tap(x + 20, y - 5);
            hand.tap(x + 20, y - 20);
            hand.doubleTap(x + 5, y - 20);
            return null;
        });
        assertEquals(1, hand.items(Rectangle.class).size());
        assertEquals(1, hand.items(Circle.class).size());
        assertEquals(1, hand.items(Attack.class).size());
        assertEquals(1, hand.items(Polygon.class).size());

        // a tap on the rectangle opens its panel; its buoy knob rings it with buoys
        int buoys = hand.edt(() -> {
            // Closes the popup left by the polygon first.
            hand.away();
            // x - 17, y + 30 lies on the rectangle's edge, which spans x - 25 to x - 10 at y + 30.
            hand.tap(x - 17, y + 30);
            RegionPanel panel = hand.sprite(RegionPanel.class);
            // Third column, second row, counted zero-based over the sorted distinct x and y
            // positions of the sprites the panel owns.
            hand.press(hand.knob(panel, 2, 1));
            return hand.items(Buoy.class).size();
        });
        assertEquals(4, buoys);
        Vertex[] corners = hand.items(Rectangle.class).get(0).vertices();
        for (int i = 0; i < corners.length; i++) {
            // Buoy i must sit on corner i within 1e-9, so the model holds the buoys in the
            // rectangle's vertex order.
            assertEquals(0, hand.items(Buoy.class).get(i).origin(0).distance(corners[i]), 1e-9);
        }
    }
}
