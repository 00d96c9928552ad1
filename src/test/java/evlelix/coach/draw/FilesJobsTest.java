/*
 * Runs whole-file jobs on a board: a new drawing, save and reopen in three editions, a template,
 * damaged and foreign files, a merge of chosen parts, a save of every kind of item, and a save
 * that cannot write. It also calls MSSDFormat.load on byte streams built by hand. Each board test
 * starts its own Board and closes it in finally. Reopening means drawer.erase followed by
 * basic.open. FilesKit.parts or FilesKit.items snapshots taken inside board.edt are compared
 * before and after. The file and plan helpers build the chunk format: a leading marker int, a
 * version int, the chunks, and a closing marker int. A plan chunk is a tag int, a length, the
 * CRC32 of the deflated text, and the deflated bytes.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Board;
import evlelix.coach.draw.arrow.ArrowCreatorEx;
import evlelix.coach.draw.field.GateCreator;
import evlelix.coach.draw.gadgets.*;
import evlelix.coach.draw.player.HandballBlockingCreator;
import evlelix.coach.draw.player.HandballOcclusionCreator;
import evlelix.coach.draw.player.PlayerCreator;
import evlelix.coach.draw.player.ShapeFactory;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Group;
import evlelix.core.widget.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** New drawing, open, merge and save, and the rules of the file format they rest on. */
class FilesJobsTest {

    @TempDir
    File folder;

    @Test
    void newDrawingForgetsEverything() throws Exception {
        Board board = Board.start("soccer");
        try {
            FilesKit.drawing(board);
            FilesKit.save(board, new File(folder, "old.mssd"));
            // The move after the save leaves the drawing changed, so New asks before erasing, and
            // the eraser panel answers it.
            FilesKit.move(board, 40, 60, 45, 65);
            board.edt(() -> {
                ((ToolButton) FilesKit.button(board.drawer, "drawer_bp_new_draw")).action(Sprite.Click.SINGLE);
                // The eraser panel is private to BasicPanel and is reached by reflection.
                FilesKit.button((Sprite) FilesKit.field(board.drawer.basic, BasicPanel.class, "eraser"), "answer_yes").action();
                return null;
            });
            // After New, one model item, one scene and one part remain, with no photos and an
            // empty name and title.
            assertEquals(1, board.plan().set().model().items().size());
            assertEquals(1, board.plan().scenes());
            assertEquals(1, board.plan().parts());
            assertTrue(board.drawer.photos.empty());
            assertEquals("", board.drawer.name());
            assertEquals("", board.title);
        } finally {
            board.close();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"soccer", "handball", "korfball"})
    void savedDrawingOpensWithItsPartsItemsAndPhotos(String edition) throws Exception {
        Board board = Board.start(edition);
        try {
            FilesKit.drawing(board);
            // Adds a second part before the text item is placed.
            board.edt(() -> board.plan().addPart(-1));
            FilesKit.place(board, new TextCreator(board.plan(), new Group(false)), 30, 30);
            List<String> parts = board.edt(() -> FilesKit.parts(board.plan()));
            File file = new File(folder, "drawing");
            FilesKit.save(board, file);
            // The extension depends on the edition, so saving to "drawing" writes "drawing" plus
            // that extension. The board title becomes the full path, and the name becomes the bare
            // base.
            String extension = board.sport.string("drawing_extension");
            File saved = new File(folder, "drawing" + extension);
            assertTrue(saved.length() > 0);
            assertEquals(saved.getPath(), board.title);
            assertEquals("drawing", board.drawer.name());

            board.edt(() -> {
                board.drawer.erase();
                board.drawer.basic.open(saved.getPath(), false, false);
                return null;
            });
            assertEquals(parts, board.edt(() -> FilesKit.parts(board.plan())));
            assertEquals(2, board.plan().scenes());
            List<PhotoItem> photos = board.drawer.photos.items(null, board.plan());
            assertEquals(1, photos.size());
            assertEquals("a photo", photos.get(0).photo.description.part(0));
            // the photo of the drawing is drawn again from the plan by the photo manager's thread
            for (int wait = 0; wait < 100 && photos.get(0).photo.bitmap() == null; wait++) {
                Thread.sleep(100);
            }
            assertTrue(photos.get(0).photo.bitmap().width() > 0);
        } finally {
            board.close();
        }
    }

