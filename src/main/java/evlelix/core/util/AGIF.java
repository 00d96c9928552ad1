/*
 * Writes an animated GIF to a file one frame at a time. The first accepted frame fixes the canvas
 * size and writes the header, the global color table and an optional looping extension. Each later
 * frame of the same size is appended with a delay block and its own local color table. Indexer
 * reduces each frame to at most 256 colors by splitting pixels into clusters around per-channel
 * means, and LZW compresses the palette indices into length-prefixed sub-blocks on the shared
 * stream. All frame calls must come before close, which writes the trailer.
 */
package evlelix.core.util;

import evlelix.core.platform.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Produce an animated GIF image.
 */
public class AGIF {
    FileOutputStream stream;
    LZW lzw;
    int width, height, background;
    boolean loop;

    public AGIF(String filename, boolean loop) throws IOException {
        this(new File(filename), loop);
    }

    public AGIF(File file, boolean loop) throws IOException {
        stream = new FileOutputStream(file);
        this.loop = loop;
        lzw = new LZW();
    }

    /**
     * Set the background color for this animation.
     */
    public void background(int c) { background = c; }

    /**
     * Add a frame to the end of this animation.
     */
    public void frame(Bitmap image) throws IOException {
        frame(image, 40);
    }

    /**
     * Add a frame to the end of this animation.
     *
     * @param  msec the number of milliseconds to display this frame.
     */
    public void frame(Bitmap image, int msec) throws IOException {
        if (!image.valid()) return;
        // Width stays zero until a frame is accepted, so it doubles as the first-frame flag.
        // Bitmaps that report themselves invalid are dropped without error, and so are later
        // frames whose size differs.
        boolean first = (width == 0);
        if (first) {
            width = (int)image.width();
            height = (int)image.height();
        } else if (width != image.width()||height != image.height()) {
            return;
        }

        // The palette is built before the header because the first frame's palette becomes the
        // global color table.
        Indexer frame = new Indexer(image.pixels());
        if (first) {
            stream.write("GIF89a".getBytes());
            writeShort(width);
            writeShort(height);
            // 0xF7 sets the global table flag, a color resolution of 7 and a size field of 7,
            // which means 2 to the power 8 entries. This matches the 768-byte palette written
            // next.
            stream.write(247); // global color table of 256 entries
            stream.write(0);   // background color index 
            stream.write(0);   // pixel aspect ratio
            stream.write(frame.palette);
            if (loop) {
                stream.write('!');
                stream.write(0xFF);
                stream.write(11);
                stream.write("NETSCAPE2.0".getBytes());
                stream.write(3);
                stream.write(1);
                // A repeat count of zero asks viewers to loop indefinitely.
                writeShort(0); // repeat count
                stream.write(0); // terminator
            }
        }

        stream.write('!');
        stream.write(0xf9);
        stream.write(4);
        stream.write(0);
        // The delay is counted in hundredths of a second, so the default 40 ms becomes 4, and 45
        // ms is also truncated to 4.
        writeShort(msec/10);
        stream.write(0);
        stream.write(0);

        stream.write(',');

        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);

        if (first) {
            stream.write(0);
        } else {
            // 128 sets the local table flag and 7 again means 256 entries, so each later frame
            // carries its own palette.
            stream.write(128+7);
            stream.write(frame.palette);
        }

