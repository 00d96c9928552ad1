/*
 * Lays out and draws one photo entry in the photo list. The static measure() walks all items,
 * giving each its y offset, image size, wrapped description lines and total height, and rescales
 * its bitmap when needed; draw() then relies on those fields, so measure() must run first. Drawing
 * places a red title badge, a header row with the percent and icons, the image, then the text.
 * Captions and icons are static and loaded once by init().
 */
package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.text.Wrap;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Sprite;

import java.util.List;

public class PhotoItem
{
  protected static final double TITLE_HEIGHT = 0.22;
  protected static final double HEADER_HEIGHT = 0.48;
  protected static final double ICON_SIZE = 0.5;
  protected static Caption description, coachingpoints, organisation, variations;
  protected static Bitmap thumbnail, thumbnail_button, extern;
  protected Photo photo;
  protected Bitmap original, scaled;
  protected int space, y, height, headerHeight, titleHeight, imageHeight, imageWidth, lastWidth, page, part;
  protected String[] text;
  protected String sceneText;
  protected Font big, normal, bold;
  protected boolean firstInPart;

  /**
   * Guarded by the description caption, so the loading below runs once.
   */
  private static void init()
    {
      if (description == null)
        {
          description = Environment.caption("drawer_exercise_description");
          coachingpoints = Environment.caption("drawer_exercise_coachingpoints");
          organisation = Environment.caption("drawer_exercise_organisation");
          variations = Environment.caption("drawer_exercise_variations");
          thumbnail = new Bitmap("image/favorite_filled.png", HEADER_HEIGHT);
          thumbnail_button = new Bitmap("image/favorites.png", HEADER_HEIGHT);
        }
    }

  /**
   * Returns startY plus the heights of all items, i.e. the y just below the last one.
   */
  public static int measure(Canvas g, Font big, Font normal, Font bold, int width, int maxHeight, int startY, List<PhotoItem> photos, boolean compare)
    {
      init();
      g.font(normal);
      int lKerning = 3 * g.descent();
      int margin = 2 + 0;
      int innerWidth = width - 2*margin - g.ascent();
      int lineHeight = g.ascent() + g.descent();
      int titleHeight = Utility.inch(TITLE_HEIGHT);
      int headerHeight = Utility.inch(HEADER_HEIGHT) + titleHeight;
      Wrap wrap = new Wrap(g);
      int offset = startY;
      for (PhotoItem wp: photos)
        {
          Photo photo = wp.photo;
          wp.big = big;
          wp.normal = normal;
          wp.bold = bold;
          wp.y = offset;
          wp.space = margin;
          wp.titleHeight = titleHeight;
          wp.headerHeight = headerHeight;
          // The aspect ratio fits the image to innerWidth, capped at maxHeight: 800x600 gives r
          // 0.75, so innerWidth 400 gives height 300; with maxHeight 200 it becomes 266x200.
          double r = photo.height / photo.width;
          wp.imageHeight = (int)(r * innerWidth);
          if (wp.imageHeight <= maxHeight)
            wp.imageWidth = innerWidth;
          else
            {
              wp.imageWidth = (int)(maxHeight / r);
              wp.imageHeight = maxHeight;
            }
          String s = photo.description.plain();
          // Total height is image, header and title heights, plus the wrapped text lines and a
          // margin when there is text, plus lKerning.
          wp.height = wp.imageHeight + wp.headerHeight + wp.titleHeight;
          if (s.length() == 0)
            wp.text = null;
          else
            {
              wp.text = wrap.column(s, innerWidth, false);
              wp.height += wp.text.length * lineHeight + margin;
            }
          wp.height += lKerning;
          offset += wp.height;

          // refresh scaled picture
          Bitmap bmp = photo.bitmap();
          // The bitmap is rescaled only when a different object appears, such as after the
          // background thread in Photo shrinks it, or, when compare is set, when the target width
          // changed.
          if (bmp == null)
            wp.scaled = wp.original = null;
          else if (wp.original != bmp || compare && wp.lastWidth != wp.imageWidth)
            {
              wp.lastWidth = wp.imageWidth;
              wp.original = bmp;
              wp.scaled = bmp.scale(wp.imageWidth, wp.imageHeight);
            }
        }
      return offset;
    }

  public PhotoItem(Photo photo, int part, boolean firstInPart, int scene, int subscene)
    {
      init();
      this.photo = photo;
      this.part = part;
      StringBuilder sb = new StringBuilder();
      // Scene number followed by a letter: scene 3 with subscene 1 gives "3b"; a negative subscene
      // with part >= 0 gives "a"; all negative gives "".
      if (scene >= 0)
        sb.append(Integer.toString(scene));
      if (part >= 0 || subscene >= 0)
        {
          if (subscene < 0)
            subscene = 0;
          sb.append(Character.toString((char)('a'+subscene)));
        }
      sceneText = sb.toString();
      this.firstInPart = firstInPart;
    }

  public void background(Canvas g, int x, int y, int width)
    {
      g.box(x, y, width, height);
    }