    @Test
    void templateSavesAndOpens() throws Exception {
        Board board = Board.start("soccer");
        try {
            FilesKit.drawing(board);
            List<String> parts = board.edt(() -> FilesKit.parts(board.plan()));
            File template = new File(folder, "start.msst");
            FilesKit.save(board, template);
            assertTrue(template.length() > 0);
            board.edt(() -> {
                board.drawer.erase();
                board.drawer.basic.open(template.getPath(), false, false);
                return null;
            });
            assertEquals(parts, board.edt(() -> FilesKit.parts(board.plan())));
            // A template opens without a drawing name.
            assertEquals("", board.drawer.name());
        } finally {
            board.close();
        }
    }

    @Test
    void damagedOrForeignFileShowsTheErrorAndKeepsTheDrawing() throws Exception {
        Board board = Board.start("soccer");
        try {
            FilesKit.drawing(board);
            File good = new File(folder, "good.mssd");
            FilesKit.save(board, good);
            byte[] bytes = Files.readAllBytes(good.toPath());
            // XOR with 0x55 flips several bits of the middle byte, spoiling the file without
            // changing its length.
            bytes[bytes.length / 2] ^= 0x55;
            File damaged = new File(folder, "damaged.mssd");
            Files.write(damaged.toPath(), bytes);
            File foreign = new File(folder, "foreign.mssd");
            Files.write(foreign.toPath(), "<html>not a drawing</html>".getBytes());
            // The move makes the drawing changed, so each Open first asks whether to go on.
            FilesKit.move(board, 40, 60, 45, 65);
            List<String> parts = board.edt(() -> FilesKit.parts(board.plan()));
            // The opener panel is private to BasicPanel and is reached by reflection.
            Sprite opener = (Sprite) FilesKit.field(board.drawer.basic, BasicPanel.class, "opener");
            MessagePanel messenger = board.drawer.messenger;

            for (File file : new File[] {damaged, foreign}) {
                // the drawing has changes: Open asks first, and the message outlives the question
                FilesKit.answer(file);
                board.edt(() -> {
                    FilesKit.button(board.drawer, "drawer_bp_open").action();
                    FilesKit.button(opener, "answer_yes").action();
                    return null;
                });
                assertTrue(messenger.visible());
                // The damaged file and the foreign file both give the same format error, and the
                // parts stay as they were.
                assertEquals(evlelix.core.widget.Environment.caption("error_load_format").value(), messenger.message);
                assertEquals(parts, board.edt(() -> FilesKit.parts(board.plan())));
                Button ok = FilesKit.button(messenger, "answer_ok");
                // The OK button must lie inside the message panel's height.
                assertTrue(ok.y() + ok.height() <= messenger.height());
                board.edt(() -> {
                    ok.action();
                    return null;
                });
                assertFalse(messenger.visible());
            }
        } finally {
            board.close();
        }
    }

    @Test
    void mergeBringsTheChosenPartsBesideTheOpenOnes() throws Exception {
        Board board = Board.start("soccer");
        try {
            FilesKit.drawing(board);
            board.edt(() -> board.plan().addPart(-1));
            board.edt(() -> board.plan().addPart(-1));
            // The saved drawing has three parts, the drawing's own and the two added.
            List<String> saved = board.edt(() -> FilesKit.parts(board.plan()));
            File file = new File(folder, "three.mssd");
            FilesKit.save(board, file);
            board.edt(() -> {
                board.drawer.erase();
                return null;
            });
            FilesKit.drawing(board);
            List<String> open = board.edt(() -> FilesKit.parts(board.plan()));

            FilesKit.answer(file);
            board.edt(() -> {
                FilesKit.button(board.drawer, "drawer_bp_merge").action();
                return null;
            });
            // The merge selector is a private field of Plan and is read by reflection. It lists
            // one row per saved part.
            MSSDPartSelector selector = (MSSDPartSelector) FilesKit.field(board.plan(), Plan.class, "partSelector");
            assertTrue(selector.visible());
            assertEquals(3, selector.model.rows());
            board.edt(() -> {
                selector.model.click(0, Sprite.Click.SINGLE, false);
                selector.model.click(2, Sprite.Click.SINGLE, false);
                FilesKit.button(selector, "answer_ok").action();
                return null;
            });
            List<String> merged = board.edt(() -> FilesKit.parts(board.plan()));
            // Rows 0 and 2 are chosen, so the merged list is the open part followed by saved parts
            // 0 and 2, and the merge marks the plan modified.
            assertEquals(List.of(open.get(0), saved.get(0), saved.get(2)), merged);
            assertTrue(board.plan().modified());
        } finally {
            board.close();
        }
    }

