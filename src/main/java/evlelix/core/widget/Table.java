/*
 * Implements a scrollable table widget whose rows and columns come from an abstract Model.
 * Model.recalc lays the visible columns out as pixel offsets from the ruler's right edge. The
 * fixed leading columns always stay, and the next `hidden` columns are skipped, which is how
 * horizontal scrolling works. Table.draw paints in layers: Background fills, separators and row
 * highlights first, then Column.draw for each cell, then Header and Footer on top, then the
 * scroller and any menu. Table.model must attach a Model before anything is drawn. Pointer input
 * runs through grab, then drag, then click, drop or release, sharing the drag fields. Keys go
 * through typed for incremental search and through control for navigation.
 */
package evlelix.core.widget;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;
import evlelix.core.widget.skin.Skin;

import java.util.BitSet;
import java.util.List;

public class Table extends Navigable {

  /**
   * Milliseconds of idle typing after which typed() drops the accumulated search text and starts a
   * new search.
   */
  public static final int SEARCH_DELAY = 2000;
  /**
   * Milliseconds after which setSelection() forgets a pending range start and begins a new range.
   */
  public static final int SELECT_DELAY = 20000;

  public static final int STYLE_HEADER_GROOVE_SEPARATOR = 0x01;
  public static final int STYLE_HEADER_FULL_SEPARATOR = 0x02;

  /**
   * In ROW the Enter action and a double click go to Model.enter and Model.click. In SELECT they
   * build ranges in the Table's selection BitSet.
   */
  public enum Mode
  {
    ROW,
    SELECT,
  };

  public enum Align
  {
    LEFT,
    RIGHT,
    CENTER,
  };

  /**
   * Data source for a Table. Subclasses supply the row count, sorting, the anchor row and the
   * click and enter handling. The base class owns the column array, the header and footer, and the
   * fixed and hidden column counts that recalc turns into pixel offsets.
   */
  static public abstract class Model
  {
    /**
     * Shared group with index -1, given to every column that is not part of a caption run. recalc
     * and Header.draw skip group offsets and group captions when index is negative.
     */
    private static ColumnGroup emptyGroup = new ColumnGroup(Caption.empty(), -1);

    protected Column[] columns;
    protected Header header;
    protected Footer footer;
    /**
     * Number of columns right after the fixed ones that are scrolled out of view. recalc gives
     * them offsets of -1.
     */
    private int hidden;
    /**
     * Number of leading columns that stay visible while the others scroll horizontally. 0 means
     * none.
     */
    private int fixed;

    /**
     * Uniform row height in pixels, set by update. It is 0 until update runs.
     */
    protected int rowHeight;
    /**
     * Back-reference set by Table.model(Model). It stays null while the model is detached, and the
     * getters then fall back to defaults.
     */
    protected Table table;

    public Model()
    {
      this((Header)null, (Column[])null);
    }

    public Model(Column[] columns)
    {
      this(null, columns);
    }

    public Model(Header header)
    {
      this(header, (Column[])null);
    }

    public Model(List<? extends Column> columns)
    {
      this(null, columns.toArray(new Column[columns.size()]));
    }

    public Model(Header header, List<? extends Column> columns)
    {
      this(header, columns.toArray(new Column[columns.size()]));
    }

    /**
     * Every other constructor ends here. A null header is replaced by a default Header, while null
     * columns leave the model with zero columns. Offsets are not computed yet; update does that
     * once a Table attaches the model.
     */
    public Model(Header header, Column[] columns)
    {
      fixed = 0;
      hidden = 0;
      structure(columns);
      this.header = header != null ? header : new Header();
    }

    public void structure(List<? extends Column> columns)
    {
      structure(columns == null ? null : columns.toArray(new Column[columns.size()]));
    }

    /**
     * Copies the array, but writes model and group into the Column objects themselves, so a Column
     * should belong to one model at a time. Adjacent columns whose caption is the same Caption
     * object (compared with ==, not by value) and non-empty form one group, indexed by its first
     * column. For example, captions A, A, B with a shared A give columns 0 and 1 a group with
     * index 0, and column 2 gets emptyGroup. Offsets are not refreshed here; update, fixed, hidden
     * or columnWidth recompute them.
     */
    public void structure(Column[] columns)
    {
      if (columns != null) {
        this.columns = columns.clone();
        if (columns.length > 0) {
          columns[0].model = this;
          columns[0].group = emptyGroup;
        }
        ColumnGroup group = null;
        for (int i = 1; i < columns.length; ++i) {
          columns[i].model = this;
          // Column 0 got emptyGroup above. It is reassigned to the new group here when column 1
          // continues its caption.
          if (columns[i - 1].caption == columns[i].caption && columns[i].caption.length() > 0) {
            if (group == null) {
              group = new ColumnGroup(columns[i].caption, i - 1);
              // Grouped columns show the group caption on the upper header line and their own
              // description on the lower one, so a null description becomes empty to keep
              // Header.draw from reading null.
              if (columns[i - 1].description == null) {
                columns[i - 1].description = Caption.empty();
              }
              columns[i - 1].group = group;
            }
            columns[i].group = group;
            if (columns[i].description == null) {
              columns[i].description = Caption.empty();
            }
          }
          else {
            columns[i].group = emptyGroup;
            // Ends the current run, so a later column repeating the same caption starts a new
            // group.
            group = null;
          }
        }
      }
      else {
        this.columns = null;
      }
    }

    public int columns()
    {
      return columns == null ? 0 : columns.length;
    }

    public Column column(int column)
    {
      // Returns null for a detached column array or an out-of-range index instead of throwing.
      return columns == null || column < 0 || column >= columns.length ? null : columns[column];
    }

    public Table table()
    {
      return table;
    }

    public Mode mode()
    {
      // A detached model reports ROW, which is also what Table sets at construction.
      return table == null ? Mode.ROW : table.mode;
    }

    public void mode(Mode mode)
    {
      if (table != null) {
        table.mode(mode);
      }
    }

    public EmbeddedMenu menu()
    {
      return null;
    }

    public Header header()
    {
      return header;
    }

    /**
     * A null header is ignored and the current one is kept. When attached, the new header is
     * styled from the table's skin at once, so it draws with the right sizes.
     */
    public void header(Header header)
    {
      if (header != null) {
        this.header = header;
        if (table != null) {
          header.update(table.context.skin());
        }
      }
    }

    public Footer footer()
    {
      return footer;
    }

    /**
     * Unlike header, null is accepted and removes the footer. Table then reserves no footer
     * height.
     */
    public void footer(Footer footer)
    {
      this.footer = footer;
      if (footer != null && table != null) {
        footer.update(table.context.skin());
      }
    }

    /**
     * Row count. Table reads it on every draw, every keyboard step and every selection operation.
     */
    public abstract int rows();
    /**
     * Returns whether the order changed. Only then does Table.doSort reload the active row and
     * clear the selection.
     */
    public abstract boolean sort(int column);
    public abstract boolean ascending();
    public abstract int order();
    /**
     * The anchor is the model's remembered active row. Table writes it from showActive and click,
     * and reads it back in changed and doSort.
     */
    public abstract void anchor(int row);
    public abstract int anchor();
    public abstract void click(int row, Click click);
    public abstract void enter(int row);

    public boolean filter(int row)
    {
      return false;
    }

    /**
     * Width in pixels of an optional strip left of the first column. Column offsets are relative
     * to its right edge, and Table.draw widens values of 1 to 3 up to 4.
     */
    public int rulerWidth()
    {
      return 0;
    }

    public int fixed()
    {
      return fixed;
    }

    /**
     * Values outside 1 to columns()-1 become 0, so at least one column always remains scrollable.
     * For example, with 5 columns fixed(5) gives 0 and fixed(2) gives 2.
     */
    public void fixed(int fixed)
    {
      this.fixed = fixed > 0 && fixed < columns() ? fixed : 0;
      recalc();
    }

    /**
     * Accepts only hidden + fixed <= columns(), for example up to 3 with 5 columns and 2 fixed.
     * Other values are ignored without error. Table callers keep it to columns - fixed - 1 so one
     * scrolling column stays visible.
     */
    private void hidden(int hidden)
    {
      if (hidden >= 0 && hidden + fixed < columns() + 1) {
        this.hidden = hidden;
        recalc();
      }
    }

    /**
     * Last row that may be at the top while the bottom rows still fill height. It uses the uniform
     * rowHeight, not rowHeight(row). For example, 100 rows, height 300 and rowHeight 30 give 90.
     * Fewer rows than fit give 0.
     */
    protected int lastTopRow(int height)
    {
      int lastrow = rows() - height / rowHeight;
      return lastrow < 0 ? 0 : lastrow;
    }

