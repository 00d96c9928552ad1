/*
 * Renders every page of a print job into RGB images at 72 dpi and records each text string and
 * counts each bitmap drawn through a subclassed Canvas. The records sit in static fields that
 * render clears at the start of each call. So texts and images describe only the most recent
 * render, and two renders running at once would mix their records.
 */
package evlelix.core.print;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: lays out a print job and draws its pages onto images as Printer's task draws them on the
 * printer's pages at 72 dpi, remembering the texts and images drawn.
 */
public class FilesPages {

    private static List<String> texts = new ArrayList<String>();
    private static int images;

    public static List<BufferedImage> render(Job job, int width, int height) {
        texts.clear();
        images = 0;
        // The job is laid out for this page size at 72 dpi before its pages are counted and drawn.
        job.arange(width, height, 72);
        List<BufferedImage> pages = new ArrayList<BufferedImage>();
        for (int page = 0; page < job.pages(); page++) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            // Each image is filled with the graphics' current colour before drawing, so every page
            // starts from the same background.
            graphics.fillRect(0, 0, width, height);
            // Both overrides record first and then delegate to Canvas, so the pixels drawn are the
            // same as with a plain canvas.
            job.draw(new Canvas(graphics, true) {
                @Override
                public void text(String text, double x, double y) {
                    texts.add(text);
                    super.text(text, x, y);
                }

                @Override
                public void image(Bitmap bitmap, double left, double top, double width, double height) {
                    images++;
                    super.image(bitmap, left, top, width, height);
                }
            }, 0, 0, width, height, 72, page);
            graphics.dispose();
            pages.add(image);
        }
        return pages;
    }

    public static List<String> texts() {
        return texts;
    }

    public static int images() {
        return images;
    }
}
