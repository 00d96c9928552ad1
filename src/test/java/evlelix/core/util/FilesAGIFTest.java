/*
 * Writes four frames through AGIF and reads the file back with ImageIO to check the frame count,
 * the delays, the size and the pixels. Each frame is white with its left half in one colour. The
 * wider third frame is left out, which shows that only frames of the first frame's size are kept
 * and that a dropped frame's delay is not added to another frame.
 */
package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The animated GIF: every frame of the first frame's size, with its delay, read back by ImageIO. */
class FilesAGIFTest {

    @TempDir
    File folder;

    /**
     * The frame is white except for x below width / 2, which is painted in the given colour.
     */
    private static Bitmap frame(int width, int height, int color) {
        Bitmap bitmap = new Bitmap(width, height, 0xffffffff);
        Canvas canvas = bitmap.canvas();
        canvas.solid(color);
        canvas.box(0, 0, width / 2, height);
        canvas.drop();
        return bitmap;
    }

    @Test
    void framesAndDelaysReadBack() throws Exception {
        File file = new File(folder, "moves.gif");
        AGIF gif = new AGIF(file, true);
        // Delays are given in milliseconds and GIF stores hundredths of a second. So 1100 becomes
        // 110 and 75 becomes 7, with the fraction dropped.
        gif.frame(frame(40, 30, 0xff0000), 1100);
        gif.frame(frame(40, 30, 0x00ff00), 75);
        // At 50 pixels this frame is wider than the first, so it is not written, and the next
        // frame keeps its own delay of 310.
        gif.frame(frame(50, 30, 0x0000ff), 75);
        gif.frame(frame(40, 30, 0x0000ff), 3100);
        gif.close();

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream for the count, which is three of
            // the four frames.
            assertEquals(3, reader.getNumImages(true));
            int[] delays = {110, 7, 310};
            int[] colors = {0xff0000, 0x00ff00, 0x0000ff};
            for (int index = 0; index < 3; index++) {
                IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(index).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode control = (IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0);
                assertEquals(Integer.toString(delays[index]), control.getAttribute("delayTime"));
                BufferedImage image = reader.read(index);
                assertEquals(40, image.getWidth());
                assertEquals(30, image.getHeight());
                // Pixel (5,15) lies in the coloured left half and (35,15) in the white right half.
                // The mask strips alpha before the comparison.
                assertEquals(colors[index], image.getRGB(5, 15) & 0xffffff);
                assertEquals(0xffffff, image.getRGB(35, 15) & 0xffffff);
            }
        }
    }
}