    /**
     * Per-row height hook. The default returns the uniform height, but Table's scrolling and
     * hit-testing loops call this per row, so overrides are honoured there.
     */
    protected int rowHeight(int row)
    {
      return rowHeight;
    }

    /**
     * Only an index in range changes anything; otherwise it returns 0. The offsets are recomputed
     * only when Column.width(int) reports a value different from the old width.
     */
    public int columnWidth(int column, int width)
    {
      if (column >= 0 && column < columns()) {
        Column col = columns[column];
        int oldwidth = col.width();
        int newwidth = col.width(width);
        if (oldwidth != newwidth) {
          recalc();
        }
        return newwidth;
      }
      else {
        return 0;
      }
    }

    /**
     * Walks the columns left to right, accumulating x from 0 at the ruler's edge. Hidden columns
     * get -1 offsets, and each group spans its visible members. When a group's first column is
     * hidden, inGroup makes the next visible column start the group. For example, with fixed 1,
     * hidden 1, widths 100, and columns 1 and 2 grouped: column 0 gets 0..100, column 1 gets -1,
     * and column 2 gets 100..200, as does the group.
     */
    private void recalc()
    {
      if (columns != null) {
        boolean inGroup = false;
        for (int i = 0, x = 0; i < columns.length; ++i) {
          Column column = columns[i];
          ColumnGroup group = column.group;
          if (i >= fixed && i < fixed + hidden) {
            column.beginOffset = -1;
            column.endOffset = -1;
            // Only the group's own first column resets its offsets. A fully hidden group keeps
            // -1..-1, which Header.draw treats as nothing to draw.
            if (group.index == i) {
              inGroup = true;
              group.beginOffset = -1;
              group.endOffset = -1;
            }
          }
          else {
            column.beginOffset = x;
            x += column.width();
            column.endOffset = x;
            if (group.index >= 0) {
              if (group.index == i || inGroup) {
                group.beginOffset = column.beginOffset;
                inGroup = false;
              }
              // Every visible member extends the group end, so it ends at the last visible member.
              group.endOffset = x;
            }
          }
        }
      }
    }
    public void select(int row)
    {
    }
    /**
     * Returns the row matching the typed prefix, or -1. typed() also ignores results outside 0 to
     * rows()-1.
     */
    public int search(String s)
    {
      return -1;
    }
    public void insert()
    {
    }
    public void delete()
    {
    }
    public void copy()
    {
    }
    /**
     * Called by Table.model when attaching. Row height becomes 1.5 times the font size, for
     * example 24 for a 16 px font. recalc runs last because Column.update may change widths.
     */
    public void update(Context context)
    {
      Skin skin = context.skin();
      rowHeight = (int)(skin.font().size() * 1.5);
      if (header != null) {
        header.update(skin);
      }
      if (footer != null) {
        footer.update(skin);
      }
      if (columns != null) {
        for (int i = 0; i < columns.length; ++i) {
          columns[i].update(skin);
        }
      }
      recalc();
    }
    public void changed()
    {
    }
    /**
     * Called for each visible row before its cells are drawn, with the whole row rectangle inside
     * the border. The default draws nothing.
     */
    public void drawRow(Canvas canvas, int x, int y, int width, int height, int row)
    {
    }
  };

  /**
   * Paints the table body layers. A colour of -1 means not set, and frame, shading, odd, active
   * and activeframe are skipped in that case. The background fill is always issued.
   */
  public static class Background
  {
    protected int background;
    protected int rulerbackground;
    protected int shading;
    protected int frame;
    protected int odd;
    protected int active;
    protected int activeframe;
    protected int selection;
    protected boolean drawFrame;

    public Background(boolean drawFrame)
    {
      this.drawFrame = drawFrame;
      background = -1;
      shading = -1;
      frame = -1;
      odd = -1;
      rulerbackground = -1;
      active = -1;
      activeframe = -1;
      // Default selection colour until update reads the skin.
      selection = SELECTION_COLOR;
    }

    /**
     * Two pixels when a frame is drawn, one for the frame line and one for the inner shading line.
     * Table.draw insets rows and cells by this amount.
     */
    public int border()
    {
      return drawFrame ? 2 : 0;
    }

    public void background(Canvas canvas, int x, int y, int width, int height)
    {
      canvas.solid(background);
      canvas.box(x, y, width, height);
      if (drawFrame && frame != -1) {
        canvas.color(frame);
        canvas.box(x, y, width, height);
        // The shading box sits one pixel inside the frame, giving a two-line border.
        if (shading != -1) {
          canvas.color(shading);
          canvas.box(x + 1, y + 1, width - 2, height - 2);
        }
      }
    }

    /**
     * Hook for painting the client area between header and footer, right of the ruler. The default
     * does nothing.
     */
    public void client(Canvas canvas, int x, int y, int width, int height)
    {
    }

    public void ruler(Canvas canvas, int x, int y, int width, int height)
    {
      canvas.solid(rulerbackground);
      canvas.box(x, y, width, height);
    }

    public void column(Canvas canvas, int x, int y, int width, int height, int column, int fixed)
    {
      // Draws only at the right edge of the last fixed column (column + 1 == fixed), marking where
      // scrolling starts. With fixed 0 it never draws.
      if (column + 1 == fixed && frame != -1) {
        x += width - 1;
        int bottom = y + height - 1;
        canvas.color(frame);
        canvas.line(x, y, x, bottom);
        if (shading != -1) {
          canvas.color(shading);
          canvas.line(x + 1, y, x + 1, bottom);
        }
      }
    }

    public void row(Canvas canvas, int x, int y, int width, int height, int ruler, int row)
    {
      // Stripes odd rows only, inset one pixel on each side to keep clear of the frame.
      if (odd != -1 && row % 2 == 1) {
        canvas.solid(odd);
        canvas.box(x + 1, y, width - 2, height);
      }
    }

    /**
     * Fill and outline are independent, so a skin may set either or both.
     */
    public void active(Canvas canvas, int x, int y, int width, int height)
    {
      if (active != -1) {
        canvas.solid(active);
        canvas.box(x + 1, y, width - 2, height);
      }
      if (activeframe != -1) {
        canvas.color(activeframe);
        canvas.box(x + 1, y, width - 2, height);
      }
    }

    public void selection(Canvas canvas, int x, int y, int width, int height)
    {
      canvas.solid(selection);
      canvas.box(x + 1, y, width - 2, height);
    }

    /**
     * Reads every colour from the skin. The selection colour falls back first to the active
     * shading, then to the active background ORed with SELECTION_ALPHA, then to SELECTION_COLOR.
     * For example, active 0x3366cc with no shading gives 0x603366cc.
     */
    public void update(Skin skin)
    {
      background = skin.background();
      shading = skin.shading();
      frame = skin.frame();
      odd = skin.integer("odd", -1);
      rulerbackground = skin.button().background();
      active = skin.active().background();
      activeframe = skin.active().frame();
      selection = skin.active().shading();
      if (selection == -1) {
        selection = active == -1 ? SELECTION_COLOR : (SELECTION_ALPHA | active);
      }
    }
  };

  /**
   * One table column. Subclasses supply the cell text per row. The base class draws an optional
   * icon and the text with alignment, and stores the width that Model.recalc turns into offsets.
   */
  static public abstract class Column
  {
    /**
     * Pixel range of the column relative to the ruler's right edge, written by Model.recalc. Both
     * are -1 while the column is hidden.
     */
    private int beginOffset;
    private int endOffset;
    private ColumnGroup group;

    protected Model model;
    /**
     * Footer text cached from summary() by Table.changed. Null or empty means the footer cell
     * stays blank.
     */
    protected String summary;
    protected Caption caption;
    protected Caption description;
    protected Align align;
    /**
     * Width in pixels. It starts at inch(1.2) and changes through width(int), Model.columnWidth or
     * a header resize drag.
     */
    protected int width;

    public Column(String caption)
    {
      this(new Caption(caption), null, Align.LEFT);
    }
    public Column(Caption caption)
    {
      this(caption, null, Align.LEFT);
    }
    public Column(String caption, String description)
    {
      this(new Caption(caption), new Caption(description), Align.LEFT);
    }
    public Column(Caption caption, Caption description)
    {
      this(caption, description, Align.LEFT);
    }
    public Column(String caption, Align align)
    {
      this(new Caption(caption), null, align);
    }
    public Column(Caption caption, Align align)
    {
      this(caption, null, align);
    }
    public Column(String caption, String description, Align align)
    {
      this(new Caption(caption), new Caption(description), align);
    }
    /**
     * A null caption becomes empty, but the description stays null until Model.structure fills it
     * for grouped columns. description() hides that null from callers.
     */
    public Column(Caption caption, Caption description, Align align)
    {
      this.caption = caption == null ? Caption.empty() : caption;
      this.description = description;
      this.align = align;
      width = inch(1.2);
    }