  protected String partText(Plan plan)
    {
      PlanPart pp = plan.part(part);
      return pp == null ? "" : pp.name;
    }

  /** part + scene name */
  public String stamp(Plan plan)
    {
      String part = partText(plan);
      if (part.length() > 0)
        part += "  ";
      return part + sceneText;
    }

  /** for file saving */
  public String fileNameSufix(Plan plan)
    {
      // Unlike stamp(), no spaces separate the part name from the scene text.
      String name = partText(plan);
      if (name == null || name.length() == 0)
        return sceneText;
      return name + sceneText;
    }

  public void draw(Canvas g, int x, int y, boolean hover, Plan plan, Bitmap attached)
    {
      int mx = x + space;
      int fs = Utility.inch(ICON_SIZE);

      Bitmap image = photo.bitmap();
      // Rescales here too if the photo's bitmap changed since measure(), and falls back to the
      // unscaled bitmap when the scaled copy is missing or invalid.
      if (original != image && image != null)
        {
          original = image;
          scaled = image.scale(imageWidth, imageHeight);
        }
      image = scaled != null && scaled.valid() ? scaled : image;

      // draw image
      if (image != null)
        {
          g.image(image, x, y + headerHeight, imageWidth, imageHeight);
          if (photo.type == Photo.ATTCH)
            {
              // small icon marking an attached image
              int is = Utility.inch(0.35), ix = Utility.inch(0.05);
              g.image(attached, x + ix, y + headerHeight + ix, is, is);
            }
        }

      // title
      g.font(bold);
      PlanPart pp = plan.part(part);
      String part = pp == null ? "" : pp.name;
      // The part name is shown only when the plan has at least two parts.
      if (plan.parts() >= 2 && part.length() != 0)
        part += "  " + sceneText;
      else
        part = sceneText;
      if (part.length() > 0)
        {
          int tw = g.width(part);
          g.solid(0xcf0000);
          // Red badge as wide as the text plus one descent of padding on each side.
          g.box(x, y + 2, tw + 2*g.descent(), titleHeight - 2);
          g.color(0xffffff);
          g.text(part, x + g.descent(), y + (titleHeight + g.ascent() - g.descent()) / 2);
        }

      g.font(normal);

      // percentage
      int fs2 = Utility.inch(0.27);
      int y0 = y + titleHeight;
      // x0 centers an fs2-sized icon in an fs-wide slot; the thumbnail and external icons use
      // slots 1 and 2, next to the percent in slot 0.
      int x0 = x + (fs - fs2) / 2;
      int y1 = y0 + (fs2 + g.ascent() - g.descent()) / 2;
      String p = Integer.toString(photo.percent) + "%";
      g.text(p, x + (fs - g.width(p)) / 2, y1);

      // thumbnail icon
      if (photo.thumbnail || hover)
        g.image(photo.thumbnail ? thumbnail : thumbnail_button, x0 + fs, y0, fs2, fs2);

      // external icon
      if (photo.attached() && PhotoItem.extern != null)
        g.image(extern, x0 + 2 * fs, y0, fs2, fs2);

      if (text == null)
        return;

      // description text
      int th = g.ascent() + g.descent();
      int ty0 = y + titleHeight + imageHeight + headerHeight + space + g.ascent();
      int tx0 = mx;
      for (int i = 0; i < text.length; i++)
        {
          String line = text[i];
          // Lines starting with the zero-width space are section headings from
          // PhotoDescription.plain() and are drawn bold.
          if (line.length() > 0 && line.charAt(0) == '\u200b')
            {
              g.font(bold);
              g.text(line, tx0, ty0);
              g.font(normal);
            }
          else
            g.text(line, tx0, ty0);
          ty0 += th;
        }
    }

  /**
   * A button that occupies header slot `index`, each slot ICON_SIZE wide, just below the title
   * band; subclasses supply action() and may override visible() to hide it.
   */
  public abstract static class FloatingButton
  {
    protected int index;
    protected int header, title, width;
    protected LabelButton.Renderer renderer;

    public FloatingButton(int index, String text1, String text2)
      {
        this.index = index;
        renderer = new LabelButton.Renderer(text1, text2);
        title = Utility.inch(TITLE_HEIGHT);
        header = Utility.inch(HEADER_HEIGHT);
        width = Utility.inch(ICON_SIZE);
      }

    public boolean hit(int x0, int y0, Sprite.Vector point)
      {
        if (visible())
          {
            // The hit area is a width-by-width square: with index 2 and width 48 it spans x0 + 96
            // up to x0 + 143.
            int x = x0 + index * width, y = y0 + title;
            if (x <= point.x && point.x < x + width && y <= point.y && point.y < y + width)
              return true;
          }
        return false;
      }

    public void draw(Canvas g, int x, int y)
      {
        if (visible())
          {
            int off = 0;
            renderer.draw(g, x + index * width + off, y + title + off, width, header, 0xe0e0e0, true);
          }
      }

    public boolean visible()
      {
        return true;
      }

    public abstract void action();
  }
}
