/*
 * Drives the drawing editor's photo manager and its print job through a running Board, doing every
 * UI step on the event thread through board.edt and re-reading the photo list with photos() after
 * each step. The first test takes one drawing through renaming, describing, reordering, saving,
 * attaching, replacing, updating and deleting photos, calling FilesKit.answer with the target file
 * before each press that saves or attaches. The second renders the photo sheet into 540 by 720
 * pages and checks the texts and image count that FilesPages recorded. The third checks word
 * wrapping against fixed-width metrics.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Board;
import evlelix.core.print.FilesPages;
import evlelix.core.text.Metrics;
import evlelix.core.text.Wrap;
import evlelix.core.widget.Environment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The photo manager and the printed exercise sheet. */
class FilesPhotosTest {

    /**
     * JUnit gives each test a fresh directory, so the PNG, JPEG and drawing files written here
     * never leak between tests.
     */
    @TempDir
    File folder;

    /**
     * The list is read again on every call because the buttons reorder, replace and remove items.
     */
    private static List<PhotoItem> photos(Board board) {
        return board.drawer.photos.items(null, board.plan());
    }

    /** Presses the floating button of the selected photo with the caption key; its confirmation is answered yes. */
    private static void floating(Board board, String key, String confirm) throws Exception {
        // Every button whose caption matches the key is pressed, not just the first one.
        board.edt(() -> {
            PhotoManager manager = board.drawer.manager;
            for (PhotoItem.FloatingButton button : manager.buttons) {
                if (button.renderer.caption.caption == Environment.caption(key)) {
                    button.action();
                }
            }
            // Replace, update and delete take effect only once their ConfirmPanel gets a yes;
            // FilesKit.field reads that panel from the named PhotoManager field.
            if (confirm != null) {
                ((ConfirmPanel) FilesKit.field(manager, PhotoManager.class, confirm)).yes();
            }
            return null;
        });
    }

    /**
     * The manager is refreshed before selected is set, so the index points into the list as it
     * stands after the last change.
     */
    private static void select(Board board, int index) throws Exception {
        board.edt(() -> {
            board.drawer.manager.refresh();
            board.drawer.manager.selected = index;
            return null;
        });
    }

    @Test
    void photoManagerEditsOrdersSavesReplacesUpdatesAttachesAndDeletes() throws Exception {
        // FilesKit.drawing and FilesKit.photo leave two photos, with the one described "second" at
        // index 1.
        Board board = Board.start("soccer");
        try {
            PhotoManager manager = board.drawer.manager;
            FilesKit.drawing(board);
            Photo second = FilesKit.photo(board, "second");
            // The name and the whole-exercise description are asserted after cancel(), so
            // cancelling the manager keeps these edits.
            board.edt(() -> {
                board.drawer.manage(true);
                manager.drawingname.value("Rondo");
                FilesKit.button(manager, "drawer_lp_global_description").action();
                manager.editor.activetab.value("for the whole exercise");
                manager.cancel();
                return null;
            });
            assertEquals("Rondo", board.drawer.name());
            assertEquals("for the whole exercise", board.drawer.photos.description.part(0));

            // Up moves photo 1 to index 0, and down brings it back to index 1.
            select(board, 1);
            floating(board, "drawer_lp_goup", null);
            assertEquals(second, photos(board).get(0).photo);
            floating(board, "drawer_lp_godown", null);
            assertEquals(second, photos(board).get(1).photo);

            File png = new File(folder, "photo.png");
            FilesKit.answer(png);
            floating(board, "drawer_lp_save_photo", null);
            BufferedImage saved = ImageIO.read(png);
            // The longest side of the saved PNG is 2400 when cloud.vip() is true, and 1920
            // otherwise.
            assertEquals(board.drawer.cloud.vip() ? 2400 : 1920, Math.max(saved.getWidth(), saved.getHeight()));

            // a noisy picture: too big as PNG, the photo keeps it as JPEG
            File jpg = new File(folder, "picture.jpg");
            BufferedImage picture = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            // Seed 7 makes the random pixels the same on every run.
            java.util.Random random = new java.util.Random(7);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 600; x++) {
                    picture.setRGB(x, y, random.nextInt(0x1000000));
                }
            }
            ImageIO.write(picture, "jpg", jpg);
            FilesKit.answer(jpg);
            FilesKit.press(board, manager, "drawer_lp_attach_photo");
            // Attaching adds a third photo.
            assertEquals(3, photos(board).size());
            // saved at once, before the picture is compressed
            File drawing = new File(folder, "attached.mssd");
            FilesKit.save(board, drawing);
            File copy = new File(folder, "copy");
            // The answer has no extension, yet the file is read back as copy.jpg; its width of 600
            // shows the picture was kept at its own size.
            FilesKit.answer(copy);
            floating(board, "drawer_lp_save_photo", null);
            assertEquals(600, ImageIO.read(new File(folder, "copy.jpg")).getWidth());