    public Caption caption()
    {
      return caption;
    }

    public Caption description()
    {
      return description == null ? Caption.empty() : description;
    }

    public Box icon()
    {
      return null;
    }

    /**
     * Per-row icon drawn before the cell text. Null means text only.
     */
    public Box icon(int row)
    {
      return null;
    }

    public abstract String content(int row);

    public Align align()
    {
      return align;
    }

    public int width()
    {
      return width;
    }

    /**
     * Stores the value unchecked and returns it. Model.columnWidth and Table.drag compare the
     * result with the old width to decide whether offsets need recomputing.
     */
    public int width(int width)
    {
      return this.width = width;
    }

    /**
     * When true, the footer draws arrows on both sides of the summary, and clicks near either end
     * call paging instead of Footer.click.
     */
    public boolean pageable()
    {
      return false;
    }

    public void paging(boolean forward)
    {
    }

    /**
     * True centres the header caption; false makes the header use align().
     */
    public boolean centeredHead()
    {
      return true;
    }

    /**
     * The icon is a square derived from font metrics: gap = descent and w = descent/2 + ascent.
     * For example, ascent 12 and descent 4 give a 14 px icon, a 4 px gap and 18 px in total. Right
     * or centre alignment applies only when icon plus text fit; otherwise drawing starts at x so
     * the beginning stays visible.
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, int row)
    {
      Align align = align();
      Box icon = icon(row);
      String text = content(row);
      // w: icon size, gap: space after the icon, iw: total width taken by the icon
      int w = 0, iw = 0, gap = 0;
      if (icon != null) {
        gap = canvas.descent();
        w = gap / 2 + canvas.ascent();
        iw = w + gap;
      }
      if (align != Align.LEFT) {
        int tw = iw + canvas.width(text);
        if (tw < width) {
          x += align == Align.CENTER ? (width - tw) / 2 : width - tw;
        }
      }
      if (icon != null) {
        // The icon draws between save and restore so any canvas state it changes does not leak
        // into the text drawn next.
        canvas.save();
        icon.draw(canvas, x, y + (height - w) / 2, w, w);
        canvas.restore();
        x += gap + w;
      }
      // Centres the ascent-descent box vertically. For example, height 24, ascent 12 and descent 4
      // put the baseline at y + 16.
      canvas.text(text, x, y + (height + canvas.ascent() - canvas.descent()) / 2);
    }

    /**
     * Table.click calls this with head true for header clicks. Returning true stops the column
     * from being sorted.
     */
    public boolean click(boolean head, Click click, int x, int y)
    {
      return false;
    }

    public void update(Skin skin)
    {
    }

    public boolean ascending()
    {
      return true;
    }

    /**
     * Null means no footer text. Table.changed caches the result into the summary field.
     */
    public String summary()
    {
      return null;
    }
  };

  /**
   * A run of adjacent columns sharing one caption, shown as a single caption above the members'
   * descriptions. index is the first member's column, or -1 for the shared no-group instance, and
   * the offsets span its visible members.
   */
  static protected class ColumnGroup
  {
    private int beginOffset;
    private int endOffset;

    protected int index;
    protected int width;
    protected Caption caption;

    public ColumnGroup(Caption caption, int index)
    {
      this.caption = caption;
      this.index = index;
    }

    public Caption caption()
    {
      return this.caption;
    }
  };

  /**
   * Bar under the rows. It repeats the column separators and draws each column's cached summary,
   * with paging arrows for pageable columns. It draws nothing until update has given it a brush.
   */
  static public class Footer
  {
    protected int background;
    protected int gradient;
    protected int foreground;
    protected int frame;
    protected int shading;
    protected int padding;
    protected int linepadding;
    protected int footheight;
    protected int spacing;
    protected boolean fullheader;
    protected boolean grooveheader;
    protected Font font;
    protected Brush brush;

    /**
     * Called by Table.changed after the column summaries have been refreshed.
     */
    public void changed(Model model)
    {
    }

    /**
     * Called by Table.click for a footer press over a column, unless a paging arrow zone took it.
     */
    public void click(Model model, Column col, int x, int y, int width, int height, Vector vector, Click click)
    {
    }

    /**
     * Pageable columns give up one square of the bar's height on each side for the arrows and
     * centre the text between them. The arrows are drawn only when some width remains.
     */
    protected void cell(Canvas canvas, Model model, Column col, int x, int y, int width, int height, Brush brush)
    {
      if (col.summary != null && col.summary.length() > 0) {
        Align align;
        if (col.pageable()) {
          x += height;
          width -= 2 * height;
          if (width > 0) {
            if (model.table.leftarrow != null) {
              model.table.leftarrow.draw(canvas, x - height, y, height, height);
            }
            if (model.table.rightarrow != null) {
              model.table.rightarrow.draw(canvas, x + width + height, y, height, height);
            }
          }
          align = Align.CENTER;
        }
        else {
          align = col.align();
        }
        canvas.font(brush.font());
        canvas.color(brush.foreground());
        int padding = inch(0.02);
        if (width > 0) {
          canvas.clip(x, y, width, height);
          int offset;
          if (align == Align.LEFT) {
            offset = padding;
          }
          else {
            // For right alignment the text ends padding + 2 pixels from the edge. For example,
            // width 100, text 40 and padding 2 give offset 56. A too-long text is pinned at
            // padding and clipped.
            offset = width - canvas.width(col.summary);
            offset = align == Align.CENTER ? offset / 2 : offset - (padding + 2);
            if (offset < padding) {
              offset = padding;
            }
          }
          canvas.text(col.summary, x + offset, y + (height + canvas.ascent() - canvas.descent()) / 2);
          canvas.clip();
        }
      }
    }

    /**
     * Paints the background, separators at each visible column's right edge and the ruler edge,
     * then the summary cells, then the frame. Separators use the frame colour, or the foreground
     * when there is no frame. Groove style adds a second line one pixel right in the shading
     * colour.
     */
    public void draw(Canvas canvas, Model model, int x, int y, int width, int height, int ruler)
    {
      if (brush == null) {
        return;
      }
      int ch = frame == -1 ? foreground : frame;
      int cs = grooveheader && frame != -1 ? shading : -1;

      if (gradient == -1) {
        canvas.solid(background);
      }
      else {
        canvas.gradient(background, 0, y, gradient, 0, y + height);
      }
      canvas.box(x, y, width, height);

      int columns = model.columns();
      int fixed = model.fixed + model.hidden;
      // Full separators run to within 1 pixel of the edges, or 2 when grooved. Otherwise they keep
      // linepadding from both edges.
      int padding = fullheader ? (cs == -1 ? 1 : 2) : linepadding;
      for (int i = 0; i < columns; ++i) {
        Column col = model.columns[i];
        if (i < model.fixed || i >= fixed) {
          // Columns are in left-to-right order, so the first one starting past the right edge ends
          // the loop.
          if (col.beginOffset + ruler > width) {
            break;
          }
          int lx = ruler + col.endOffset - 2;
          canvas.color(ch);
          canvas.line(x + lx, y + padding, x + lx, y + height - padding);
          if (cs != -1) {
            ++lx;
            canvas.color(cs);
            canvas.line(x + lx, y + padding, x + lx, y + height - padding);
          }
        }
      }

      if (ruler > 0) {
        int lx = ruler - 2;
        canvas.color(ch);
        canvas.line(x + lx, y + padding, x + lx, y + height - padding);
        if (cs != -1) {
          ++lx;
          canvas.color(cs);
          canvas.line(x + lx, y + padding, x + lx, y + height - padding);
        }
      }

      for (int i = 0; i < columns; ++i) {
        Column col = model.columns[i];
        if (i < model.fixed || i >= fixed) {
          if (col.beginOffset + ruler > width) {
            break;
          }
          int cx = x + ruler + col.beginOffset;
          int cw = col.endOffset - col.beginOffset;
          // Narrows the last partly visible cell so its clip stays inside the bar.
          if (cx + cw > width) {
            cw = width - cx;
          }
          cell(canvas, model, col, cx, y, cw, height, brush);
        }
      }

      if (frame != -1) {
        canvas.color(frame);
        canvas.box(x, y, width, height);
        if (shading != -1) {
          canvas.color(shading);
          canvas.box(x + 1, y + 1, width - 2, height - 2);
        }
      }
    }

    /**
     * Bar height, which is 1.6 times the font size after update and 0 before it.
     */
    public int height()
    {
      return footheight;
    }

