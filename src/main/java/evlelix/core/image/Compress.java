/*
 * Encodes a Bitmap's image as JPEG or PNG bytes in memory through ImageIO. For JPEG, the picture
 * is first drawn over a solid background in a three-byte BGR image, which has no alpha channel,
 * and is then written with an explicit quality. PNG writes the image as it is. Both methods return
 * an empty array when writing throws an IOException.
 */
package evlelix.core.image;

import evlelix.core.platform.Bitmap;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class Compress {
	public static byte[] jpeg(Bitmap bitmap, int quality) {
		// An all-bits-set ARGB value is opaque white, so white is the background by default.
		return jpeg(bitmap, quality, 0xFFFFFFFF);
	}

	public static byte[] jpeg(Bitmap bitmap, int quality, int rgb) {
		int width = (int)bitmap.width();
		int height = (int)bitmap.height();

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		int[] scanline = new int[width * height];
		for (int i = scanline.length -1; i >= 0; i--) {
			scanline[i] = rgb;
		}
		// Every pixel gets the background colour before the bitmap is drawn, so pixels the bitmap
		// leaves transparent end up in that colour.
		image.setRGB(0, 0, width, height, scanline, 0, width);

		Graphics2D graphics2d = image.createGraphics();
		graphics2d.drawImage(bitmap.bitmap(), 0, 0, null);
		graphics2d.dispose();

		// Quality is clamped to 50..100 and mapped to the 0..1 scale ImageIO expects; for example,
		// 30 becomes 50 and then 0.5f, and 85 becomes 0.85f.
		if (quality < 50) {
			quality = 50;
		}
		else if (quality > 100) {
			quality = 100;
		}
		// Takes the first registered JPEG writer; next() throws NoSuchElementException if none
		// exists.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		writeParam.setCompressionQuality(quality / 100.0f);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try (ImageOutputStream output = ImageIO.createImageOutputStream(stream)) {
			writer.setOutput(output);
			writer.write(null, new IIOImage(image, null, null), writeParam);
		}
		catch (IOException e) {
			return new byte[] { };
		}
		writer.dispose();

		return stream.toByteArray();
	}

	public static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			ImageIO.write(bitmap.bitmap(), "png", stream);
		}
		catch (IOException e) {
			return new byte[] { };
		}
		return stream.toByteArray();
	}
}