            select(board, 0);
            FilesKit.answer(jpg);
            // With photo 0 selected, the attach press goes through the "attacher" confirmation and
            // replaces that photo with the 600 by 400 picture.
            floating(board, "drawer_lp_attach_photo", "attacher");
            Photo replaced = photos(board).get(0).photo;
            assertEquals(400, replaced.bitmap().height());
            assertEquals("a photo", replaced.description.part(0));

            select(board, 1);
            // The update gives a new Photo object at index 1 but keeps its description.
            floating(board, "drawer_lp_update_photo", "changer");
            assertNotSame(second, photos(board).get(1).photo);
            assertEquals("second", photos(board).get(1).photo.description.part(0));

            floating(board, "drawer_lp_delete", "eraser");
            // Deleting the selected photo leaves 2 of the 3.
            assertEquals(2, photos(board).size());

            board.edt(() -> {
                board.drawer.basic.open(drawing.getPath(), false, false);
                return null;
            });
            // Reopening the drawing saved after the attach shows at least one photo still marked
            // as attached.
            assertTrue(photos(board).stream().anyMatch(item -> item.photo.attached()));
        } finally {
            board.close();
        }
    }

    @Test
    void printedSheetHoldsEveryPhotoAndDescription() throws Exception {
        Board board = Board.start("soccer");
        try {
            FilesKit.drawing(board);
            for (int index = 0; index < 4; index++) {
                // Each photo's description is a unique text that the sheet must contain.
                FilesKit.photo(board, "photo-" + index + "-text");
            }
            // the first photo has no description: the later ones are still measured
            board.edt(() -> { photos(board).get(0).photo.description.part(0, ""); return null; });
            // Both values of the first PhotoJob argument must produce at least two pages, all four
            // texts and 5 images.
            for (boolean econo : new boolean[] {false, true}) {
                PhotoSet photos = board.drawer.photos;
                List<BufferedImage> pages = board.edt(() -> FilesPages.render(photos.new PhotoJob(econo, board.plan(), -1), 540, 720));
                assertTrue(pages.size() >= 2);
                List<String> texts = FilesPages.texts();
                for (int index = 0; index < 4; index++) {
                    assertTrue(String.join("|", texts).contains("photo-" + index + "-text"), texts.toString());
                }
                assertEquals(5, FilesPages.images());
            }
            // the Print button of the part strip prints the open part: a single-part drawing holds them all
            board.edt(() -> FilesPages.render(board.drawer.photos.new PhotoJob(false, board.plan(), board.plan().part()), 540, 720));
            assertEquals(5, FilesPages.images());
        } finally {
            board.close();
        }
    }

    @Test
    void aFirstWordThatJustFitsStillCountsForItsLine() {
        Metrics metrics = new Metrics() {
            // Every character is 10 wide, so "abcd" measures 40, which fits the 45 limit, while
            // "abcd ef" measures 70 and must break before "ef".
            public int width(String text) { return 10 * text.length(); }
            public int ascent() { return 8; }
            public int descent() { return 2; }
            public int thickness() { return 1; }
        };
        assertEquals(List.of("abcd", "ef"), List.of(new Wrap(metrics).column("abcd ef", 45, false)));
    }
}