    /**
     * Takes all colours and the font from the skin's button brush, so the footer matches the
     * header. Sizes scale with the font; for example, a 15 px font gives a footheight of 24.
     */
    public void update(Skin skin)
    {
      brush = skin.button();
      font = brush.font();
      background = brush.background();
      gradient = brush.gradient();
      foreground = brush.foreground();
      frame = brush.frame();
      shading = brush.shading();
      linepadding = brush.integer("line-padding", (int)(font.size() * 0.4));
      footheight = (int)(font.size() * 1.6);
      padding = brush.space() == 0 ? (int)(font.size() * 0.3) : brush.space();
      fullheader = brush.bool("header-full-separator");
      grooveheader = brush.bool("header-groove");
      spacing = inch(0.02);
    }
  };

  /**
   * Two-line column header, 2 × headlineunit tall. Grouped columns show the group caption on the
   * upper line and their description on the lower line. Other columns show a caption, centred when
   * there is no description. The sorted column gets an order indicator at its right edge.
   */
  static public class Header
  {
    protected int defaultwidth;
    protected int background;
    protected int gradient;
    protected int foreground;
    protected int frame;
    protected int shading;
    protected int padding;
    protected int iconheight;
    protected int linepadding;
    protected int headlineunit;
    protected boolean fullheader;
    protected boolean grooveheader;

    protected Font font;
    protected Bitmap indicatorAsc;
    protected Bitmap indicatorDesc;

    /**
     * Defaults from the global font and black on white, used until update applies a skin.
     */
    public Header()
    {
      defaultwidth = Utility.inch(1.5);
      font = Font.global();
      background = 0xffffff;
      gradient = -1;
      foreground = 0x000000;
      frame = -1;
      shading = -1;
      padding = (int)(font.size() * 0.3);
      linepadding = (int)(font.size() * 0.25);
      iconheight = (int)(font.size() * 1.25);
      headlineunit = (int)(font.size() * 1.6);
      fullheader = false;
      grooveheader = false;
    }

    public int height()
    {
      // Two text lines. For example, a 15 px font gives a headlineunit of 24 and a height of 48.
      return 2 * headlineunit;
    }

    /**
     * Draws one caption clipped to its cell line. w is the text width plus an icon square of line
     * - 2 × padding and a padding gap. cw is the cell width, cut at right when the column runs
     * past the visible edge. width is the column's end offset, so cw = width - offset; for
     * example, offset 100 and width 199 give 99. An alignment offset below 0 falls back to
     * padding.
     */
    private void item(Canvas canvas, int ruler, int offset, int y, int width, int line, int right, int dx, int padding, Align align, Caption caption, Box icon, int bg)
    {
      String text = caption == null ? "" : caption.value;
      int w = 0;
      if (text.length() > 0) {
        w = canvas.width(text);
      }
      if (icon != null) {
        if (w > 0) {
          w += padding;
        }
        w += line - 2 * padding;
      }
      int cw = (width + ruler > right ? right - ruler - offset : width - offset);
      int bx = 0;
      if (align != Align.LEFT) {
        bx = (align == Align.CENTER) ? ((cw - w) / 2) : ((cw - w) - padding - 2);
        if (bx < 0) {
          bx = padding;
        }
      }
      int cx = bx + offset + ruler;
      int lx = ruler + offset;
      canvas.clip(lx, y, cw - padding, line);
      if (icon != null) {
        icon.draw(canvas, cx, y + padding, line - 2 * padding, line - 2 * padding);
        cx += line - padding;
        canvas.color(bg);
      }
      if (text.length() > 0) {
        canvas.text(text, cx, y + dx);
      }
      canvas.clip();
    }

    /**
     * Draws the ascending or descending bitmap w wide and 3w tall, ending just left of x and
     * centred on y. For example, headlineunit 24 and padding 2 give w = 6, so a 6 × 18 image.
     * Nothing is drawn before update has built the bitmaps.
     */
    public void orderIndicator(Canvas canvas, Model model, int x, int y, int padding)
    {
      if (indicatorAsc != null) {
        int w = (headlineunit - 2 * padding) / 3;
        canvas.image(model.ascending() ? indicatorAsc : indicatorDesc, x - w - padding - 2, y - 3 * w / 2, w, 3 * w);
      }
    }

    /**
     * First pass draws the column separators, starting at i = -1 for the ruler edge when there is
     * a ruler. Second pass draws group captions, the column captions and the sort indicator. A
     * frame, if any, goes on top last. model.fixed + model.hidden is the first column past the
     * hidden ones, so a column is visible when i < fixed or i >= that value.
     */
    public void draw(Canvas canvas, Model model, int x, int y, int width, int height, int ruler)
    {
      int ch = frame == -1 ? foreground : frame;
      int cs = grooveheader && frame != -1 ? shading : -1;
      if (gradient == -1) {
        canvas.solid(background);
      }
      else {
        canvas.gradient(background, 0, y, gradient, 0, y + height);
      }
      canvas.box(x, y, width, height);

      int columns = model.columns();
      int padding = inch(0.02);
      int fixed = model.fixed + model.hidden;
      int padding2 = fullheader ? (cs == -1 ? 1 : 2) : linepadding;
      int correction = 0;
      for (int i = ruler > 0 ? -1 : 0; i < columns; ++i) {
        Column col = (i < 0 ? null : model.columns[i]);
        if (i < model.fixed || i >= fixed) {
          if (col != null && col.beginOffset + ruler > width) {
            break;
          }
          int lx = col == null ? ruler - 2 : ruler + col.endOffset - 2;
          // The last fixed column's separator is a zigzag when columns are hidden behind it,
          // otherwise a plain line. correction records how much it reaches right, so group boxes
          // drawn later stop short of it.
          if (i == model.fixed - 1) {
            if (model.hidden > 0) {
              // zigzag separator marks hidden columns after the fixed ones
              canvas.color(ch);
              // The zigzag splits the usable height into thirds and swings a third of a segment
              // each way. For example, height 48 and padding2 3 give segment 14 and a = 4.
              int segment = (height - 2 * padding2) / 3, a = segment / 3;
              for (int k = 0; k < (cs == -1 ? 1 : 2); ++k, ++lx) {
                canvas.line(lx, padding2, lx - a, padding2 + segment);
                canvas.line(lx - a, padding2 + segment, lx + a, height - padding2 - segment);
                canvas.line(lx + a, height - padding2 - segment, lx, height - padding2);
                canvas.color(cs);
              }
              correction = a;
            }
            else {
              canvas.color(ch);
              canvas.line(lx, padding2, lx, height - padding2);
              if (cs != -1) {
                ++lx;
                canvas.color(cs);
                canvas.line(lx, padding2, lx, height - padding2);
              }
              correction = 2;
            }
          }
          else {
            canvas.color(ch);
            canvas.line(lx, padding2, lx, height - padding2);
            if (cs != -1) {
              ++lx;
              canvas.color(cs);
              canvas.line(lx, padding2, lx, height - padding2);
            }
          }
        }
      }

      canvas.font(font);
      canvas.color(foreground);

      int headlineunit2 = height / 2;
      int ds = (headlineunit + canvas.ascent() - canvas.descent()) / 2;
      for (int i = 0, offset = 0; i < columns; ++i) {
        // The sorted column reserves the indicator width plus padding and one pixel at its right,
        // so captions do not overlap the indicator.
        offset = (i == model.order() ? (padding + (headlineunit - 2 * padding) / 3 + 1) : 0);
        Column col = model.columns[i];
        ColumnGroup group = col.group;
        // Checked before the visibility test because the group's first column may be hidden while
        // later members are visible. Fully hidden groups have equal offsets and are skipped.
        if (group.index == i && group.beginOffset < group.endOffset) {
          if (gradient == -1) {
            canvas.solid(background);
          }
          else {
            canvas.gradient(background, 0, y, gradient, 0, y + height);
          }
          int cx = ruler + group.beginOffset;
          int cw = ruler + group.endOffset - cx - 3;
          int cy = y + headlineunit2 - 1;
          // Repaints the upper half across the whole group to cover the separators drawn in the
          // first pass, then underlines it. A grooved style adds a shading line and moves the
          // frame line up one pixel.
          canvas.box(cx, y, cw + 1 - correction, headlineunit2 - 1);
          if (cs != -1) {
            canvas.color(cs);
            canvas.line(cx, cy, cx + cw, cy);
            --cy;
          }
          canvas.color(ch);
          canvas.line(cx, cy, cx + cw, cy);
          canvas.color(foreground);
          item(canvas, ruler, group.beginOffset, y, group.endOffset - 1, headlineunit2, width, ds, padding, Align.CENTER, group.caption, null, foreground);
        }

        if (i < model.fixed || i >= fixed) {
          if (col.beginOffset + ruler > width) {
            break;
          }
          Align align = col.centeredHead() ? Align.CENTER : col.align();

          if (group.index >= 0) {
            // The indicator appears only when the column is wider than the reserved space plus
            // padding.
            if (offset > 0 && col.endOffset - padding - col.beginOffset > offset) {
              orderIndicator(canvas, model, ruler + col.endOffset - 1, y + 3 * height / 4, padding);
            }
            item(canvas, ruler, col.beginOffset, y + headlineunit2, col.endOffset - 1 - offset, headlineunit2, width, ds, padding, align, col.description, col.icon(), foreground);
          }
          else {
            if (offset > 0 && col.endOffset - padding - col.beginOffset > offset) {
              orderIndicator(canvas, model, ruler + col.endOffset - 1, y + headlineunit2, padding);
            }
            Caption caption = col.description();
            // A column without a description centres its caption across both lines by starting a
            // quarter of the height down.
            if (caption == null || caption.length() == 0) {
              item(canvas, ruler, col.beginOffset, y + height / 4, col.endOffset - 1 - offset, headlineunit2, width, ds, padding, align, col.caption, col.icon(), foreground);
            }
            else {
              item(canvas, ruler, col.beginOffset, y, col.endOffset - 1 - offset, headlineunit2, width, ds, padding, align, col.caption, col.icon(), foreground);
              item(canvas, ruler, col.beginOffset, y + headlineunit2, col.endOffset - 1 - offset, headlineunit2, width, ds, padding, align, caption, col.icon(), foreground);
            }
          }
        }
      }

      if (frame != -1) {
        canvas.color(frame);
        canvas.box(x, y, width, height);
        if (shading != -1) {
          canvas.color(shading);
          canvas.box(x + 1, y + 1, width - 2, height - 2);
        }
      }
    }