        stream.write(8);
        lzw.encode(frame.colors);
    }

    /**
     * Close this animation, writes the trailer and closes the file.
     */
    public void close() throws IOException {
        // Only a file that received a header gets the trailer byte.
        if (width > 0) {
            stream.write(';');
        }
        stream.close();
    }

    /**
     * 16-bit values are stored low byte first, so 300 is written as 44 and then 1.
     */
    private void writeShort(int n) throws IOException {
        stream.write(n&0xff);
        stream.write((n>>8)&0xff);
    }
 
    private static class Area {
        int id, color;
        Area(int i, int c) { id = i; color = c; }
    }

    // This class recreates a palette on a frame by frame basis and remaps
    // the pixel colors to the palette.
    private class Indexer {
        static final int DEPTH = 11;
        int[] pixels, clusters;
        byte[] palette, colors;
        ArrayList<Area> areas;

        /**
         * Pixels with alpha below 96 are zeroed first, so they are clustered as black.
         */
        Indexer(int[] pixels) {
            int x;
            this.pixels = pixels;
            areas = new ArrayList<Area>();
            clusters = new int[pixels.length];

            byte[] map = new byte[1<<DEPTH];

            for (x = pixels.length-1; x >= 0; --x) {
                if (((pixels[x]>>24)&0xff) < 96) pixels[x] = 0; 
            }
            // Every pixel starts in cluster 0, and the first split is on the green byte (shift 8).
            divide(pixels.length, 0, 0, 0xffffff, 8, 0, 0);

            palette = new byte[768];
            colors = new byte[pixels.length];

            for (x = 0; x < areas.size(); ++x) {
                Area area = areas.get(x);
                palette[x*3] = (byte)((area.color>>16)&0xff);
                palette[1+x*3] = (byte)((area.color>>8)&0xff);
                palette[2+x*3] = (byte)(area.color&0xff);
                // map turns a cluster id, which is below 1<<DEPTH, into its palette slot. At most
                // 256 areas exist because each path through divide stops after 8 splits.
                map[area.id] = (byte)(x&0xff);
            }

            for (x = 0; x < clusters.length; ++x) {
                colors[x] = map[clusters[x]];
            }
        }

        /**
         * Pixels of this cluster whose channel byte is at most the mean move to a new id that has
         * bit level set, and the rest keep the old id. For example, green bytes 10, 20 and 90 give
         * a mean of 40, so the first two move. The channel then rotates from green to blue to red,
         * and recursion ends after DEPTH levels or 8 splits on a path.
         */
        void divide(int count, int cluster, int low, int high, int shift, int level, int splits) {
            if (level < DEPTH&&splits < 8)  {
                int median, ones, tlow, littlecount, id = cluster|(1<<level);
                int mask = 0xff<<shift, i;
          
                ones = 0;
                for (i = pixels.length-1; i >= 0; --i) {
                    if (clusters[i] == cluster) ones += (pixels[i]>>shift)&0xff;
                }
                median = (ones/count)<<shift;
                tlow = median+(1<<shift);

                littlecount = 0;
                for (i = pixels.length-1; i >= 0; --i) {
                    if (clusters[i] == cluster&&(pixels[i]&mask) <= median) {
                        ++littlecount;
                        clusters[i] = id;
                    }
                }

                ++level;
                shift = shift == 0? 16 : shift-8;
                if (littlecount > 0&&littlecount < count) {
                    ++splits;
                    divide(littlecount, id, low, (high&~mask)|median, shift, level, splits);
                    divide(count-littlecount, cluster, (low&~mask)|tlow, high, shift, level, splits);
                } else {
                    // When all pixels fall on one side, nothing is split, but the level still
                    // advances, so the next channel is tried under whichever id now holds them.
                    divide(count, littlecount==0? cluster : id, low, high, shift, level, splits);
                }
            } else {
                // The leaf's average color becomes its palette entry, because count equals the
                // number of pixels carrying this id.
                double r = 0.0, g = 0.0, b = 0.0;
                int x;

                for (x = pixels.length-1; x >= 0; --x) {
                    if (clusters[x] == cluster) {
                        r += ((pixels[x]>>16)&0xff);
                        g += ((pixels[x]>>8)&0xff);
                        b += (pixels[x]&0xff);
                    }
                }
                areas.add(new Area(cluster,
                    (((int)(r/count))<<16)|
                    (((int)(g/count))<<8)|
                    ((int)(b/count))));
            }
        }
    }

    /**
     * Codes 0 to 255 are single bytes, 256 clears the table and 257 ends the data. Every further
     * code is stored as a prefix code in head, a final byte in tail and its total length.
     */
    private class LZW {
        static final int CODES = 4096;
        int[] head = new int[CODES], length = new int[CODES];
        byte[] tail = new byte[CODES];
        byte[] block = new byte[256];
        int items, bits, treshold;
        int flow, flowlength, pointer;

        LZW() {
            for (int i = 0; i < 258; ++i) {
                head[i] = -1;
                tail[i] = (byte)(i&0xff);
                length[i] = 1;
            }
        }

        /**
         * The clear code is emitted before bits is reset, so when the table fills up it is written
         * at the current 12-bit width.
         */
        void init() throws IOException {
            block(256);
            items = 258;
            bits = 9;
            treshold = 1<<bits;
        }

        /**
         * Codes are packed least significant bit first, and every 254 buffered bytes are written
         * as a sub-block preceded by its length.
         */
        void block(int code) throws IOException {
            flow |= code<<flowlength;
            flowlength += bits;
            while (flowlength > 7) {
                block[pointer++] = (byte)(flow&0xff);
                flow >>= 8;
                flowlength -= 8;
                if (pointer == 254) {
                    stream.write(pointer);
                    stream.write(block, 0, pointer);
                    pointer = 0;
                }
            }
        }

        void encode(byte[] pixels) throws IOException {
            int code, pos = 0, x, node;

            flowlength = flow = pointer = 0;
            bits = 9;
            init();

            while (pos < pixels.length) {
                // The search runs from the newest code down and takes the first code whose string
                // matches at pos, comparing from its last byte back through head. Some literal
                // always matches, so code never drops below zero.
                for (code = items-1; code >= 0; --code) {
                    if (code == 256||code == 257||(pixels.length-pos) < length[code]) continue;
                    // See if the code block matches.
                    for (x = length[code]-1, node = code; x >= 0; --x, node = head[node]) {
                        if (tail[node] != pixels[pos+x]) break;
                    }
                    if (x < 0) break;
                }

                block(code);
                pos += length[code];
                // The new entry is the matched string plus the next byte. At 4096 entries the
                // table is cleared instead.
                if (pos < pixels.length) {
                    if (items == CODES) {
                        init();
                    } else {
                        head[items] = code;
                        tail[items] = pixels[pos];
                        length[items] = length[code]+1;
                        ++items;
                        // Width grows once items passes 2 to the power bits. For example, after
                        // entry 512 is added, items is 513 and bits becomes 10, while at 4096
                        // items the width stays 12.
                        if (treshold < items) {
                            ++bits;
                            treshold = 1<<bits;
                        }
                    }
                }
            }

            block(257);

            // The partial last byte and the short final sub-block are flushed here.
            if (flowlength > 0) block[pointer++] = (byte)(flow&0xff);
            if (pointer > 0) {
                stream.write(pointer);
                stream.write(block, 0, pointer);
            }
            // A zero-length sub-block ends the image data.
            stream.write(0);
        }
    }
}
