/*
 * Exports the part of the plan chosen with the crop switch in several forms and reads the files
 * back: a PNG with an Author text entry, a photo for the editor, HTML slideshows of the phases and
 * of the photos, a comic strip per layout, and an animated GIF. One Board serves the whole class.
 * It is set up once with a drawing, a phase and a move, and closed after all tests, so tests share
 * its state, such as the count of photos. The frame helper brackets each export between two
 * presses of the crop switch. When a file is given, it is queued with FilesKit.answer before the
 * export asks for one.
 */
package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Board;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The frame of the crop switch as PNG and photo, slideshow, comic strip and animated GIF. */
class FilesExportTest {

    /**
     * Static and shared because it is started once in start and closed once in close.
     */
    static Board board;

    @TempDir
    File folder;

    @BeforeAll
    static void start() throws Exception {
        board = Board.start("soccer");
        FilesKit.drawing(board);
        FilesKit.phase(board);
        FilesKit.move(board, 30, 45, 35, 55);
    }

    @AfterAll
    static void close() throws Exception {
        board.close();
    }

    /** Presses the crop switch, then the frame's button answering its file dialog with the file. */
    private static void frame(String key, File file) throws Exception {
        board.edt(() -> {
            ViewButton crop = FilesKit.view(board, "drawer_bp_image_cropp");
            // The first press switches cropping on. The second press at the end switches it off
            // again, leaving the board as it was for the next test.
            crop.action();
            if (file != null) {
                // The answer is queued before the export runs, so the export's file dialog takes
                // it.
                FilesKit.answer(file);
            }
            FilesKit.view(board, key).action();
            crop.action();
            return null;
        });
    }

    private static IIOMetadataNode png(File file) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            // Reads the image metadata as the native PNG tree, where text chunks appear as
            // iTXtEntry nodes.
            return (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
        }
    }

    @Test
    void framedPartSavesAsPngWithItsAuthor() throws Exception {
        File file = new File(folder, "frame");
        frame("drawer_cutter_menu_image", file);
        // The offered name is the drawing name, " - ", and the one-based scene, so scene 0 of
        // "Plan" offers "Plan - 1".
        assertEquals(board.drawer.name() + " - " + (board.plan().scene() + 1), FilesKit.offered);
        File saved = new File(folder, "frame.png");
        BufferedImage image = ImageIO.read(saved);
        // The longer side of the image equals the size limit for a VIP or a local user.
        assertEquals(board.drawer.cloud.vip() ? PhotoMask.PNG_MAX_VIP : PhotoMask.PNG_MAX_LOCAL, Math.max(image.getWidth(), image.getHeight()));
        org.w3c.dom.NodeList texts = png(saved).getElementsByTagName("iTXtEntry");
        String author = null;
        // When several entries have the Author keyword, the last one is kept.
        for (int index = 0; index < texts.getLength(); index++) {
            IIOMetadataNode entry = (IIOMetadataNode) texts.item(index);
            if (entry.getAttribute("keyword").equals("Author")) {
                author = entry.getAttribute("text");
            }
        }
        assertEquals(board.drawer.cloud.author().name, author);

        int photos = board.drawer.photos.items(null, board.plan()).size();
        // The editor export adds exactly one photo to the plan.
        frame("drawer_cutter_menu_editor", null);
        assertEquals(photos + 1, board.drawer.photos.items(null, board.plan()).size());
    }

    @Test
    void slideshowOfThePhasesHasASlideForEach() throws Exception {
        File file = new File(folder, "phases.html");
        frame("drawer_cutter_menu_phases", file);
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The limit of -1 keeps trailing empty pieces, so pieces minus one counts the image
        // sources: two slides give three pieces.
        assertEquals(board.plan().scenes(), html.split("\\{\"source\":\"data:image/png;base64,", -1).length - 1);
        for (int phase = 1; phase <= board.plan().scenes(); phase++) {
            // Each slide caption puts the count of scenes before its phase, so with 2 phases there
            // are "2 &frasl; 1" and "2 &frasl; 2".
            assertTrue(html.contains("\"caption\":\"" + board.plan().scenes() + " &frasl; " + phase + "\""));
        }
    }

    @Test
    void slideshowOfThePhotosHasTheirDescriptions() throws Exception {
        // The description has quotes, and the check below expects them escaped as \" in the HTML.
        FilesKit.photo(board, "Pass \"into the feet\" of B");
        File file = new File(folder, "photos.html");
        FilesKit.answer(file);
        board.edt(() -> {
            FilesKit.button(board.drawer.manager, "drawer_lp_slideshow").action();
            return null;
        });
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        int photos = board.drawer.photos.items(null, board.plan()).size();
        assertEquals(photos, html.split("\\{\"source\":\"data:image/png;base64,", -1).length - 1);
        assertTrue(html.contains("a photo"));
        assertTrue(html.contains("\"description\":\"Pass \\\"into the feet\\\" of B\","), html);
    }

    @Test
    void comicStripHoldsEveryPhaseInEachLayout() throws Exception {
        frame("drawer_cutter_menu_cartoon", null);
        // Layout items with no layout are skipped. Each real layout saves its own PNG into a new
        // file.
        CartoonBuilder.LayoutSelector selector = CartoonBuilder.LayoutSelector.instance;
        assertTrue(selector.visible());
        int layouts = 0;
        for (CartoonBuilder.LayoutItem item : selector.items) {
            if (item.layout != null) {
                CartoonBuilder.CartoonLayout layout = item.layout;
                File file = new File(folder, "comic" + layouts + ".png");
                FilesKit.answer(file);
                board.edt(() -> {
                    item.action();
                    return null;
                });
                BufferedImage image = ImageIO.read(file);
                assertEquals(layout.resultwidth, image.getWidth());
                assertEquals(layout.resultheight, image.getHeight());
                assertEquals(board.plan().scenes(), layout.inserts);
                // The grid must have at least as many cells as phases inserted.
                assertTrue(layout.columns * layout.rows >= layout.inserts);
                layouts++;
                if (item != selector.items.get(selector.items.size() - 1)) {
                    // Opens the cartoon menu again before the next item, but not after the last
                    // one.
                    frame("drawer_cutter_menu_cartoon", null);
                }
            }
        }
        assertTrue(layouts >= 2);
    }

    @Test
    void animatedGifHasEveryPhaseWithTheChosenDelay() throws Exception {
        frame("drawer_cutter_menu_animation", null);
        AnimationDialog dialog = AnimationDialog.instance;
        assertTrue(dialog.visible());
        File file = new File(folder, "moves.gif");
        FilesKit.answer(file);
        board.edt(() -> {
            // The delay button is pressed before the save button.
            FilesKit.button(dialog, "drawer_cutter_save_animation_delay").action();
            FilesKit.button(dialog, "drawer_cutter_save_animation").action();
            return null;
        });
        // Waits up to 60 seconds for each thread named animator, so the GIF is written before it
        // is read.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("animator")) {
                thread.join(60000);
            }
        }
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        int phases = 0;
        int frames;
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            frames = reader.getNumImages(true);
            for (int index = 0; index < frames; index++) {
                IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(index).getAsTree("javax_imageio_gif_image_1.0");
                String delay = ((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime");
                // Only frames whose delayTime attribute is 110 are counted as phases. The final
                // check needs more frames than that.
                if (delay.equals("110")) {
                    phases++;
                }
                assertNotNull(reader.read(index));
            }
        }
        assertEquals(board.plan().scenes(), phases);
        assertTrue(frames > phases);
    }
}