    /**
     * Reads the button brush like Footer.update, then renders both sort indicators once into
     * inch(1.0) × inch(3.0) bitmaps. Each is three stacked circles in semi-transparent foreground:
     * two small then a large one for ascending, the reverse for descending. Each circle is painted
     * four times with a growing radius.
     */
    public void update(Skin skin)
    {
      Brush brush = skin.button();
      font = brush.font();
      background = brush.background();
      gradient = brush.gradient();
      foreground = brush.foreground();
      frame = brush.frame();
      shading = brush.shading();
      padding = brush.space() == 0 ? (int)(font.size() * 0.3) : brush.space();
      linepadding = brush.integer("line-padding", (int)(font.size() * 0.4));
      iconheight = brush.integer("icon-size", (int)(font.size() * 1.25));
      headlineunit = (int)(font.size() * 1.6);
      fullheader = brush.bool("header-full-separator");
      grooveheader = brush.bool("header-groove");

      int l = inch(1.0);
      double r1 = inch(0.4);
      double r2 = inch(0.22);

      indicatorAsc = new Bitmap(l, 3 * l);
      indicatorDesc = new Bitmap(l, 3 * l);
      for (int i = 0; i < 2; ++i) {
        Bitmap result = i == 0 ? indicatorAsc : indicatorDesc;
        Canvas canvas = result.canvas();
        canvas.solid(0x60000000 | foreground);
        for (int j = 0; j < 4; ++j) {
          double dr = j * r2 / 10.0;
          if (i == 0) {
            canvas.circle(l / 2, 3 * l / 4, r2 + dr);
            canvas.circle(l / 2, 3 * l / 2, r2 + dr);
            canvas.circle(l / 2, 5 * l / 2, r1 + dr);
          }
          else {
            canvas.circle(l / 2, l / 2, r1 + dr);
            canvas.circle(l / 2, 3 * l / 2, r2 + dr);
            canvas.circle(l / 2, 9 * l / 4, r2 + dr);
          }
        }
        canvas.drop();
      }
    }
  };

  /**
   * Live Selection view over the Table's state. The active row always counts as selected. The
   * BitSet exists only in SELECT mode, so in ROW mode at most the active row is selected and
   * clear, all and complement do nothing.
   */
  protected class TableSelection extends Selection
  {
    @Override
    public int rows()
    {
      return model == null ? 0 : model.rows();
    }

    @Override
    public boolean selected(int row)
    {
      if (model == null || row < 0 || row >= model.rows()) {
        return false;
      }
      return row == activerow ? true : selection == null ? false : selection.get(row);
    }

    @Override
    public int count()
    {
      if (model == null) {
        return 0;
      }
      if (selection == null) {
        return activerow >= 0 && activerow < model.rows() ? 1 : 0;
      }
      // Adds the active row only when its bit is not already set, so it is not counted twice.
      return selection.cardinality() + (activerow >= 0 && activerow < model.rows() && !selection.get(activerow) ? 1 : 0);
    }

    @Override
    public void clear()
    {
      if (selection != null) {
        selection.clear();
        invalidate();
      }
    }

    @Override
    public void all()
    {
      if (selection != null && model != null) {
        // Sets bits 0 to rows()-1; the range end is exclusive.
        selection.set(0, model.rows());
        invalidate();
      }
    }

    @Override
    public void complement()
    {
      if (selection != null && model != null) {
        selection.flip(0, model.rows());
        invalidate();
      }
    }
  };

  public static final int ROWSELECT = 0x0001;
  public static final int MULTISELECT = 0x0002;
  public static final int HEADER = 0x0004;
  public static final int RULER = 0x0008;

  protected Model model;
  protected Background painter;
  protected Scroller scroller;

  /**
   * Index of the first visible row. Scrolling changes only this.
   */
  protected int top;
  /**
   * Start row of a pending SELECT range, or -1 when none. A value of 0 or more also makes typed()
   * restart its search.
   */
  protected int lastrow;
  protected int activerow;
  protected int activecolumn;
  protected int cellpadding;
  /**
   * -2 when no header press is active, -1 when the ruler edge was grabbed, otherwise the index of
   * the column being resized. click sorts only while it is -2.
   */
  protected int dragcolumn;
  /**
   * Row pressed by grab, or -1. It is shown as selected while held, and click reads it to decide
   * which row was hit.
   */
  protected int dragrow;
  /**
   * Drag accumulators. For a column resize dragmovex starts at the press x so it tracks the
   * pointer. For other drags both start at 0 and sum the deltas until a step is consumed.
   */
  protected int dragmovex;
  protected int dragmovey;
  /**
   * Left edge of the column being resized, in widget coordinates. The new width is dragmovex minus
   * this.
   */
  protected int dragcolumnstart;
  /**
   * Drag distance per hidden-column step and per row step, set in update from inch(1.2) and 1.4
   * times the font size.
   */
  protected int dragstepx;
  protected int dragstepy;
  protected String searchtext;
  protected long searchtime;

  protected Font font;
  protected int foreground;
  protected int activebackground;
  protected int activeforeground;
  protected int buttonforeground;
  /**
   * Scroller movement below one row step, carried over to the next move call so slow drags still
   * scroll.
   */
  protected int scrollremains;

  /**
   * Paging arrows for pageable footer cells, built from the skin in update.
   */
  protected Box leftarrow;
  protected Box rightarrow;

  protected Mode mode;
  /**
   * One bit per row marking the SELECT-mode selection. It is null in ROW mode, and each mode
   * switch, model attach or changed call replaces it.
   */
  protected BitSet selection;

  public Table(Context context)
  {
    this(context, null, null);
  }

  public Table(Context context, Model model)
  {
    this(context, model, null);
  }

  public Table(Context context, Background painter)
  {
    this(context, null, painter);
  }

  /**
   * model(model) runs first so the model is styled before changed() reads its rows at the end. The
   * scroller is built after the painter because its callbacks use model and top.
   */
  public Table(Context context, Model model, Background painter)
  {
    super(context);

    model(model);
    this.painter = painter != null ? painter : new Background(true);
    this.painter.update(context.skin());

    buffered(true);

    scroller = new Scroller(this, Scroller.Type.VERTICAL, context.skin().search("scroll")) {
        // Converts a pixel delta into whole rows using dragstepy and keeps the remainder. For
        // example, step 21 and delta 50 move 2 rows and keep 8. Upward moves stop at row 0 and
        // downward moves stop at lastTopRow for the viewport between header and footer.
        public void move(int offset, int delta) {
          synchronized (Table.this) {
            int remains = delta + scrollremains;
            int steps = remains / dragstepy;
            scrollremains = remains - steps * dragstepy;
            if (steps != 0) {
              int apply = top + steps;
              if (apply < 0) {
                apply = 0;
              }
              if (apply > top) {
                if (model == null) {
                  apply = top;
                }
                else {
                  int a = model.header() == null ? 0 : model.header().height();
                  int b = model.footer() == null ? 0 : model.footer().height();
                  int c = model.lastTopRow(height() - a - b);
                  if (apply > c) {
                    apply = c;
                  }
                }
              }
              if (top != apply) {
                top = apply;
                invalidate();
              }
            }
          }
        }

        // Maps a 0 to 1 fraction to a top row. For example, 0.5 with a lastTopRow of 90 gives row
        // 45.
        public void scroll(double relative) {
          if (model != null) {
            int header = model.header() == null ? 0 : model.header().height();
            int footer = model.footer() == null ? 0 : model.footer().height();
            int a = (int)(model.lastTopRow(height() - header - footer) * relative);
            if (a != top) {
              top = a;
              invalidate();
            }
          }
        }
      };

    top = 0;
    activecolumn = 0;
    activerow = 0;
    searchtext = "";
    searchtime = 0;
    scrollremains = 0;
    // -2 means no column drag, matching the reset in grab and move.
    dragcolumn = -2;
    lastrow = -1;
    dragrow = -1;
    mode = Mode.ROW;
    changed();
  }

