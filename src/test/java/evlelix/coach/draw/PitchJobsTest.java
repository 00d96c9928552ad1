/*
 * Walks the pitch menus of the soccer board and checks the plan's field and items after each step.
 * It picks each field template by tapping its tile, taps through the variant knobs, drags the size
 * slider and picks a zone. It then toggles the grid and draws a ruler, a text, three signs and an
 * offside line. Taps reach choosers and sliders at pixel positions computed from Sprite.inch, so
 * tile and knob sizes decide where they land.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.draw.field.DimensionButton;
import evlelix.coach.draw.field.DimensionSlider;
import evlelix.coach.draw.field.FieldChooser;
import evlelix.coach.draw.field.FieldVariantChooser;
import evlelix.coach.draw.field.Template;
import evlelix.coach.draw.field.TemplateFactory;
import evlelix.coach.draw.gadgets.Offside;
import evlelix.coach.draw.gadgets.Ruler;
import evlelix.coach.draw.gadgets.Sign;
import evlelix.coach.draw.gadgets.Text;
import evlelix.coach.draw.gadgets.TextPanel;
import evlelix.core.draw.Element;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The pitch, and the marks drawn on it (grid, ruler, text, signs, offside line). */
public class PitchJobsTest {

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
    public void eachTemplateItsVariantsSizeAndZonesChangeThePitch() throws Exception {
        List<TemplateFactory> factories = TemplateFactory.factories(hand.board.sport.id());
        int tile = Sprite.inch(1.4);
        // Runs backwards so the last pick is factory 0, the template the later steps work on.
        for (int i = factories.size() - 1; i >= 0; i--) {
            int index = i;
            Template template = hand.edt(() -> {
                hand.press("drawer_bp_filed");
                FieldChooser chooser = hand.sprite(FieldChooser.class);
                // Tiles sit three to a row behind an 8 px margin, and the tap hits a tile's
                // centre. Example: index 4 is column 1, row 1, so both x and y are tile + 8 + tile
                // / 2.
                hand.tap(chooser, new Vertex(index % 3 * tile + 8 + tile / 2, index / 3 * tile + 8 + tile / 2));
                return hand.plan().field().template();
            });
            assertEquals(factories.get(i).name(), template.name());
        }

        // the variants along the foot of the chooser
        Set<Integer> variants = hand.edt(() -> {
            Set<Integer> seen = new HashSet<Integer>();
            FieldChooser chooser = hand.sprite(FieldChooser.class);
            int knob = Sprite.inch(0.18);
            // Taps one knob width at a time along the bottom of the chooser, one knob above its
            // lower margin, and records the variant after each tap; the set keeps the distinct
            // ones.
            for (int x = 8 + knob / 2; x < chooser.width() - 8; x += knob) {
                hand.tap(chooser, new Vertex(x, chooser.height() - 8 - knob));
                seen.add(hand.plan().field().variant());
            }
            return seen;
        });
        assertTrue(variants.size() > 1, variants.toString());

        // the size, dragged on the DimensionSlider the size button opens
        double[] size = hand.edt(() -> {
            // Closes the chooser still open from the taps above.
            hand.board.window.close(hand.sprite(FieldChooser.class));
            Template template = hand.plan().field().template();
            // Read before the drag; the same template is read again after it.
            double width = template.width().value();
            double length = template.length().value();
            DimensionButton button = hand.sprite(DimensionButton.class);
            button.click(new Sprite.Vector(1, 1), Sprite.Click.SINGLE);
            DimensionSlider slider = hand.sprite(DimensionSlider.class);
            // Drags from the slider's centre to its quarter point; both width and length must
            // change.
            hand.drag(slider, new Vertex(slider.width() / 2, slider.height() / 2), new Vertex(slider.width() / 4, slider.height() / 4));
            hand.tap(slider, new Vertex(1, 1));
            return new double[] {width, length, template.width().value(), template.length().value()};
        });
        assertNotEquals(size[0], size[2]);
        assertNotEquals(size[1], size[3]);

        // the zones
        int before = hand.plan().field().variant();
        int after = hand.edt(() -> {
            hand.press("drawer_bp_zone");
            FieldVariantChooser chooser = hand.sprite(FieldVariantChooser.class);
            // Taps the second column, first row of the zone chooser, on a unit of two inches.
            int unit = Sprite.inch(2.0);
            hand.tap(chooser, new Vertex(unit + unit / 2, unit / 2 + 8));
            return hand.plan().field().variant();
        });
        assertNotEquals(before, after);
        // Picking a zone closes the chooser.
        assertFalse(hand.sprites(FieldVariantChooser.class).size() > 0);
    }

    @Test
    public void gridRulerTextSignsAndOffsideLineAreDrawn() throws Exception {
        Vertex middle = hand.plan().field().bounds().middle();
        double x = middle.x, y = middle.y;
        boolean grid = hand.edt(() -> {
            // The grid button toggles: the first press turns the grid on, the second off.
            hand.press("drawer_bp_grid");
            return hand.plan().field().grid();
        });
        assertTrue(grid);
        assertFalse(hand.edt(() -> {
            hand.press("drawer_bp_grid");
            return hand.plan().field().grid();
        }));

        // a ruler measured between two points 20 m apart
        hand.edt(() -> {
            hand.press("drawer_bp_measure");
            // A 20 m horizontal drag at y + 20.
            hand.drag(x - 10, y + 20, x + 10, y + 20);
            return null;
        });
        List<Ruler> rulers = hand.items(Ruler.class);
        assertEquals(1, rulers.size());
        List<Vertex> ends = new ArrayList<Vertex>();
        for (Element element : rulers.get(0).elements()) {
            if (element instanceof Element.Vertex) {
                ends.add(((Element.Vertex) element).vertex());
            }
        }
        // The ruler's first two vertex elements are its ends, which must lie 20 m apart within
        // 0.5.
        assertEquals(20, ends.get(0).distance(ends.get(1)), 0.5);

        // a text typed onto the board
        Text text = hand.edt(() -> {
            hand.press("drawer_bp_text");
            hand.tap(x, y - 20);
            // The Notes inside the text panel opened by the tap take the typed characters one at a
            // time.
            Notes notes = hand.sprite(hand.sprite(TextPanel.class), Notes.class);
            for (char c : "Press!".toCharArray()) {
                notes.insert(Character.toString(c));
            }
            return hand.items(Text.class).get(0);
        });
        assertEquals("Press!", text.title());

        // the three signs of the sign menu, and the offside line
        hand.edt(() -> {
            // Closes the text panel before the signs are placed.
            hand.away();
            String[] keys = {"drawer_bp_exclamation", "drawer_bp_yes", "drawer_bp_no"};
            for (int i = 0; i < keys.length; i++) {
                hand.choose(keys[i]);
                // Signs 15 m apart at y + 40: x - 15, x and x + 15.
                hand.tap(x - 15 + 15 * i, y + 40);
            }
            hand.press("drawer_bp_offside");
            hand.tap(x, y + 10);
            return null;
        });
        List<Sign> signs = hand.items(Sign.class);
        // Signs come back in placement order, each with the menu key that made it as its type.
        assertEquals(List.of("drawer_bp_exclamation", "drawer_bp_yes", "drawer_bp_no"), List.of(signs.get(0).type(), signs.get(1).type(), signs.get(2).type()));
        assertEquals(1, hand.items(Offside.class).size());
    }
}