    @Test
    void everyKindOfItemSavesAndLoads() throws Exception {
        Board board = Board.start("handball");
        try {
            Plan plan = board.plan();
            Group group = new Group(false);
            List<Tool> tools = new ArrayList<Tool>();
            // One player tool for each shape factory of the edition, then a ball, five arrow types
            // numbered 0 to 4, and each buoy type.
            for (ShapeFactory factory : ShapeFactory.factories(board.sport.id())) {
                tools.add(new PlayerCreator(plan, group, factory));
            }
            tools.add(new BallCreator(plan, group));
            for (int type = 0; type < 5; type++) {
                tools.add(new ArrowCreatorEx(plan, group, type));
            }
            for (int index = 0; index < BuoyType.count(); index++) {
                tools.add(new BuoyCreator(plan, group, index));
            }
            tools.addAll(List.of(new TextCreator(plan, group), new RectangleCreator(plan, group), new CircleCreator(plan, group),
                new AttackCreator(plan, group), new PolygonCreator(plan, group), new RulerCreator(plan, group),
                new SignCreator(plan, group, "yes"), new OffsideCreator(plan, group), new GateCreator(plan, group),
                new HandballBlockingCreator(plan, group), new HandballOcclusionCreator(plan, group), new DollCreator(plan, group),
                new SingleDollCreator(plan, group), new FootCreator(plan, group), new HurdleCreator(plan, group),
                new LadderCreator(plan, group), new RingCreator(plan, group), new LaserGateCreator(plan, group),
                new StepBoxCreator(plan, group), new KickPaleCreator(plan, group), new StickCreator(plan, group),
                new RibbonCreator(plan, group), new GymMatCreator(plan, group), new GymBenchCreator(plan, group),
                new MedicineBallCreator(plan, group), new BosuCreator(plan, group), new PicketCreator(plan, group)));
            Set<String> kinds = new HashSet<String>();
            int index = 0;
            for (Tool tool : tools) {
                // Places the tools on a grid four wide, 8 apart in x and 6 in y, so index 5 lands
                // at (11, 9).
                Sketch sketch = FilesKit.place(board, tool, 3 + 8 * (index % 4), 3 + 6 * (index / 4));
                // A tool may place nothing and return null. Distinct item names are counted, and
                // at least 24 are required.
                if (sketch != null) {
                    kinds.add(sketch.name());
                }
                index++;
            }
            assertTrue(kinds.size() >= 24, kinds.toString());
            // A snapshot of the items before the save, compared with the one taken after
            // reopening.
            Map<Integer, String> items = board.edt(() -> FilesKit.items(plan));
            File file = new File(folder, "kinds.mhsd");
            FilesKit.save(board, file);
            board.edt(() -> {
                board.drawer.erase();
                board.drawer.basic.open(file.getPath(), false, false);
                return null;
            });
            assertEquals(items, board.edt(() -> FilesKit.items(plan)));
        } finally {
            board.close();
        }
    }