  /**
   * A real change re-runs changed(), which allocates or drops the selection BitSet for the new
   * mode.
   */
  public void mode(Mode mode)
  {
    if (this.mode != mode) {
      this.mode = mode;
      changed();
    }
  }

  public Mode mode()
  {
    return mode;
  }

  /**
   * Resynchronises with the model after its data changed. It reloads the active row from the
   * anchor and clamps it to row 0 when out of range, resets the selection, pending range and
   * search, refreshes the cached summaries, tells the footer, then scrolls the active row into
   * view. The BitSet gets one spare bit beyond the rows.
   */
  public void changed()
  {
    if (model != null) {
      activerow = model.anchor();
      selection = mode == Mode.SELECT ? new BitSet(model.rows() + 1) : null;
      lastrow = -1;
      searchtext = "";
      if (activerow < 0 || activerow >= model.rows()) {
        activerow = 0;
      }
      for (int i = model.columns() - 1; i >= 0; --i) {
        model.columns[i].summary = model.columns[i].summary();
      }
      if (model.footer() != null) {
        model.footer().changed(model);
      }
      showActive();
    }
  }

  /**
   * A null model is ignored. The old model's menu is detached before switching and the new one is
   * hosted here. The back-reference is set before update so the model's header and footer setters
   * can reach the skin. The active row and summaries are not refreshed here; the constructor
   * follows with changed().
   */
  public void model(Model model)
  {
    if (model != null) {
      if (this.model != null && this.model.menu() != null) {
        this.model.menu().host(null);
      }
      this.model = model;
      model.table = this;
      selection = mode == Mode.SELECT ? new BitSet(model.rows() + 1) : null;
      if (model.menu() != null) {
        model.menu().host(this);
      }
      model.update(context);
    }
  }

  public Model model()
  {
    return model;
  }

  public Selection selection()
  {
    // Each call returns a new view, but all views read the same live fields.
    return new TableSelection();
  }

  /**
   * Re-reads skin-dependent values. Cell padding is at least 2 pixels. The drag steps scale with
   * the font and inch(1.2), so update must run before drags, because move and drag divide by these
   * steps.
   */
  public void update()
  {
    super.update();
    Skin skin = context.skin();
    font = skin.font();
    int size = font.size();
    foreground = skin.foreground();
    cellpadding = skin.space() == 0 ? (int)(size * 0.3) : skin.space();
    if (cellpadding < 2) {
      cellpadding = 2;
    }
    activebackground = skin.active().background();
    activeforeground = skin.active().foreground();
    buttonforeground = skin.button().foreground();
    if (scroller != null) {
      scroller.update(context.skin().search("scroll"));
    }

    if (model != null && model.menu() != null) {
      model.menu().reset();
    }

    dragstepx = inch(1.2);
    dragstepy = (int)(size * 1.4);

    leftarrow = Box.build("calendar-left", skin.button(), null);
    rightarrow = Box.build("calendar-right", skin.button(), null);
  }

  public int padding()
  {
    return cellpadding;
  }

  /**
   * Paints in a fixed order so later layers cover earlier ones: background, client area and ruler,
   * fixed-column separator, row stripes and highlights, cell text, then header and footer over the
   * top and bottom, then the scroller and menu. Selection and active highlights appear only while
   * focused.
   */
  public void draw(Canvas canvas, int width, int height)
  {
    if (model == null) {
      return;
    }
    Header head = model.header();
    Footer tail = model.footer();
    boolean focus = focused();
    int columns = model.columns();
    int rows = model.rows();
    int fixed = model.fixed();
    int footer = tail == null ? 0 : tail.height();
    int ruler = model.rulerWidth();
    int header = head == null ? 0 : head.height();
    int vlines = height - header - footer;
    // A fixed count that would leave nothing to scroll is treated as none.
    if (fixed >= columns) {
      fixed = 0;
    }
    if (ruler > 0 && ruler < 4) {
      ruler = 4;
    }
    int clientwidth = width - ruler;
    int lastfixed = fixed + model.hidden;
    int right = 0;
    int border = painter.border();

    painter.background(canvas, 0, 0, width, height);
    painter.client(canvas, ruler, header, clientwidth - border, vlines);
    if (ruler > 0) {
      painter.ruler(canvas, border, header, ruler - border, vlines);
    }

    for (int i = 0, x = right; i < columns; ++i) {
      if (x >= clientwidth) {
        break;
      }
      if (i < fixed || i >= lastfixed) {
        int w = model.columns[i].width();
        painter.column(canvas, x + ruler, header, w, vlines, i, fixed);
        x += w;
      }
    }

    int selw = ruler == 0 ? clientwidth - border : clientwidth;
    int selx = ruler == 0 ? border : ruler;

    // Stops at the first row past the bottom of the body or at the last row. The last row drawn
    // may be cut off by the footer, which is painted afterwards.
    for (int ir = top, y = 0; y < vlines && ir < model.rows(); ++ir) {
      int h = model.rowHeight(ir);
      painter.row(canvas, border, header + y, width - 2 * border, h, ruler, ir);
      if (focus) {
        if (dragrow == ir || (selection != null && ir < selection.size() && selection.get(ir))) {
          painter.selection(canvas, selx, header + y, selw, h);
        }
        if (activerow == ir) {
          painter.active(canvas, selx, header + y, selw, h);
        }
      }
      y += h;
    }

    canvas.font(font);
    canvas.color(foreground);

    int iv = 0;
    // iv counts the rows drawn and is passed to the scroller to size its thumb.
    for (int ir = top, y = 0; y < vlines && ir < rows; ++iv, ++ir) {
      int h = model.rowHeight(ir);
      canvas.color(focus && (dragrow == ir || activerow == ir) ? activeforeground : foreground);
      model.drawRow(canvas, border, header + y, width - 2 * border, h, ir);
      for (int i = 0, x = 0; i < columns; ++i) {
        if (x >= clientwidth) {
          break;
        }
        if (i < fixed || i >= lastfixed) {
          canvas.color(focus && (dragrow == ir || activerow == ir) ? activeforeground : foreground);
          Column col = model.columns[i];
          int w = col.width();
          // The last visible column is narrowed to end at the border. Cells 2 px or narrower after
          // padding are skipped.
          if (x + w > clientwidth - border) {
            w = clientwidth - border - x;
          }
          int cw = w - cellpadding;
          if (cw > 2) {
            canvas.clip(x + ruler + cellpadding, header + y, cw, h);
            col.draw(canvas, x + ruler + cellpadding, header + y, cw, h, ir);
            canvas.clip();
          }
          x += w;
        }
      }
      y += h;
    }

    if (head != null) {
      head.draw(canvas, model, 0, 0, width, head.height(), ruler);
    }
    if (tail != null) {
      tail.draw(canvas, model, 0, height - tail.height(), width, tail.height(), ruler);
    }

    if (scroller != null) {
      boolean enough = scroller.draw(canvas, rows, top, iv, header, footer, border + 1);
      if (model != null && model.menu() != null) {
        // When scroller.draw returns true and the menu sits on the right, the menu is hidden
        // rather than drawn beside the scroller.
        if (enough && model.menu().side() == Menu.Side.RIGHT) {
          model.menu().hide(false);
        }
        else {
          model.menu().draw(canvas, width, height, header, footer, border);
        }
      }
    }
  }

  public void focus(boolean focus)
  {
    // Losing focus closes an open menu before the base class updates its focus state.
    if (!focus && model != null && model.menu() != null && model.menu().active()) {
      model.menu().hide(true);
    }
    super.focus(focus);
  }

