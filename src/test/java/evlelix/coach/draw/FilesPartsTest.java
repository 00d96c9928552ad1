/*
 * Drives the part strip above the view and its caption panel on a soccer board, with each step run
 * on the event thread through board.edt. The first test adds, switches, drags, renames, moves,
 * clones and deletes parts, and checks the plan's part count, open part, scene count and part
 * names after each step. The second test saves one part as a drawing of its own and as a Talentix
 * JSON file, answering each file dialog with FilesKit.answer before the button is pressed. Both
 * tests build the two-phase drawing of FilesKit first and close the board in a finally block.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Board;
import evlelix.core.util.JSON;
import evlelix.core.widget.Button;
import evlelix.core.widget.Container;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parts of a drawing in the strip above the view and its caption panel. */
class FilesPartsTest {

    @TempDir
    File folder;

    /**
     * Reads the part names in the plan's order, so a reordering can be compared with a snapshot
     * taken earlier.
     */
    private static List<String> names(Plan plan) {
        List<String> names = new ArrayList<String>();
        for (int index = 0; index < plan.parts(); index++) {
            names.add(plan.part(index).name);
        }
        return names;
    }

    /**
     * The centre of a part's tab in strip pixels: halfway between its left and right edges, in the
     * middle of its row, where each row is strip.size high. For example, left 0, right 100, row 1
     * and size 30 give (50, 45).
     */
    private static Sprite.Vector tab(MultiDrawPanel strip, int index) {
        PlanPart part = strip.plan().part(index);
        return new Sprite.Vector((part.left + part.right) / 2, part.row * strip.size + strip.size / 2);
    }

    @Test
    void partsAreAddedSwitchedReorderedRenamedClonedMovedAndDeleted() throws Exception {
        Board board = Board.start("soccer");
        try {
            Plan plan = board.plan();
            MultiDrawPanel strip = board.drawer.host2d.multi;
            MultiDrawCaptionPanel caption = strip.captionPopup;
            FilesKit.drawing(board);
            // The strip's second child is pressed twice, and the asserts below expect three parts
            // with the third one open.
            board.edt(() -> {
                @SuppressWarnings("unchecked")
                List<Sprite> buttons = (List<Sprite>) FilesKit.field(strip, Container.class, "child");
                ((Button) buttons.get(1)).action();
                ((Button) buttons.get(1)).action();
                return null;
            });
            assertEquals(3, plan.parts());
            assertEquals(2, plan.part());
            // This snapshot holds the names before any reordering, and the later expectations are
            // written in terms of it.
            List<String> names = names(plan);

            // Opening part 0 shows that it still holds the two phases the drawing made.
            board.edt(() -> strip.click(tab(strip, 0), Sprite.Click.SINGLE));
            assertEquals(0, plan.part());
            assertEquals(2, plan.scenes());

            // Dropping the first tab on the third tab moves that part to the end, and the part
            // stays open at its new index 2.
            board.edt(() -> {
                strip.grab(tab(strip, 0));
                strip.drag(new Sprite.Vector(tab(strip, 2).x - tab(strip, 0).x, 0));
                strip.drop(tab(strip, 2));
                return null;
            });
            assertEquals(List.of(names.get(1), names.get(2), names.get(0)), names(plan));
            assertEquals(2, plan.part());
            assertEquals(2, plan.scenes());

            // The double click opens the caption panel for the moved part. Calling the notes
            // observer directly stands for typing the new name, and the up button then moves the
            // part one place forward.
            board.edt(() -> {
                strip.click(tab(strip, 2), Sprite.Click.DOUBLE);
                ((Notes.Observer) FilesKit.field(caption.notes, Notes.class, "observer")).changed("Warm up");
                FilesKit.button(caption, "drawer_mdp_up").action();
                return null;
            });
            assertEquals(List.of(names.get(1), "Warm up", names.get(2)), names(plan));
            assertEquals(1, plan.part());

            // The down button moves the renamed part back to the end.
            FilesKit.press(board, caption, "drawer_mdp_down");
            assertEquals(List.of(names.get(1), names.get(2), "Warm up"), names(plan));

            FilesKit.press(board, caption, "drawer_mdp_clone");
            assertEquals(4, plan.parts());
            assertEquals(3, plan.part());
            assertEquals(2, plan.scenes());
            // The left argument is evaluated first, with the clone at index 3 open. The right one
            // then jumps to the original at index 2, so the counts compare the clone's saved items
            // with those of its source.
            assertEquals(FilesKit.items(plan).size(), board.edt(() -> {
                plan.jumpPart(2);
                return FilesKit.items(plan).size();
            }));

            // Deletes the open clone, then confirms with answer_ok on every visible ConfirmPanel
            // among the window's children. A copy of the child list is iterated, so the loop does
            // not rely on that list staying unchanged while a panel is answered.
            board.edt(() -> {
                caption.open(plan.part(plan.part()), true);
                FilesKit.button(caption, "drawer_mdp_delete").action();
                for (Sprite sprite : new ArrayList<Sprite>((List<Sprite>) FilesKit.field(board.window, Container.class, "child"))) {
                    if (sprite instanceof ConfirmPanel && sprite.visible()) {
                        FilesKit.button(sprite, "answer_ok").action();
                    }
                }
                return null;
            });
            assertEquals(List.of(names.get(1), names.get(2), plan.part(2).name), names(plan));
        } finally {
            board.close();
        }
    }