    /** A file in the chunk format with the given version and chunks; a plan chunk holds the deflated text. */
    private static byte[] file(int version, byte[]... chunks) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Writes the leading marker, the version, each chunk in the order given, and then the
        // closing marker. With no chunks the result is just the frame.
        out.writeInt(0x6d7373ba);
        out.writeInt(version);
        for (byte[] chunk : chunks) {
            out.write(chunk);
        }
        out.writeInt(0x656e64b7);
        return bytes.toByteArray();
    }

    private static byte[] plan(String text, boolean damage) throws Exception {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        // Deflates the UTF-8 text. Closing the filter finishes the stream so the content is
        // complete.
        java.util.zip.DeflaterOutputStream filter = new java.util.zip.DeflaterOutputStream(deflated);
        filter.write(text.getBytes("UTF-8"));
        filter.close();
        byte[] content = deflated.toByteArray();
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(content);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x706c616e);
        out.writeInt(content.length);
        // The cast keeps the low 32 bits of the CRC, and damage adds one so the checksum no longer
        // matches.
        out.writeInt((int) crc.getValue() + (damage ? 1 : 0));
        out.write(content);
        return bytes.toByteArray();
    }

    @Test
    void formatLoadErrors() throws Exception {
        MSSDAuthor author = new MSSDAuthor("coach", 1L, 1);
        // A stream framed with version 0x30000 and a sound plan chunk loads.
        assertEquals(MSSDFormat.ERROR_OK, new MSSDFormat(author).load(new ByteArrayInputStream(file(0x30000, plan("model {\n}\n", false)))));
        // Three bytes are too few even for the first int, which gives the access error.
        assertEquals(MSSDFormat.ERROR_ACCESS, new MSSDFormat(author).load(new ByteArrayInputStream(new byte[3])));
        assertEquals(MSSDFormat.ERROR_UNKNOWN_FORMAT, new MSSDFormat(author).load(new ByteArrayInputStream("GIF89a and more".getBytes())));
        // The same content framed with version 0x40000 is refused as an unknown format.
        assertEquals(MSSDFormat.ERROR_UNKNOWN_FORMAT, new MSSDFormat(author).load(new ByteArrayInputStream(file(0x40000, plan("model {\n}\n", false)))));
        assertEquals(MSSDFormat.ERROR_CRASHED, new MSSDFormat(author).load(new ByteArrayInputStream(file(0x30000, plan("model {\n}\n", true)))));
        // A frame without any chunk counts as crashed.
        assertEquals(MSSDFormat.ERROR_CRASHED, new MSSDFormat(author).load(new ByteArrayInputStream(file(0x30000))));
        byte[] whole = file(0x30000, plan("model {\n}\n", false));
        // Cutting 6 bytes removes the 4-byte closing marker and the last 2 bytes of the plan
        // content.
        assertEquals(MSSDFormat.ERROR_CRASHED, new MSSDFormat(author).load(new ByteArrayInputStream(java.util.Arrays.copyOf(whole, whole.length - 6))));
        // A crashed load maps to the caption key error_load_format.
        assertEquals("error_load_format", MSSDFormat.errors(MSSDFormat.ERROR_CRASHED));
    }

    @Test
    void aPartWithoutAuthorKeepsTheEditorAndTheNextPartItsOwnAuthor() throws Exception {
        // Part A has no author fields, and part B has an id, name and version.
        String descriptor = "part {\n\tname = \"A\"\n}\npart {\n\tname = \"B\"\n\tauthor_id = \"5\"\n"
            + "\tauthor_name = \"Bea\"\n\tauthor_version = \"1\"\n}\n";
        MSSDFormat format = new MSSDFormat(new MSSDAuthor("coach"));
        // The descriptor and an empty model are each written as a plan chunk.
        assertEquals(MSSDFormat.ERROR_OK, format.load(new ByteArrayInputStream(file(0x30000, plan(descriptor, false), plan("model {\n}\n", false)))));
        // The part without an author takes the editor's author, and the next part keeps its own.
        assertEquals("coach", format.loadedparts.get(0).author.name);
        assertEquals("Bea", format.loadedparts.get(1).author.name);
    }

    @Test
    void aSaveThatCannotWriteTellsTheUser() throws Exception {
        Board board = Board.start("soccer");
        try {
            FilesKit.drawing(board);
            File blocker = new File(folder, "blocker");
            // An empty regular file is created in the place of a directory, so no file can be
            // created beneath it, and the save fails with the general error message.
            Files.write(blocker.toPath(), new byte[0]);
            FilesKit.save(board, new File(blocker, "drawing.mssd"));
            assertTrue(board.drawer.messenger.visible());
            assertEquals(Environment.caption("error_load_general").value(), board.drawer.messenger.message);
        } finally {
            board.close();
        }
    }
}