  /**
   * Start of a pointer press. A focused menu gets the first chance, then the scroller. A header
   * press looks for a resize edge, and a body press records the row under the pointer in dragrow.
   * All drag state is reset first, so a press that hits nothing leaves dragcolumn -2 and dragrow
   * -1.
   */
  public void grab(Vector vector)
  {
    scrollremains = 0;
    if (model != null) {
      synchronized (this) {
        int headersize = model.header() == null ? 0 : model.header().height();
        int footersize = model.footer() == null ? 0 : model.footer().height();
        int offset = painter.border() + 1;
        dragcolumn = -2;
        dragrow = -1;
        dragmovey = dragmovex = 0;
        if ((!focused() || model.menu() == null || !model.menu().grab(vector, headersize, footersize, offset)) &&
            (!scroller.grab(vector, headersize, footersize, offset))) {
          // The ruler edge is a candidate first. Then column right edges within inch(0.1) are
          // checked from the right. Once a nearer one is found, the next edge that is not nearer
          // ends the scan, because offsets shrink leftwards.
          if (vector.y < headersize) {
            int threshold = inch(0.1);
            int distance = 1000000000;
            int ruler = model.rulerWidth();
            int x = (int)vector.x;
            int d = Math.abs(ruler - x);
            if (d < threshold) {
              dragcolumn = -1;
              distance = d;
              dragmovex = x;
              dragcolumnstart = ruler;
            }
            for (int i = model.columns() - 1; i >= 0; --i) {
              Column col = model.columns[i];
              int a = Math.abs(col.endOffset + ruler - x);
              // Hidden columns have endOffset -1 and can't be resized.
              if (col.endOffset < 0 || a >= threshold) {
                continue;
              }
              if (a < distance) {
                dragcolumn = i;
                distance = a;
                dragmovex = x;
                dragcolumnstart = col.endOffset + ruler - model.columns[i].width();
              }
              else {
                break;
              }
            }
          }
          else {
            // Walks row heights from top until the sum passes the pointer. Presses below the last
            // row leave dragrow at -1.
            if (vector.y < height() - footersize) {
              int rowcount = model.rows();
              int a = headersize;
              int row = top;
              while (row < rowcount) {
                a += model.rowHeight(row);
                if (a > vector.y) {
                  break;
                }
                ++row;
              }
              if (row < rowcount) {
                dragrow = row;
                invalidate();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Vector holds the movement since the last event, not a position. An active menu takes the whole
   * drag. Otherwise any movement turns a row press into a scroll by clearing dragrow. A column
   * drag then resizes, and any other drag scrolls rows and hidden columns by whole steps, keeping
   * the remainder.
   */
  public void drag(Vector vector)
  {
    boolean dirty = false;
    if (model != null) {
      synchronized (this) {
        buffered(true);
        int headersize = model.header() == null ? 0 : model.header().height();
        int footersize = model.footer() == null ? 0 : model.footer().height();
        if (model.menu() != null && model.menu().active()) {
          int offset = painter.border() + 1;
          model.menu().drag(vector, headersize, footersize, offset);
        }
        else {
          if (dragrow >= 0) {
            dragrow = -1;
            dirty = true;
          }
          scroller.drag(vector, headersize, footersize);

          dragmovex += (int)vector.x;
          dragmovey += (int)vector.y;
          if (dragmovey < height() - footersize) {
            if (dragcolumn >= 0 && model.columns != null) {
              int w = model.columns[dragcolumn].width();
              int direction = dragmovex - dragcolumnstart;
              // Growth is allowed while the new width stays below the column's current width or
              // below the widget width. Widths of 2 × cellpadding or less are rejected.
              if (direction < w || (direction < width())) {
                if (direction > 2 * cellpadding && model.columns[dragcolumn].width(direction) != w) {
                  model.recalc();
                  dirty = true;
                }
              }
            }
            else {
              // Dragging right reveals hidden columns and dragging left hides more, one per
              // dragstepx, kept between 0 and columns - fixed - 1.
              int n = dragmovex / dragstepx;
              if (n != 0) {
                int a = model.hidden - n;
                if (a + model.fixed >= model.columns()) {
                  a = model.columns() - model.fixed - 1;
                }
                if (a < 0) {
                  a = 0;
                }
                if (a != model.hidden) {
                  model.hidden(a);
                  dragmovex -= n * dragstepx;
                  dirty = true;
                }
              }

              // Rows move against the drag like touch scrolling. For example, step 21 and
              // dragmovey 45 move top up 2 rows and keep 3. The remainder is consumed even when
              // clamping stops the move.
              n = dragmovey / dragstepy;
              if (n != 0) {
                int a = top - n;
                int max = model.lastTopRow(height() - headersize - footersize);
                if (a > max) {
                  a = max;
                }
                if (a < 0) {
                  a = 0;
                }
                if (a != top) {
                  top = a;
                  dirty = true;
                }
                dragmovey -= n * dragstepy;
              }
            }
          }
        }
      }
      // Repaints outside the lock.
      if (dirty) {
        invalidate();
      }
    }
  }

  /**
   * End of a drag. An active menu gets the drop; otherwise the scroller does. A row still held is
   * released without being activated here.
   */
  public void drop(Vector vector)
  {
    boolean dirty = false;
    synchronized (this) {
      if (model != null && model.menu() != null && model.menu().active()) {
        model.menu().drop(vector);
      }
      else {
        scroller.drop();
      }
      if (dragrow >= 0) {
        dragrow = -1;
        dirty = true;
      }
    }
    if (dirty) {
      invalidate();
    }
  }

  /**
   * Cancels a press. Unlike drop, the scroller is stopped in every case, not only when no menu is
   * active.
   */
  public void release()
  {
    boolean dirty = false;
    synchronized (this) {
      if (model != null && model.menu() != null && model.menu().active()) {
        model.menu().release();
      }
      scroller.stop();
      if (dragrow >= 0) {
        dragrow = -1;
        dirty = true;
      }
    }
    if (dirty) {
      invalidate();
    }
  }

  /**
   * A new size or position makes menu layout and any drag in progress stale, so both are reset.
   */
  public void move(int left, int top, int width, int height)
  {
    super.move(left, top, width, height);
    if (model != null && model.menu() != null) {
      model.menu().reset();
    }
    dragcolumn = -2;
    dragrow = -1;
  }

  /**
   * Focuses the widget first, pulling the active row into view if it lies above top. Header clicks
   * go to the column or sort it, footer clicks page or go to the footer, and body clicks act on
   * the row grab recorded. An open menu gets the click first, but only while the scroller is not
   * visible. Always returns true.
   */
  public boolean click(Vector vector, Click click)
  {
    boolean dirty = false;
    searchtext = "";
    if (!focused()) {
      context.window().focus(this);
      if (activerow < top) {
        activerow = top;
        dirty = true;
      }
    }
    if (mode != null && model != null) {
      synchronized (this) {
        int header = model.header() == null ? 0 : model.header().height();
        int footer = model.footer() == null ? 0 : model.footer().height();
        int offset = painter.border() + 1;
        int ruler = model.rulerWidth();
        if (scroller.visible() || model.menu() == null || !model.menu().click(vector, click, header, footer, offset)) {
          if (vector.y < header || vector.y > height() - footer + 1) {
            int x = (int)vector.x - ruler;
            for (int i = model.columns() - 1; i >= 0; --i) {
              Column col = model.columns[i];
              // Strict comparisons mean clicks exactly on a separator hit no column.
              if (col.beginOffset < x && x < col.endOffset) {
                if (vector.y < header) {
                  if (!col.click(true, click, (int)vector.x, (int)vector.y) && dragcolumn < -1) {
                    doSort(i);
                  }
                }
                else {
                  int bx = col.beginOffset + ruler;
                  int w = col.endOffset - col.beginOffset;
                  boolean sub = true;
                  if (col.pageable()) {
                    // Each paging zone is half the cell width, capped at twice the footer height.
                    // For example, a 200 px cell and a 24 px footer give 48 px zones.
                    int l = w / 2;
                    if (l > 2 * footer) {
                      l = 2 * footer;
                    }
                    if (bx <= vector.x && vector.x <= bx + l) {
                      col.paging(false);
                      sub = false;
                    }
                    else if (bx + w - l <= vector.x && vector.x <= bx + w) {
                      col.paging(true);
                      sub = false;
                    }
                  }
                  if (sub && model.footer() != null) {
                    model.footer().click(model, col, bx, height() - footer, w, footer, vector, click);
                  }
                }
                break;
              }
            }
          }
          else {
            // Acts only when grab recorded a row. A double click on the active row triggers the
            // mode action, and a click on another row makes it active and stores it as the anchor.
            if (dragrow >= 0) {
              if (dragrow == activerow) {
                if (click == Click.DOUBLE) {
                  switch (mode) {
                    case ROW:
                      model.click(activerow, click);
                      break;
                    case SELECT:
                      setSelection();
                      break;
                  }
                }
              }
              else if (dragrow < model.rows()) {
                activerow = dragrow;
                model.anchor(activerow);
              }
              dragrow = -1;
              dirty = true;
            }
          }
        }
      }
    }
    if (dirty) {
      invalidate();
    }
    return true;
  }

  /**
   * Two-step range toggle on the selection BitSet, so SELECT mode is required. The first call
   * records activerow as lastrow. The second flips every row from the lower to the higher of the
   * two, inclusive, and clears lastrow. For example, 3 then 7 flips rows 3 to 7, and repeating it
   * deselects them. An idle gap over SELECT_DELAY or an active search restarts the range.
   */
  protected boolean setSelection()
  {
    boolean dirty = false;
    long time = System.currentTimeMillis();
    if (searchtime + SELECT_DELAY < time || searchtext.length() > 0) {
      lastrow = -1;
      searchtext = "";
    }
    searchtime = time;
    if (lastrow < 0) {
      lastrow = activerow;
    }
    else {
      int a = lastrow < activerow ? lastrow : activerow;
      int b = lastrow > activerow ? lastrow : activerow;
      if (b < selection.size()) {
        selection.flip(a, b + 1);
        dirty = true;
      }
      lastrow = -1;
    }
    return dirty;
  }

  /**
   * Moves the active row up by about one body height. The loop stops at row 1, so row 0 is reached
   * only when the sum never exceeds the body.
   */
  private void stepPrev()
  {
    int height = height() - (model.header() == null ? 0 : model.header().height()) - (model.footer() == null ? 0 : model.footer().height());
    int y = 0, r;
    for (r = activerow - 1; r > 0; --r) {
      y += model.rowHeight(r);
      if (y > height) {
        break;
      }
    }
    if (r < 0) {
      r = 0;
    }
    if (r != activerow) {
      activerow = r;
      showActive();
    }
  }

  /**
   * Moves the active row down by the rows that fill one body height, counted from the active row,
   * and clamps to the last row.
   */
  private void stepNext()
  {
    int height = height() - (model.header() == null ? 0 : model.header().height()) - (model.footer() == null ? 0 : model.footer().height());
    int y = 0, r, rc;
    for (r = activerow, rc = model.rows(); r < rc && y < height; ++r) {
      y += model.rowHeight(r);
    }
    if (r >= rc) {
      r = rc < 1 ? 0 : rc - 1;
    }
    if (r != activerow) {
      activerow = r;
      showActive();
    }
  }

  /**
   * Scrolls just enough to show the active row, then writes it back as the anchor and repaints.
   * Below top, it sums heights back from the active row until the body is filled and starts one
   * row after the row that overflowed. For example, body 100, rows 30 and active 10: rows 10, 9
   * and 8 fit, so top becomes 8. It only scrolls forward there; above top, the active row becomes
   * top.
   */
  protected void showActive()
  {
    if (activerow != top) {
      if (activerow >= top) {
        int height = height() - (model.header() == null ? 0 : model.header().height()) - (model.footer() == null ? 0 : model.footer().height());
        int y = 0, r;
        for (r = activerow; r > 0; --r) {
          y += model.rowHeight(r);
          if (y >= height) {
            break;
          }
        }
        if (r < activerow && y >= height) {
          ++r;
        }
        if (r > top) {
          top = r;
          scroller.moving();
        }
      }
      else {
        top = activerow;
        scroller.moving();
      }
    }
    model.anchor(activerow);
    invalidate();
  }

  /**
   * With shift held, the wheel reveals or hides one column per event. Otherwise the menu may take
   * it, and then top moves by about one body height, up for a negative delta and down otherwise,
   * clamped to 0 and lastTopRow. Only the sign of delta matters.
   */
  public void roll(Vector vector, int delta)
  {
    if (model != null) {
      if (context.form().shift()) {
        if (delta < 0) {
          if (model.hidden > 0) {
            model.hidden(model.hidden - 1);
            invalidate();
          }
        }
        else if (model.hidden < model.columns() - model.fixed - 1) {
          model.hidden(model.hidden + 1);
          invalidate();
        }
      }
      else {
        int headersize = model.header() == null ? 0 : model.header().height();
        int footersize = model.footer() == null ? 0 : model.footer().height();
        int offset = painter.border() + 1;
        if (model.menu() != null && model.menu().roll(vector, delta, headersize, footersize, offset)) {
          return;
        }
        int height = height() - (model.header() == null ? 0 : model.header().height()) - (model.footer() == null ? 0 : model.footer().height());
        int y = 0, r, rc;
        int old = top;
        if (delta < 0) {
          for (r = top - 1; r > 0; --r) {
            y += model.rowHeight(r);
            if (y > height) {
              break;
            }
          }
          if (r < 0) {
            r = 0;
          }
        }
        else {
          rc = model.lastTopRow(height);
          for (r = top + 1; r < rc; ++r) {
            y += model.rowHeight(r);
            if (y > height) {
              break;
            }
          }
          if (r > rc) {
            r = rc;
          }
        }
        if (r != top) {
          top = r;
          scroller.moving();
          invalidate();
        }
      }
    }
  }

  /**
   * Incremental search. Keys within SEARCH_DELAY of each other build one string, and a pending
   * SELECT range also restarts it. A space is ignored as the first character. Each key asks the
   * model for a matching row and moves the active row there when the result is in range.
   */
  protected void typed(char ch)
  {
    if (model == null) {
      return;
    }
    long time = System.currentTimeMillis();
    if (searchtime + SEARCH_DELAY < time || lastrow >= 0) {
      searchtext = "";
      lastrow = -1;
    }
    searchtime = time;
    if (searchtext.length() > 0 || ch != ' ') {
      searchtext += ch;
      int n = model.search(searchtext);
      if (n >= 0 && n < model.rows()) {
        activerow = n;
        showActive();
      }
    }
  }

  /**
   * An active menu handles keys first. The remaining codes run the mode action, clear the search,
   * call the model's insert, delete and copy hooks only when there is no menu, jump to the first
   * or last row, page, change the hidden column count, or step one row.
   */
  protected void control(int key, boolean shift, boolean ctrl, boolean meta)
  {
    if (model == null) {
      return;
    }
    int header = model.header() == null ? 0 : model.header().height();
    int footer = model.footer() == null ? 0 : model.footer().height();
    int offset = painter.border() + 1;
    if ((model.menu() != null) && model.menu().control(key, shift, ctrl, meta, header, footer, offset)) {
      return;
    }
    // a run of twelve control key codes sorts by the matching column
    if (ctrl && key >= 66561 && key <= 66572) {
      // n is 0 for the first code of the run and 11 for the last. Codes beyond the column count do
      // nothing.
      int n = key - 66561;
      if (n < model.columns()) {
        doSort(n);
      }
    }
    switch (key) {
      case 65793:
        switch (mode) {
          case ROW:
            model.enter(activerow);
            break;
          case SELECT:
            if (setSelection()) {
              invalidate();
            }
            break;
        }
        break;
      case 65795:
        searchtext = "";
        break;
      case 66049:
        if (model.menu() == null) {
          model.insert();
        }
        break;
      case 65794:
        if (model.menu() == null) {
          model.delete();
        }
        break;
      case 260:
        if (model.menu() == null) {
          model.copy();
        }
        break;
      case 66305:
        if (activerow > 0) {
          activerow = 0;
          showActive();
        }
        break;
      case 66306:
        if (activerow < model.rows() - 1) {
          activerow = model.rows() - 1;
          showActive();
        }
        break;
      case 66311:
        stepPrev();
        break;
      case 66312:
        stepNext();
        break;
      case 66307:
        if (model.hidden > 0) {
          model.hidden(model.hidden - 1);
          invalidate();
        }
        break;
      case 66308:
        if (model.hidden < model.columns() - model.fixed - 1) {
          model.hidden(model.hidden + 1);
          invalidate();
        }
        break;
      case 66309:
        if (activerow > 0) {
          --activerow;
          showActive();
        }
        break;
      case 66310:
        if (activerow < model.rows() - 1) {
          ++activerow;
          showActive();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Only a sort the model reports as done resets state. Row positions change, so the active row is
   * reloaded from the anchor and clamped, the selection bits and any pending range are dropped,
   * and the search restarts.
   */
  protected void doSort(int column)
  {
    if (model.sort(column)) {
      activerow = model.anchor();
      if (activerow < 0 || activerow >= model.rows()) {
        activerow = 0;
      }
      if (selection != null) {
        selection.clear();
      }
      lastrow = -1;
      searchtext = "";
      showActive();
    }
  }

  /**
   * Clears any selection. Returns true only when it closed an open menu, so clearing the selection
   * alone does not consume the key.
   */
  public boolean escape()
  {
    if (selection != null) {
      selection.clear();
      invalidate();
    }
    if (model != null && model.menu() != null && model.menu().active()) {
      model.menu().hide(true);
      return true;
    }
    return false;
  }

  /**
   * Default selection fill. SELECTION_ALPHA is ORed onto the active background colour to form the
   * selection colour when the skin gives none.
   */
  protected static final int SELECTION_COLOR = 0x60808080;
  protected static final int SELECTION_ALPHA = 0x60000000;
};