    @Test
    void partSavesAsItsOwnDrawingAndAsTalentixJson() throws Exception {
        Board board = Board.start("soccer");
        try {
            Plan plan = board.plan();
            MultiDrawCaptionPanel caption = board.drawer.host2d.multi.captionPopup;
            FilesKit.drawing(board);
            FilesKit.photo(board, "run \"with\" the ball \u2780");
            // A second part is added, so the single-part save below has something to leave out.
            // Part 0 is then renamed with quotation marks to check that they survive both formats.
            board.edt(() -> plan.addPart(-1));
            board.edt(() -> {
                plan.jumpPart(0);
                caption.open(plan.part(0), true);
                ((Notes.Observer) FilesKit.field(caption.notes, Notes.class, "observer")).changed("Warm \"up\"");
                return null;
            });

            File drawing = new File(folder, "one.mssd");
            FilesKit.answer(drawing);
            FilesKit.press(board, caption, "drawer_mdp_save_single_draw");
            MSSDFormat format = new MSSDFormat(board.drawer.cloud.author());
            // A load result of 0 and a single part named like part 0 show that only the open part
            // was written, and the plan stays marked as modified afterwards.
            assertEquals(0, format.load(new FileInputStream(drawing)));
            assertEquals(1, format.parts());
            assertEquals(plan.part(0).name, format.name(0));
            assertTrue(plan.modified());

            // The dialog is given a name without an extension, and the file is read back as
            // talentix.json.
            File json = new File(folder, "talentix");
            FilesKit.answer(json);
            FilesKit.press(board, caption, "drawer_mdp_save_talentx");
            JSON talentix = new JSON(new String(Files.readAllBytes(new File(folder, "talentix.json").toPath()), StandardCharsets.UTF_8));
            assertTrue(talentix.valid());
            assertEquals("1.2", talentix.root().string("verzio"));
            JSON.Node exercise = talentix.root().element("tartalom").element("feladat");
            assertEquals("Warm \"up\"", exercise.string("nev"));
            JSON.Node phases = exercise.element("fazisok");
            assertEquals(2, phases.elements());
            // both photos are of the second phase: only the first is named
            assertEquals("2. fázis", phases.element(0).string("nev"));
            assertEquals("", phases.element(1).string("nev"));
            assertEquals("run \"with\" the ball (1)", phases.element(1).element("leirasok").element(0).string("szoveg"));
            JSON.Node image = phases.element(0).element("kep");
            assertEquals("image/png", image.string("mime"));
            // The length check only requires more than a trivial amount of image data.
            assertTrue(image.string("base64").length() > 100);
        } finally {
            board.close();
        }
    }
}
