/*
 * Models a photo placed in a scene: either an attached bitmap, or a 2D or 3D view described by
 * position, size, zoom, angle and center. The bitmap constructor starts a background thread that
 * shrinks the image and chooses PNG or JPEG bytes. save waits for that thread, appends the bytes
 * to a shared parts list and records their index in an Atom node. The Atom constructor reads those
 * keys back and fetches the bytes by index. The compressor thread writes bitmap and compressed
 * while holding this object's monitor.
 */
package evlelix.coach.draw;

import evlelix.core.geometry.Vertex;
import evlelix.core.image.Compress;
import evlelix.core.platform.Bitmap;
import evlelix.core.util.Atom;
import evlelix.core.util.PNG;
import evlelix.core.util.XThread;

import java.io.ByteArrayInputStream;
import java.util.List;

public class Photo
  {
    /**
     * Cap in pixels on both width and height; a larger image is scaled so its longer side becomes
     * this size.
     */
    protected static final double MAX_EMBEDDED_IMAGE_WIDTH = 1200;
    protected static final int MAX_EMBEDDED_IMAGE_BYTES = 200*1024;
    /**
     * Fallback JPEG qualities, tried highest first until the output fits MAX_EMBEDDED_IMAGE_BYTES.
     */
    protected static final int[] qualities = {90, 82, 70, 60, 50};
    /**
     * Display widths cycled by stepPercent; the first entry is also the lowest value percent(int)
     * accepts.
     */
    protected static final int[] percents1 = {25, 50, 100};
    /**
     * Serialized type names; each index matches ATTCH, D2 and D3.
     */
    protected static final String[] types = {"attachment", "2d", "3d"};
    protected static final int ATTCH = 0, D2 = 1, D3 = 2;
    protected static final String PHOTO = "photo";

    protected int type;
    protected int part, scene;
    protected int percent;
    protected double x, y, width, height, zoom, angle;
    protected Vertex center;
    protected Bitmap bitmap;
    protected PhotoDescription description;
    /**
     * jpeg is true when compressed holds JPEG bytes and false when it holds PNG bytes.
     */
    protected boolean thumbnail, jpeg;
    protected byte[] compressed;
    /**
     * Only the bitmap constructor sets compressor, so it is null for the other two constructors.
     */
    protected Thread compressor;

    public Photo(boolean twod, int part, int scene)
      {
        type = twod ? D2 : D3;
        this.part = part;
        this.scene = scene;
        description = new PhotoDescription(false);
        center = new Vertex();
        zoom = 1;
        thumbnail = false;
        percent(100);
      }

    public Photo(Bitmap bitmap, int part, int scene)
      {
        this.type = ATTCH;
        this.bitmap = bitmap;
        this.part = part;
        this.scene = scene;
        description = new PhotoDescription(false);
        center = new Vertex();
        zoom = 1;
        // Width and height come from the bitmap as passed in, before any downscale.
        height = bitmap.height();
        width = bitmap.width();
        thumbnail = false;
        percent(100);
        compressor = new XThread()
          {
            public void run()
              {
                // downscale oversized images before embedding
                Bitmap bmp = bitmap;
                // Scaling by the smaller ratio keeps both sides within the cap: 2400x1600 gives rx
                // 0.5 and ry 0.75, so it scales by 0.5 to 1200x800.
                if (bmp.width() > MAX_EMBEDDED_IMAGE_WIDTH || bmp.height() > MAX_EMBEDDED_IMAGE_WIDTH)
                  {
                    double rx = MAX_EMBEDDED_IMAGE_WIDTH/bmp.width();
                    double ry = MAX_EMBEDDED_IMAGE_WIDTH/bmp.height();
                    bmp = bmp.scale(rx < ry ? rx : ry);
                    // The bitmap is swapped under the lock because bitmap() can read it from
                    // another thread.
                    synchronized (Photo.this)
                      {
                        Photo.this.bitmap = bmp;
                      }
                  }
                byte[] png = PNG.transparent(bmp);
                byte[] jpeg = Compress.jpeg(bmp, 98);
                // PNG wins when it fits the budget and the quality-98 JPEG is not clearly smaller.
                // A 100000-byte PNG with an 80000-byte JPEG gives 112000 > 100000, so PNG. With a
                // 60000-byte JPEG, 84000 is not larger, so the JPEG is kept.
                if (png.length <= MAX_EMBEDDED_IMAGE_BYTES && jpeg.length*1.4 > png.length)
                  jpeg = null;
                else if (jpeg.length > MAX_EMBEDDED_IMAGE_BYTES)
                  for (int i = 0; i < qualities.length; i++)
                    {
                      // If even quality 50 is over budget, that last JPEG is still kept.
                      jpeg = Compress.jpeg(bmp, qualities[i]);
                      if (jpeg.length <= MAX_EMBEDDED_IMAGE_BYTES)
                        break;
                    }
                synchronized (Photo.this)
                  {
                    if (jpeg == null)
                      {
                        compressed = png;
                        Photo.this.jpeg = false;
                      }
                    else
                      {
                        compressed = jpeg;
                        Photo.this.jpeg = true;
                      }
                  }
              }
          };
        compressor.start();
      }

    public Photo(Atom node, List<ByteArray> parts, int part)
      {
        this.type = D2;
        // An unrecognised type string leaves the default D2.
        String type = node.string("type");
        for (int i = 0; i < types.length; i++)
          if (type.equals(types[i]))
            {
              this.type = i;
              break;
            }
        if (this.type == ATTCH)
          {
            // A missing format is read as JPEG.
            jpeg = node.string("format", "jpeg").equals("jpeg");
            int p = node.integer("index", -1);
            // A missing or out-of-range index leaves compressed null, so attached() returns false.
            if (parts != null && p >= 0 && p < parts.size())
              {
                compressed = parts.get(p).bytes;
                bitmap = new Bitmap(new ByteArrayInputStream(compressed));
                // Bytes that do not decode are dropped.
                if (!bitmap.valid())
                  compressed = null;
              }
          }
        this.part = part;
        // The part argument is used here rather than the "part" key that save writes.
        scene = node.integer("scene");
        x = node.decimal("x");
        y = node.decimal("y");
        width = node.decimal("width");
        height = node.decimal("height");
        angle = node.decimal("angle");
        zoom = node.decimal("zoom");
        percent((int)node.decimal("percent", 100));
        center = new Vertex(node.decimal("centerx"), node.decimal("centery"));
        thumbnail = node.bool("thumbnail", false);
        description = new PhotoDescription(node, false);
      }

    public void percent(int percent)
      {
        // Values outside 25 to 100 become 100, so 10 gives 100 and 50 stays 50.
        this.percent = percent >= percents1[0] && percent <= 100 ? percent : 100;
      }

    public void stepPercent()
      {
        // Moves to the next larger step. 30 becomes 50, and 100 has no larger step so it wraps to
        // 25.
        for (int i = 0; i < percents1.length; i++)
          if (percent < percents1[i])
            {
              percent = percents1[i];
              return;
            }
        percent = percents1[0];
      }

    public double widthRate()
      {
        return (double)percent/100;
      }

    public void save(int part, Atom parent, List<ByteArray> parts)
      {
        Atom node = new Atom(parent, PHOTO);
        node.set("type", types[type]);
        // Waiting for the compressor ensures compressed and jpeg hold its final choice.
        finishCompression();
        if (type == ATTCH)
          synchronized (this)
            {
              if (compressed != null)
                {
                  // The index is taken before the add, so it equals the position of the added
                  // bytes.
                  node.set("index", parts.size());
                  node.set("format", jpeg ? "jpeg" : "png");
                  parts.add(new ByteArray(compressed));
                }
            }
        else
          {
            // Only non-attachment photos store position, angle, zoom and center.
            node.set("x", x);
            node.set("y", y);
            node.set("angle", angle);
            node.set("zoom", zoom);
            node.set("centerx", center.x);
            node.set("centery", center.y);
          }
        node.set("part", part);
        node.set("scene", scene);
        node.set("width", width);
        node.set("height", height);
        node.set("thumbnail", thumbnail);
        node.set("percent", percent);
        description.save(node);
      }

    public void rotate(double size, double zoom, boolean ccw)
      {
        if (type == D2)
          {
            // Width and height swap: h holds the old width and w holds the old height.
            double x = this.x, y = this.y, h = this.width, w = this.height;
            this.width = w;
            this.height = h;
            if (ccw)
              {
                this.x = y;
                // With size 100, x 10, y 20, width 30 and zoom 1, the new x is 20 and the new y is
                // 100-10-30 = 60.
                this.y = size - x - h/this.zoom;
              }
            else
              {
                this.x = size - y - w/this.zoom;
                this.y = x;
              }
          }
        if (type == D3)
          if (ccw)
            {
              // The center turns a quarter within a square of side size, and the angle changes by
              // a quarter turn to match.
              center = new Vertex(center.y, size - center.x);
              angle -= (Math.PI/2);
            }
          else
            {
              center = new Vertex(size - center.y, center.x);
              angle += (Math.PI/2);
            }
      }

    public void finishCompression()
      {
        // An interrupt ends the wait silently, so compression may still be running afterwards.
        if (compressor != null)
          try
            {
              compressor.join();
            }
          catch (InterruptedException e)
            {
            }
      }

    public boolean attached()
      {
        // True for attachments whose bytes were produced or loaded.
        return compressed != null;
      }

    public Bitmap bitmap()
      {
        synchronized (this)
          {
            return bitmap;
          }
      }

    public void bitmap(Bitmap bitmap)
      {
        synchronized (this)
          {
            this.bitmap = bitmap;
          }
      }
  }
