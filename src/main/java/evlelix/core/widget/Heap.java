package evlelix.core.widget;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.text.Metrics;
import evlelix.core.text.Wrap;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Brush;
import evlelix.core.widget.skin.Skin;

import java.util.BitSet;
import java.util.List;

/**
 * Heap is draw to canvas and touch and keyboard interactive component
 * which allow to visualize any type of data including from picture gallery,
 * file system browser, to icon catalog.
 * 
 * Heap is scrollable container which draw in columns and rows.  Cell positions
 * are no specified but floot and flow in order. All cells in column share the
 * same with, and all cells in row share the same height.
 * 
 * Cell size and cell content drawing, cell height and default column is
 * specified by model.  Column count depend of container width and model
 * layout definition.
 * 
 * Basic components includes caption model and list model for simple text data
 * displaying and image gallery for photo or canvas heap content displaying.
 */
public class Heap extends Navigable {
  /** Delay after which typed search text is reset. */
  public static final int SEARCH_DELAY = 2000;
  /** Delay after which a pending range selection start is dropped. */
  public static final int SELECT_DELAY = 20000;
  /** Heap management mode. */
  protected Mode mode;
  /** Interface between view and data. */
  protected Model model;
  /** Cell visual appearance. */
  protected Grid grid;
  /** Current scroll pixel offset position. */
  protected int offset;
  /** Total scrollable pixel dimension. */
  protected int sum;
  /** Display heap in multiple columns. */
  protected int columns;
  /** Outside border width. */
  protected int border;
  /** Cell y start position. */
  protected int[] rowy;
  /** Dragged cell index. */
  protected int dragged;
  /** Active selected cell index. */
  protected int active;
  /** Last active selection index. */
  protected int last;
  /** Scroller associated with control. */
  protected Scroller scroller;
  /** Target item is toucheable and selectable. */
  protected boolean pushed;
  /** Last search operation time in milliseconds. */
  protected long searchtime;
  /** Searching text. */
  protected String searchtext;
  /** Standart selection implementation. */
  protected BitSet selection;

  /** Selection color. */
  protected static final int SELECTION_COLOR = 0x60808080;

  /** Selection alpha. */
  protected static final int SELECTION_ALPHA = 0x60000000;

  /**
   * <strong>Overview:</strong> Create heap with default grid and no data items.
   */
  public Heap(Context context, Mode mode) {
    this(context, mode, new EmptyModel(), null);
  }

  /**
   * <strong>Overview:</strong> Create heap with empty data items.
   */
  public Heap(Context context, Mode mode, Grid grid) {
    this(context, mode, new EmptyModel(), grid, true);
  }

  /**
   * <strong>Overview:</strong> Create heap with optionaly scrollable and default grid.
   */
  public Heap(Context context, Mode mode, Model model, boolean scrollable) {
    this(context, mode, model, null, scrollable);
  }

  /**
   * <strong>Overview:</strong> Create heap with default grid.
   */
  public Heap(Context context, Mode mode, Model model) {
    this(context, mode, model, null, true);
  }

  /**
   * <strong>Overview:</strong> Create heap with default grid.
   */
  public Heap(Context context, Mode mode, Model model, Grid grid) {
    this(context, mode, model, grid, true);
  }

  /**
   * <strong>Overview:</strong> Create heap component.
   */
  public Heap(Context context, Mode mode, Model model, Grid grid, boolean scrollable) {
    super(context);
    buffered(true);

    this.mode = mode;
    this.model = model;

    // The explicit grid wins, then the model's own grid, then a framed TransparentGrid.
    this.grid =
        grid == null ? (model.grid == null ? new TransparentGrid(true) : model.grid) : grid;
    if (model != null) {
      // The model gets a back reference and the shared grid, so both draw with the same cell
      // appearance.
      model.heap = this;
      model.grid = this.grid;
      if (model.menu() != null) {
        model.menu().host(this);
      }
    }

    dragged = -1;
    columns = 1;
    active = 0;
    pushed = false;
    searchtime = 0;
    searchtext = "";
    last = -1;

    scroller = new Scroller(this, scrollable ? Scroller.Type.VERTICAL : Scroller.Type.NONE,
        context.skin().search("scroll")) {
      @Override
      public void move(int dx, int dy) {
        synchronized (Heap.this) {
          int o = Heap.this.offset + dy;
          int o1 = Heap.this.netHeight();
          // Clamps the offset to 0 through sum - netHeight. The lower clamp comes last, so content
          // shorter than the view always gets offset 0.
          if (o > Heap.this.sum - o1) {
            o = Heap.this.sum - o1;
          }
          if (o < 0) {
            o = 0;
          }

          // When the clamp leaves the offset unchanged, an end has been reached and the scroller
          // stops.
          if (o == Heap.this.offset) {
            Heap.this.scroller.stop();
          } else {
            Heap.this.offset = o;
            Heap.this.invalidate();
          }
        }
      }

      @Override
      public void scroll(double d) {
        // d is the fraction of the scroll range. For example, a range of 400 with d 0.25 gives
        // offset 100. Content that fits the view is not scrolled.
        int l = Heap.this.sum - Heap.this.netHeight();
        if (l > 0) {
          int o = (int) (l * d);
          if (o > l) {
            o = l;
          }
          if (o < 0) {
            o = 0;
          }

          if (o != Heap.this.offset) {
            Heap.this.offset = o;
            Heap.this.invalidate();
          }
        }
      }
    };

    // Runs last so that skin sizes, border and layout are computed with the scroller already in
    // place.
    update();
  }

  /**
   * <strong>Overview:</strong> Get heap management mode.
   */
  public Mode mode() {
    return mode;
  }

  /**
   * <strong>Overview:</strong> Set heap management mode.
   */
  public void mode(
        Mode mode) {
    this.mode = mode;
    // Rebuilding recreates or drops the selection bit set to match the new mode.
    changed();
  }

  /**
   * <strong>Overview:</strong> Calculate net height without header and footer.
   */
  protected int netHeight() {
    // When there is no header or footer, the border takes its place. For example, height 300, a 24
    // px header and border 2 with no footer give 274.
    return height() - (model.header == null ? border : model.header.height())
          - (model.footer == null ? border : model.footer.height());
  }

  /**
   * <strong>Overview:</strong> Change heap model.
   */
  public void model(Model model) {
    if (model != null) {
      // The old model's menu is detached before the new one is attached, so at most one menu is
      // hosted by this heap.
      if (this.model != null && this.model.menu() != null) {
        this.model.menu().host(null);
      }
      model.heap = this;
      model.grid = grid;

      if (model.menu() != null) {
        model.menu().host(this);
      }
    }

    this.model = model;

    update();
  }

  /**
   * <strong>Overview:</strong> Rebuild heap data model after changes.
   */
  public void changed() {
    synchronized (this) {
      if (model != null) {
        // The column count depends on the inner width, and is forced to at least 1 because models
        // may return 0.
        columns = model.columns(width() - 2 * border);
        if (columns < 1) {
          columns = 1;
        }

        int c = 0, sr = 0;
        int n = model.rows();
        // A selection bit set exists only in SELECT mode. Other modes select just the active cell.
        selection = mode == Mode.SELECT ? new BitSet(n) : null;

        // Interaction state is reset because indices may no longer refer to the same items after a
        // rebuild.
        pushed = false;
        dragged = -1;
        last = -1;
        active = 0;
        searchtime = 0;
        searchtext = "";

        sum = 0;
        rowy = new int[n];
        // Every cell records the y at which its row starts, so all cells in a row share one rowy
        // value. The row height is the tallest cell in it. For example, with columns 3 and heights
        // 10, 20, 15, 30, rowy becomes 0, 0, 0, 20 and sum becomes 20 + 30 = 50.
        for (int i = 0; i < n; i++) {
          rowy[i] = sum;
          int h = model.height(i);
          if (sr < h) {
            sr = h;
          }

          if (++c >= columns) {
            sum += sr;
            sr = 0;
            c = 0;
          }
        }
        // Adds the height of a trailing partial row. When the count divides evenly into columns,
        // sr is already 0.
        sum += sr;
        offset = 0;

        if (model.header != null) {
          model.header.changed(model);
        }

        if (model.footer != null) {
          model.footer.changed(model);
        }

        invalidate();
      }
    }
  }

  /**
   * <strong>Overview:</strong> Recaompute from properties.
   */
  @Override
  public void update() {
    super.update();

    if (grid != null) {
      grid.update(context.skin());
      border = grid.border();
    } else {
      border = 2;
    }

    if (model != null) {
      model.update();

      if (model.header != null) {
        model.header.update(context.skin());
      }

      if (model.footer != null) {
        model.footer.update(context.skin());
      }

      changed();
    }

    if (scroller != null) {
      scroller.update(context.skin().search("scroll"));
    }
  }

  /**
   * <strong>Overview:</strong> Make active visible.
   */
  protected void showActive(boolean invalidate) {
    if (model != null && model.rows() > 0) {
      // Clamps active into 0 to rows - 1 before it is used as an index into rowy.
      if (active < 0) {
        active = 0;
        invalidate = true;
      }

      if (active >= model.rows()) {
        active = model.rows() - 1;
        invalidate = true;
      }

      // Scrolls the smallest amount that shows the active cell: its top aligns to the view top, or
      // its bottom to the view bottom. For example, rowy 500, height 40, offset 200 and net height
      // 274 give offset 266.
      if (rowy[active] < offset) {
        offset = rowy[active];
        invalidate = true;
      } else {
        int h = model.height(active);
        int h1 = netHeight();
        if (rowy[active] + h > offset + h1) {
          offset = rowy[active] + h - h1;
          invalidate = true;
        }
      }
    } else {
      // With no rows, active and offset both return to 0.
      active = 0;

      if (offset != 0) {
        offset = 0;
        invalidate = true;
      }
    }

    if (invalidate) {
      invalidate();
    }
  }

  /**
   * <strong>Overview:</strong> Set item selection.
   */
  protected boolean setSelection() {
    boolean b = false;

    long t = System.currentTimeMillis();
    // A pending range anchor is dropped after SELECT_DELAY, or while typed search text is pending.
    // searchtime is shared with the typed search for this reason.
    if (searchtime + SELECT_DELAY < t || searchtext.length() > 0) {
      last = -1;
      searchtext = "";
    }
    searchtime = t;

    // The first call only records the anchor. The second call applies the range and clears it.
    if (last < 0) {
      last = active;
    } else {
      int f = last < active ? last : active;
      int l = last > active ? last : active;
      // Flips the inclusive range between the anchor and active, so already selected cells in the
      // range become unselected. The flip happens only when the upper end fits within the bit set.
      if (l < selection.size()) {
        selection.flip(f, l + 1);
        b = true;
      }
      last = -1;
    }

    return b;
  }

  /**
   * <strong>Overview:</strong> Text input control.
   */
  @Override
  protected void typed(char c) {
    if (model != null && (mode == Mode.CELL || mode == Mode.SELECT)) {
      long t = System.currentTimeMillis();
      // A pending range anchor (last >= 0) cancels the search, so typing and range selection never
      // mix.
      if (searchtime + SEARCH_DELAY < t || last >= 0) {
        searchtext = "";
        last = -1;
      }
      searchtime = t;

      // A leading space does not start a search, but spaces inside the search text are kept.
      if (searchtext.length() > 0 || c != ' ') {
        searchtext += c;
        int i = model.search(searchtext);
        // active moves only when the model returns a valid index. Models return -1 when they
        // cannot search.
        if (i >= 0 && i < model.rows()) {
          active = i;
          showActive(true);
        }
      }
    }
  }

  /**
   * <strong>Overview:</strong> Control.
   */
  @Override
  protected void control(int code, boolean shift, boolean control, boolean alt) {
    int y1 = model.header == null ? border : model.header.height();
    int y2 = model.footer == null ? border : model.footer.height();
    // The embedded menu gets first chance at every key.
    if (model.menu() != null
          && model.menu().control(code, shift, control, alt, y1, y2, grid.border())) {
      return;
    }

    if (model != null && (mode == Mode.CELL || mode == Mode.SELECT)) {
      int n = model.rows() - 1;
      switch (code) {
        // enter
        case 65793:
          switch (mode) {
            case CELL:
              model.enter(active);
              break;

            case SELECT:
              if (setSelection()) {
                invalidate();
              }
              break;
          }
          break;

        // clear search text
        case 65795:
          searchtext = "";
          break;

        case 66049:
          model.insert();
          break;

        case 65794:
          model.delete();
          break;

        case 260:
          model.copy();
          break;

        // first and last item
        case 66305:
          if (active > 0) {
            active = 0;
            showActive(true);
          }
          break;

        case 66306:
          if (active < n) {
            active = n;
            showActive(true);
          }
          break;

        // previous and next item
        case 66307:
          if (active > 0) {
            active--;
            showActive(true);
          }
          break;

        case 66308:
          if (active < n) {
            active++;
            showActive(true);
          }
          break;

        // previous and next row
        case 66309:
          if (active > 0) {
            // Moves one row up in the same column. For example, with 4 columns, active 6 becomes
            // 2.
            active -= columns;
            if (active < 0) {
              active = 0;
            }
            showActive(true);
          }
          break;

        case 66310:
          if (active < n) {
            active += columns;
            if (active > n) {
              active = n;
            }
            showActive(true);
          }
          break;

        // previous and next page
        case 66311:
          stepPrev();
          break;

        case 66312:
          stepNext();
          break;
      }
    }
  }

  /**
   * <strong>Overview:</strong> Step next page.
   */
  protected void stepNext() {
    int n = model.rows() - 1;
    if (active < n) {
      int idx = active + columns;
      // Any step that would reach or pass the last item lands on it directly.
      if (idx >= n) {
        active = n;
      } else {
        int y = rowy[active] + netHeight();
        // Advances whole rows, which keeps the column, until a row starts at least one page below
        // the active row. For example, with 1 column, 30 px rows, a net height of 100 and active
        // 0, idx goes 1, 2, 3, 4 and stops at 120.
        while (idx < n && rowy[idx] < y) {
          idx += columns;
        }
        // Backs off one row so the target stays within the page. In the example above, active
        // becomes 3.
        if (idx > active + columns) {
          idx -= columns;
        }
        active = idx > n ? n : idx;
      }

      showActive(true);
    }
  }

  /**
   * <strong>Overview:</strong> Step prev page.
   */
  protected void stepPrev() {
    if (active > 0) {
      int idx = active - columns;
      // Any step that would reach or pass the first item lands on item 0.
      if (idx <= 0) {
        active = 0;
      } else {
        int y = rowy[active] - netHeight();
        // Mirror of stepNext. Walks up whole rows until one starts a page or more above the active
        // row, then backs off one row.
        while (idx >= 0 && rowy[idx] > y) {
          idx -= columns;
        }
        if (idx < active - columns) {
          idx += columns;
        }
        active = idx < 0 ? 0 : idx;
      }

      showActive(true);
    }
  }

  /**
   * <strong>Overview:</strong> Hide embedded menu by escape key if it is active.
   */
  @Override
  public boolean escape() {
    // Returns true only when escape closed an active menu.
    if (model != null && model.menu() != null && model.menu().active()) {
      model.menu().hide(true);
      return true;
    }
    return false;
  }

  /**
   * <strong>Overview:</strong> Recalculate layout.
   */
  @Override
  public void move(int x, int y, int width, int height) {
    super.move(x, y, width, height);
    // The column count and row layout depend on width, so every resize relayouts.
    if (model != null) {
      changed();
    }
  }

  /**
   * <strong>Overview:</strong> Hide menu after focus lost.
   */
  @Override
  public void focus(boolean focus) {
    // The menu is hidden before focus changes are passed on.
    if (!focus && model != null && model.menu() != null && model.menu().active()) {
      model.menu().hide(true);
    }
    super.focus(focus);
  }

  /**
   * <strong>Overview:</strong> Identify pressed portion.
   */
  @Override
  public void grab(Vector v) {
    synchronized (this) {
      int y1 = model.header == null ? border : model.header.height();
      int y2 = model.footer == null ? border : model.footer.height();
      int b = grid.border();

      if (focused() && model.menu() != null && model.menu().grab(v, y1, y2, b)) {
        // handled
      } else if (scroller.grab(v, y1, y2, b)) {
        // handled
      } else if (rowy != null) {
        if (v.y > y1 && v.y < height() - y2) {
          int y = offset + (int) v.y - y1;
          double x1 = 0;
          // The extra .01 makes x1 pass the inner width after the last column, so the wrap test
          // below resets it to 0. Without it, columns additions of width/columns land exactly on
          // the width, and the next row would start one column too far right.
          double w = (double) (width() - 2 * border) / columns + .01;
          // Cells are walked in order while x1 tracks each cell's column. A hit needs both the
          // row's vertical span and the column's horizontal span to contain the point.
          for (int i = 0; i < rowy.length; i++) {
            if (rowy[i] <= y && rowy[i] + model.height(i) > y) {
              if (x1 <= v.x && x1 + w > v.x) {
                dragged = i;

                if (model.selectable(i)) {
                  // A model that takes the grab (grab returns true) suppresses the pressed state,
                  // so no click follows. Only selectable cells can become pushed.
                  pushed = !model.grab(i, new Vector(v.x - x1, y - rowy[i]));
                }

                invalidate();
                break;
              }
            }

            x1 += w;
            if (x1 > width() - 2 * border) {
              x1 = 0;
            }
          }
        }
      }
    }
  }

  /**
   * <strong>Overview:</strong> Scroll.
   */
  @Override
  public void drag(Vector v) {
    synchronized (this) {
      if (model.menu() != null && model.menu().active()) {
        int y1 = model.header == null ? border : model.header.height();
        int y2 = model.footer == null ? border : model.footer.height();
        int b = grid.border() + 1;
        model.menu().drag(v, y1, y2, b);
      } else {
        int y1 = model.header == null ? border : model.header.height();
        int y2 = model.footer == null ? border : model.footer.height();
        scroller.drag(v, y1, y2);

        // Any drag cancels the pending click on the pressed cell.
        pushed = false;
        int o = offset - (int) v.y;
        int h = netHeight();
        if (o > sum - h) {
          o = sum - h;
        }
        if (o < 0) {
          o = 0;
        }

        // Only the horizontal part of the drag is passed to the model as item movement.
        if (dragged >= 0 && v.x != 0) {
          model.drag(dragged, new Vector(v.x, 0));
        }

        if (o == offset) {
          offset = o;
          invalidate();
        }
      }
    }
  }

  /**
   * <strong>Overview:</strong> Drop dragged.
   */
  @Override
  public void drop(Vector v) {
    synchronized (this) {
      if (model != null && model.menu() != null && model.menu().active()) {
        model.menu().drop(v);
      } else {
        scroller.drop();
      }

      if (dragged >= 0) {
        int y1 = model.header == null ? border : model.header.height();
        // Converts the drop point to cell-relative coordinates. For example, with 2 columns, an
        // inner width of 400 and dragged 3, the cell starts at x 200, so v.x 250 becomes 50.
        model.drop(dragged,
            new Vector(v.x - (dragged % columns) * ((double) (width() - 2 * border) / columns),
                offset + (int) v.y - y1 - rowy[dragged]));

        dragged = -1;
        pushed = false;
        invalidate();
      }
    }
  }

  /**
   * <strong>Overview:</strong> Reset dragged.
   */
  @Override
  public void release() {
    synchronized (this) {
      if (model != null && model.menu() != null && model.menu().active()) {
        model.menu().release();
      }

      scroller.release();

      if (dragged >= 0) {
        model.release(dragged);
        pushed = false;
        dragged = -1;
        invalidate();
      }
    }
  }

  /**
   * <strong>Overview:</strong> Define action.
   */
  @Override
  public boolean click(Vector v, Click click) {
    boolean inv = false;
    // A click on an unfocused heap also pulls active to at least the first cell drawn.
    if (!focused()) {
      context.window().focus(this);

      int top = top();
      if (active < top) {
        active = top;
        inv = true;
      }
    }

    synchronized (this) {
      if (model != null) {
        int y1 = model.header == null ? border : model.header.height();
        int y2 = model.footer == null ? border : model.footer.height();
        if (!scroller.visible() && model.menu() != null
            && model.menu().click(v, click, y1, y2, grid.border())) {
          // handled
        } else if (v.y <= y1) {
          if (model.header != null) {
            model.header.click(model, 0, 0, width(), model.header.height(), v, click);
          }
        } else if (v.y >= height() - y2) {
          if (model.footer != null) {
            y2 = model.footer.height();
            model.footer.click(model, 0, height() - y2, width(), y2, v, click);
          }
        } else if (dragged >= 0 && pushed) {
          // The position is relative to the cell: x minus the column start, and y in content
          // coordinates minus the row top.
          Vector pos = new Vector(v.x - (dragged % columns) * ((double) (width() - 2 * border)
              / columns), offset + (int) v.y - y1 - rowy[dragged]);

          // In TOUCH mode every completed press on a cell is forwarded to the model.
          if (mode == Mode.TOUCH) {
            model.click(dragged, pos, click);
          } else // selected mode
            if (dragged == active) {
              if (click == Click.DOUBLE) {
                if (mode == Mode.CELL) {
                  model.click(active, pos, click);
                } else {
                  setSelection();
                }
              }
            } else if (dragged < model.rows()) {
              active = dragged;
            }

          pushed = false;
          dragged = -1;

          inv = true;
        }
      }
    }

    if (inv) {
      invalidate();
    }

    // The click is always reported as consumed.
    return true;
  }

  /**
   * <strong>Overview:</strong> Mouse wheel.
   */
  @Override
  public void roll(Vector v, int ticks) {
    synchronized (this) {
      if (model != null) {
        int y1 = model.header == null ? border : model.header.height();
        int y2 = model.footer == null ? border : model.footer.height();
        if (model.menu() == null || !model.menu().roll(v, ticks, y1, y2, grid.border())) {
          int h = netHeight();

          // Each wheel event scrolls half a page whatever the tick count, and only the sign of
          // ticks is used. For example, a net height of 274 gives 137 px.
          int o = offset + (ticks < 0 ? -h : h) / 2;
          if (o > sum - h) {
            o = sum - h;
          }
          if (o < 0) {
            o = 0;
          }

          // Rolling during a grab releases the grabbed cell first, and the scroller is notified
          // even if the offset did not change.
          if (dragged >= 0) {
            model.release(dragged);
            dragged = -1;
            pushed = false;

            offset = o;
            scroller.moving();
            invalidate();
          } else if (o != offset) {
            offset = o;
            scroller.moving();
            invalidate();
          }
        }
      }
    }
  }

  /** Calculate top visible option value, helper for drawing routine. */
  private int top() {
    if (rowy != null && rowy.length > 0) {
      int l = 0, r = rowy.length - 1;
      int m = (l + r) / 2;
      // Binary search for a cell whose row span contains offset. It can stop on any cell of that
      // row, or next to it.
      while (l < r && (rowy[m] > offset || rowy[m] + model.height(m) < offset)) {
        if (rowy[m] < offset) {
          l = m + 1;
        } else {
          r = m - 1;
        }
        m = (l + r) / 2;
      }
      // Steps back one full row so that drawing starts at or before the first visible cell,
      // whatever column the search stopped on.
      m -= columns;

      return m < 0 ? 0 : m;
    }

    return 0;
  }

  /**
   * <strong>Overview:</strong> Redraw or update current view from flow.
   */
  @Override
  public void draw(Canvas c, int width, int height) {
    synchronized (this) {
      if (grid != null) {
        grid.background(c, 0, 0, width, height);
      }

      if (model != null) {
        if (rowy != null && rowy.length > 0) {
          int o1 = netHeight();
          int y1 = model.header == null ? border : model.header.height();
          int y2 = y1 + o1;

          boolean focused = focused();

          // The division is integer, so the cell width is truncated and any leftover pixels stay
          // at the right. For example, an inner width of 403 over 2 columns gives 201.
          double w = (width() - 2 * border) / columns;

          for (int i = top(); i < rowy.length && rowy[i] < offset + o1; i++) {
            int x = border + (int) (w * (i % columns));
            int y = y1 + rowy[i] - offset;
            int cellwidth = (int) w;
            int cellheight;

            // A cell's height is the distance to the start of the next row. In the last row it
            // runs to sum. For example, with 3 columns and 5 cells, cell 2 has no cell below it,
            // so its height runs up to rowy[4].
            if (i + columns < rowy.length) {
              cellheight = rowy[i + columns] - rowy[i];
            } else {
              int dy = rowy.length > 0 ? rowy[rowy.length - 1] : 0;
              cellheight = rowy[i] < dy ? dy - rowy[i] : sum - rowy[i];
            }

            if (grid != null) {
              // In TOUCH mode only the pressed cell is highlighted. Otherwise highlights show only
              // while focused, and the active cell takes precedence over selection.
              if (mode == Mode.TOUCH) {
                if (i == dragged && pushed) {
                  grid.active(c, x, y, cellwidth, cellheight, columns, i);
                } else {
                  grid.grid(c, x, y, cellwidth, cellheight, columns, i);
                }
              } else // selected mode
                if (focused) {
                  if (i == active) {
                    grid.active(c, x, y, cellwidth, cellheight, columns, i);
                  } else if ((i == dragged && pushed) || (selection != null && selection.get(i))) {
                    grid.selected(c, x, y, cellwidth, cellheight, columns, i);
                  } else {
                    grid.grid(c, x, y, cellwidth, cellheight, columns, i);
                  }
                } else {
                  grid.grid(c, x, y, cellwidth, cellheight, columns, i);
                }
            }

            // Trims the clip height for cells partly scrolled under the header or footer, so they
            // never paint over those bands.
            double h1 = cellheight;
            double y3 = y;
            if (y + cellheight > y2) {
              h1 = y2 - y;
            }
            if (y < y1) {
              h1 += y - y1;
              y3 = y1;
            }

            c.clip(x, y3, cellwidth, h1);
            // The model gets the unclipped y and full height, so content keeps its position while
            // the canvas clip cuts the hidden part.
            model.draw(c, x, y, cellwidth, cellheight, i, i == dragged && pushed || mode != Mode.TOUCH && focused && i == active);
            c.clip();
          }
        }

        if (model.header != null) {
          model.header.draw(c, 0, 0, width, model.header.height(), model);
        }

        if (model.footer != null) {
          int h = model.footer.height();
          model.footer.draw(c, 0, height() - h, width, h, model);
        }

        if (scroller != null) {
          int y1 = model.header == null ? border : model.header.height();
          int y2 = model.footer == null ? border : model.footer.height();
          boolean visible = scroller.draw(c, sum, offset, y1, y2, border);

          if (model != null && model.menu() != null) {
            // The menu is hidden whenever the scroller is visible and the menu sits on the right
            // side.
            if (visible && model.menu().side() == Menu.Side.RIGHT) {
              model.menu().hide(false);
            } else {
              model.menu().draw(c, width, height, y1, y2, border);
            }
          }
        }
      }
    }
  }

  /**
   * <strong>Overview:</strong> Selection view of heap items.
   */
  public Selection selection() {
    return new HeapSelection();
  }

  /**
   * <strong>Overview:</strong> Heap as object set implementation.
   */
  protected class HeapSelection extends Selection {
    @Override
    public int rows() {
      return model == null ? 0 : model.rows();
    }

    @Override
    public boolean selected(int i) {
      // The active cell always counts as selected, even when its bit is not set.
      return model == null || i < 0 || i >= model.rows() ? false
          : (i == active ? true : (selection == null ? false : selection.get(i)));
    }

    @Override
    public int count() {
      if (model == null) {
        return 0;
      } else if (selection == null) {
        return active >= 0 && active < model.rows() ? 1 : 0;
      } else {
        int n = selection.cardinality();
        // Adds the active cell only when its bit is not already counted.
        return n + (active >= 0 && active < model.rows() && !selection.get(active) ? 1 : 0);
      }
    }

    @Override
    public void clear() {
      if (selection != null) {
        selection.clear();
        invalidate();
      }
    }

    @Override
    public void all() {
      if (selection != null && model != null) {
        selection.set(0, model.rows());
        invalidate();
      }
    }

    @Override
    public void complement() {
      if (selection != null && model != null) {
        selection.flip(0, model.rows());
        invalidate();
      }
    }
  }

  /**
   * <strong>Overview:</strong> Content decorator interface.
   */
  public static abstract class Model {
    /** Current heap. */
    protected Heap heap;
    /** Cell visual appearance. */
    protected Grid grid;
    /** Optional header. */
    protected Header header;
    /** Optional footer. */
    protected Header footer;

    /** Currebt heap. */
    public Heap heap() {
      return heap;
    }

    /**
     * <strong>Overview:</strong> Optional heap embedded menu.
     */
    public EmbeddedMenu menu() {
      return null;
    }

    /**
     * <strong>Overview:</strong> Optimization switch for long lists when it ordered and search by first item title letters.
     */
    public boolean sorted() {
      return false;
    }

    /**
     * <strong>Overview:</strong> Optional find index of item whose title starts with given text.
     */
    public int search(String title) {
      return -1;
    }

    /**
     * <strong>Overview:</strong> Count of columns.
     */
    public abstract int columns(int width);

    /**
     * <strong>Overview:</strong> Count of rows.
     */
    public abstract int rows();

    /**
     * <strong>Overview:</strong> Calculeate item height.
     */
    public abstract int height(int i);

    /**
     * <strong>Overview:</strong> Can be i-th item selected by cell selection algorithm.
     */
    public abstract boolean selectable(int idx);

    /**
     * <strong>Overview:</strong> Recompute colors and sizes from screen properties.
     */
    public abstract void update();

    /**
     * <strong>Overview:</strong> Draw i-th item.
     */
    public abstract void draw(Canvas c, int x, int y, int width, int height, int row, boolean focused);

    /**
     * <strong>Overview:</strong> Item action.
     */
    public abstract void click(int i, Vector v, Click click);

    /**
     * <strong>Overview:</strong> Optional item move control.
     */
    public boolean grab(int row, Vector mouse) {
      return false;
    }

    /**
     * <strong>Overview:</strong> Optional item move control.
     */
    public void drag(int row, Vector delta) {
    }

    /**
     * <strong>Overview:</strong> Optional item move control.
     */
    public void drop(int row, Vector to) {
    }

    /**
     * <strong>Overview:</strong> Optional item move control.
     */
    public void release(int row) {
    }

    /**
     * <strong>Overview:</strong> Reconfigure heap.
     */
    public void changed() {
      // Only a model attached to a heap triggers a relayout.
      if (heap != null) {
        heap.changed();
      }
    }

    /**
     * <strong>Overview:</strong> Control.
     */
    public void enter(int active) {
      /** handle Cr */
    }

    /**
     * <strong>Overview:</strong> Control.
     */
    public void insert() {
      /** handle + */
    }

    /**
     * <strong>Overview:</strong> Control.
     */
    public void delete() {
      /** handle - */
    }

    /**
     * <strong>Overview:</strong> Copy active cell.
     */
    public void copy() {
    }
  }

  /**
   * <strong>Overview:</strong> Model without any items.
   */
  protected static class EmptyModel extends Model {
    @Override
    public int columns(int width) {
      return 1;
    }

    @Override
    public int rows() {
      return 0;
    }

    @Override
    public int height(int i) {
      return 1;
    }

    @Override
    public boolean selectable(int idx) {
      return false;
    }

    @Override
    public void update() {
    }

    @Override
    public void draw(Canvas c, int x, int y, int width, int height, int row, boolean focused) {
    }

    @Override
    public void click(int i, Vector v, Click click) {
    }
  }

  /**
   * <strong>Overview:</strong> Navigation mode.
   */
  public enum Mode {
    /** Simple click. */
    TOUCH,
    /** Point and click. */
    CELL,
    /** Multi selection. */
    SELECT;
  }

  /**
   * <strong>Overview:</strong> Heap header.
   */
  public static abstract class Header {
    /**
     * <strong>Overview:</strong> Recompute colors and sizes from screen properties.
     */
    public abstract void update(Skin skin);

    /**
     * <strong>Overview:</strong> Redraw header.
     */
    public abstract void draw(Canvas c, int x, int y, int width, int height, Model model);

    /**
     * <strong>Overview:</strong> Custom header height.
     */
    public abstract int height();

    /**
     * <strong>Overview:</strong> Reconfigure header.
     */
    public void changed(Model model) {
    }

    /**
     * <strong>Overview:</strong> Header action.
     */
    public void click(Model model, int x, int y, int width, int height, Vector v, Click click) {
    }
  }

  /**
   * <strong>Overview:</strong> Header drawn with skin button colors.
   */
  public static class BasicHeader extends Header {
    /** Header colors. */
    protected Brush brush;
    /** Header height. */
    protected int height;

    public BasicHeader(int height) {
      this.height = height;
      brush = new Brush();
    }

    @Override
    public void update(Skin skin) {
      brush = skin.button();
    }

    @Override
    public void draw(Canvas c, int x, int y, int width, int height, Model model) {
      if (height > 0) {
        int g = brush.gradient();
        // A value of -1 means no gradient, frame or shading color.
        if (g == -1) {
          c.solid(brush.background());
        } else {
          c.gradient(brush.background(), 0.0, y, g, 0.0, y + height);
        }
        c.box(x, y, width, height);

        int f = brush.frame();
        if (f != -1) {
          c.color(f);
          c.box(x, y, width, height);

          int s = brush.shading();
          if (s != -1) {
            c.color(s);
            c.box(x + 1, y + 1, width - 2, height - 2);
          }
        }
      }
    }

    @Override
    public int height() {
      return height;
    }
  }

  /**
   * <strong>Overview:</strong> Footer with height derived from button font size.
   */
  public static class BasicFooter extends BasicHeader {
    public BasicFooter() {
      super(0);
    }

    @Override
    public void update(Skin skin) {
      super.update(skin);
      // The footer height is 0 until update runs, and draw skips a zero height.
      height = (int) (brush.font().size() * 1.6);
    }
  }

  /**
   * <strong>Overview:</strong> Heap cell background grid.
   */
  public static abstract class Grid {
    /**
     * <strong>Overview:</strong> Recompute colors and sizes from screen properties.
     */
    public abstract void update(Skin skin);

    public abstract int border();

    /**
     * <strong>Overview:</strong> Model independed background drawing.
     */
    public abstract void background(Canvas c, int x, int y, int width, int height);

    /**
     * <strong>Overview:</strong> Draw background and frame for i-th item.
     */
    public void grid(Canvas c, int x, int y, int width, int height, int columns, int row) {
    }

    /**
     * <strong>Overview:</strong> Draw background and frame for i-th selected item.
     */
    public abstract void selected(Canvas c, int x, int y, int width, int height, int columns, int row);

    /**
     * <strong>Overview:</strong> Draw background and frame for i-th actve item.
     */
    public abstract void active(Canvas c, int x, int y, int width, int height, int columns, int row);
  }

  /**
   * <strong>Overview:</strong> Heap with generic item embedding as subelements.
   */
  public static class ItemModel extends CaptionModel {
    /** Item sorted list. */
    private List<? extends Item> list;
    /** Is list sorted or not. */
    private boolean sorted;

    /** Create empty item list. */
    public ItemModel() {
      this((List<? extends Item>) null);
    }

    /** Create empty list with optional warp. */
    public ItemModel(boolean warp) {
      this(null, 1000, warp);
    }

    /** Create empty list with given minimum column width. */
    public ItemModel(int columnwidth, boolean warp) {
      this(null, columnwidth, warp);
    }

    /** Create default item model. */
    public ItemModel(List<? extends Item> list) {
      this(list, 1000, false);
    }

    /** Create default item model. */
    public ItemModel(List<? extends Item> list, boolean warp) {
      this(list, 1000, warp);
    }

    /** Create default item model. */
    public ItemModel(List<? extends Item> list, int columnwidth, boolean warp) {
      super(columnwidth, warp);
      this.list = list;
      checkSorted();
    }

    /** Chcek if data sorted. */
    protected void checkSorted() {
      if (list != null) {
        Item prev = null;
        sorted = true;

        for (Item cur : list) {
          // Sorted means non-decreasing by Item.compareTo. A null list counts as unsorted.
          if (prev == null || prev.compareTo(cur) <= 0) {
            prev = cur;
          } else {
            sorted = false;
            break;
          }
        }
      } else {
        sorted = false;
      }
    }

    @Override
    public boolean sorted() {
      return sorted;
    }

    @Override
    public int search(String title) {
      if (sorted && list != null) {
        // Binary search on lowercased titles is valid only while the list was found sorted.
        // Otherwise -1 is returned.
        title = title.trim().toLowerCase();

        int l = 0;
        int r = list.size() - 1;
        int m = (l + r) / 2;

        while (l <= r) {
          String t = list.get(m).title().toLowerCase();

          // After a prefix hit, walks back to the earliest matching title so the first match is
          // returned.
          if (t.startsWith(title)) {
            while (m > 0 && list.get(m - 1).title().toLowerCase().startsWith(title)) {
              m--;
            }
            return m;
          }

          if (t.compareTo(title) < 0) {
            l = m + 1;
          } else {
            r = m - 1;
          }
          m = (l + r) / 2;
        }
      }

      return -1;
    }

    /** Support update content. */
    public void content(List<? extends Item> list) {
      this.list = list;
      checkSorted();
      // A new list is checked for order before the heap relayouts.
      changed();
    }

    @Override
    public int rows() {
      return list == null ? 0 : list.size();
    }

    @Override
    public Box icon(int row) {
      return list == null || row < 0 || row >= list.size() ? null : list.get(row).icon();
    }

    @Override
    public Box indicator(int row) {
      return list == null || row < 0 || row >= list.size() ? null : list.get(row).indicator();
    }

    @Override
    public String caption(int row) {
      return list == null || row < 0 || row >= list.size() ? null : list.get(row).title();
    }

    @Override
    public String details(int row) {
      return list == null || row < 0 || row >= list.size() ? null : list.get(row).details();
    }

    @Override
    public int height(int row) {
      if (row >= 0 && row < list.size()) {
        int h = list.get(row).height();
        // An item height of 0 or less falls back to the caption model's computed height.
        return h > 0 ? h : super.height(row);
      }

      return 0;
    }

    @Override
    public boolean selectable(int row) {
      return list == null || row < 0 || row >= list.size() ? false : list.get(row).selectable();
    }

    @Override
    public void click(int i, Click click, boolean indicator) {
      if (list != null && i >= 0 && i < list.size()) {
        list.get(i).click(click, indicator);
      }
    }
  }

  /**
   * <strong>Overview:</strong> Generic heap item.
   */
  public static abstract class Item implements Comparable<Item> {
    /**
     * <strong>Overview:</strong> Each item can has icon.
     */
    public abstract Box icon();

    /**
     * <strong>Overview:</strong> Optional indicatpor with clickeable area.
     */
    public abstract Box indicator();

    /**
     * <strong>Overview:</strong> Item title.
     */
    public abstract String title();

    /**
     * <strong>Overview:</strong> Item details line.
     */
    public abstract String details();

    /**
     * <strong>Overview:</strong> Support highlink.
     */
    public abstract boolean selectable();

    /**
     * <strong>Overview:</strong> Cllick operation support.
     */
    public abstract void click(Click click, boolean selector);

    /**
     * <strong>Overview:</strong> Optional custom object height.
     */
    public int height() {
      return 0;
    }

    @Override
    public int compareTo(Item other) {
      return title().compareTo(other.title());
    }
  }

  /**
   * <strong>Overview:</strong> Default item implementation without actions.
   */
  public static class BasicItem extends Item {
    /** Item image. */
    protected Box icon;
    /** Item caption. */
    protected Caption caption;
    /** Ietm details. */
    protected Caption details;

    /**
     * <strong>Overview:</strong> Simple item without icon or details.
     */
    public BasicItem(String caption) {
      this(new Caption(caption));
    }

    /**
     * <strong>Overview:</strong> Simple item with icon.
     */
    public BasicItem(Box icon, String caption) {
      this(icon, new Caption(caption));
    }

    /**
     * <strong>Overview:</strong> Simple item with details without icon.
     */
    public BasicItem(String caption, String details) {
      this(new Caption(caption), new Caption(details));
    }

    /**
     * <strong>Overview:</strong> Simple item with details without icon.
     */
    public BasicItem(Caption caption, Caption details) {
      this(null, caption, details);
    }

    /**
     * <strong>Overview:</strong> Simple item with icon and details.
     */
    public BasicItem(Box icon, String caption, String details) {
      this(icon, new Caption(caption), new Caption(details));
    }

    /**
     * <strong>Overview:</strong> Simple item without icon or details.
     */
    public BasicItem(Caption caption) {
      this(null, caption, null);
    }

    /**
     * <strong>Overview:</strong> Icon only item.
     */
    public BasicItem(Box icon) {
      this(icon, (Caption) null, (Caption) null);
    }

    /**
     * <strong>Overview:</strong> Simple item with icon without details.
     */
    public BasicItem(Box icon, Caption caption) {
      this(icon, caption, null);
    }

    /**
     * <strong>Overview:</strong> General item constructor with fundamental properties.
     */
    public BasicItem(Box icon, Caption caption, Caption details) {
      this.icon = icon;
      this.caption = caption;
      this.details = details;
    }

    @Override
    public Box icon() {
      return icon;
    }

    @Override
    public Box indicator() {
      return null;
    }

    @Override
    public String title() {
      return caption == null ? "" : caption.value;
    }

    @Override
    public String details() {
      return details == null ? null : details.value;
    }

    @Override
    public boolean selectable() {
      return true;
    }

    @Override
    public void click(Click click, boolean pointer) {
      click(click);
    }

    /**
     * <strong>Overview:</strong> Subclass can support item actions.
     */
    public void click(Click click) {
    }
  }

  /**
   * <strong>Overview:</strong> Model of items drawn as icon, caption and details text.
   */
  public static abstract class CaptionModel extends Model {
    /** Font minimum height multiplier. */
    protected static double fontmultiplier = 1.2;
    /** Item inside space height minimum multiplier. */
    protected static double spacemultiplier = 0.2;
    /** Minimum height. */
    protected int minimumheight;
    /** Space betweeb item subelements. */
    protected int spacing;
    /** Indocator box size. */
    protected int indicatorsize;
    /** Current column width. */
    protected int columnwidth;
    /** Caption font size. */
    protected int captionfontsize;
    /** Details font size. */
    protected int detailfontsize;
    /** Details color. */
    protected int detailcolor;
    /** Acrive details color. */
    protected int activedetailcolor;

    /** Default skin. */
    protected Skin skin;
    /** Column minimum width. */
    protected int minimumwidth;
    /** Any caption or details text present. */
    protected boolean texts;
    /** Wrap enabled. */
    protected boolean warp;
    /** Warped details cached. */
    protected String[] wraped;
    /** Rows required for details, cached helper. */
    protected int[] parts;

    /** Default item model with warp disabled and min column width 1000. */
    public CaptionModel() {
      this(1000, false);
    }

    /** Default item model with optional warp. */
    public CaptionModel(boolean warp) {
      this(1000, warp);
    }

    /** Item model with given minimum column width and optional warp. */
    public CaptionModel(int colwidth, boolean warp) {
      this.minimumwidth = colwidth;
      // The minimum column width is held at 20 or more, which also keeps the division in columns()
      // from dividing by zero.
      if (minimumwidth < 20) {
        minimumwidth = 20;
      }
      this.warp = warp;

      update();

      texts = false;
      columnwidth = 0;
    }

    @Override
    public int columns(int width) {
      // For example, width 2500 with a minimum of 1000 gives 2 columns of 1250.
      int n = width / minimumwidth;
      if (n < 1) {
        n = 1;
      }

      int w = width / n;
      // The equality test ends the recursion: Model.changed calls Heap.changed, which calls
      // columns() again, and then finds the width unchanged.
      if (w != columnwidth) {
        columnwidth = w;
        changed();
      }

      return n;
    }

    @Override
    public int height(int row) {
      if (wraped == null) {
        // Without wrapping, every row has the same minimum height.
        return minimumheight;
      }

      int d = detailfontsize;
      // Caption line plus one line per wrapped details part, scaled, plus top and bottom spacing.
      // For example, caption 16, details 12, 3 parts and spacing 3 give (16 + 36) * 1.2 = 62, plus
      // 6 = 68.
      int h = captionfontsize + parts[row] * d;

      h = (int) (h * fontmultiplier) + 2 * spacing;
      return h > minimumheight ? h : minimumheight;
    }

    /** Optional item icon. */
    public abstract Box icon(int row);

    /** Optional item indicator clickeable box. */
    public abstract Box indicator(int row);

    /** Get item caption text. */
    public abstract String caption(int row);

    /** Optional details info. */
    public abstract String details(int row);

    /** Item action. */
    public abstract void click(int i, Click click, boolean indicator);

    @Override
    public void update() {
      if (heap != null) {
        skin = heap.context.skin();

        captionfontsize = skin.font().size();
        detailfontsize = skin.small().size();
        // For example, a caption font of 16 gives spacing 3, and with details 12 a minimum height
        // of 33 + 6 = 39.
        spacing = (int) (captionfontsize * spacemultiplier);
        minimumheight =
            (int) ((captionfontsize + detailfontsize) * fontmultiplier) + 2 * spacing;
        indicatorsize = (int) (captionfontsize * 1.2);

        detailcolor = skin.integer("detail-color", skin.foreground());
        activedetailcolor =
            skin.active().integer("detail-color", skin.active().foreground());

        // The minimum height is raised to at least one fifth of an inch, whatever the font size.
        int mh = heap.inch(.2);
        if (minimumheight < mh) {
          minimumheight = mh;
        }
      }
    }

    @Override
    public void draw(Canvas c, int x, int y, int width, int height, int row, boolean focused) {
      Box icon = icon(row);

      double iw, ih;

      if (icon == null) {
        // With no icon, text starts one spacing in. With an icon, it starts after a minimum
        // height's width.
        iw = spacing;
      } else {
        ih = minimumheight - 2 * spacing;
        iw = minimumheight;

        // Next to text the icon is a square thumb. Without any text it spans the cell width as a
        // block.
        if (texts) {
          // square thumb
          icon.draw(c, x + spacing, y + spacing, (int) ih, (int) ih);
        } else {
          // rectangle block
          icon.draw(c, x + spacing, y + spacing, width - 2 * spacing, (int) ih);
        }
      }

      if (texts) {
        double tw = width - iw;
        Box ii = indicator(row);
        if (ii != null) {
          ii.draw(c, x + width - spacing - indicatorsize, y + (height - indicatorsize) / 2,
              indicatorsize, indicatorsize);
          tw -= 2 * spacing + indicatorsize;
        } else {
          tw -= spacing;
        }

        double x2 = iw + x;

        c.clip(x2, y, tw, height);

        c.color(focused ? skin.active().foreground() : skin.foreground());
        c.font(skin.font());

        String cap = caption(row), info = warp ? wraped[row] : details(row);
        if (info == null) {
          if (cap != null) {
            // A caption with no details is centered vertically using font ascent and descent.
            int fh = (height + c.ascent() - c.descent()) / 2;
            c.text(cap, x2, y + fh);
          }
        } else {
          double cy = y + spacing + captionfontsize * fontmultiplier;
          if (cap != null) {
            c.text(cap, x2, cy - c.descent());
          }

          c.color(focused ? activedetailcolor : detailcolor);
          c.font(skin.small());

          int d = detailfontsize;
          double dd = d * fontmultiplier;
          cy += dd - c.descent();

          if (warp) {
            // Wrapped details hold one line per segment between newlines. The last segment is
            // drawn after the loop.
            while (true) {
              int p = info.indexOf('\n');
              if (p < 0) {
                break;
              } else {
                String s = info.substring(0, p);
                info = info.substring(p + 1);
                c.text(s, x2, cy);
                cy += dd;
              }
            }
          }

          c.text(info, x2, cy);
        }

        c.clip();
      }
    }

    @Override
    public void click(int row, Vector v, Click click) {
      // A click counts as on the indicator when x falls within the indicator strip at the right
      // edge of the column.
      click(row, click, v.x >= columnwidth - spacing - indicatorsize);
    }

    @Override
    public void changed() {
      int n = rows();

      texts = false;
      // The scan stops at the first non-empty caption or details.
      for (int i = 0; i < n && !texts; i++) {
        String s = caption(i);
        if (s != null && s.length() > 0) {
          texts = true;
          break;
        }

        s = details(i);
        if (s != null && s.length() > 0) {
          texts = true;
          break;
        }
      }

      if (warp && columnwidth > 0) {
        wraped = new String[n];
        parts = new int[n];
        int w = columnwidth - spacing;
        int dw = w - spacing - indicatorsize;
        // A 1x1 bitmap canvas set to the small font lets Wrap measure with the details font. It is
        // dropped once wrapping is done.
        Canvas c = new Bitmap(1, 1).canvas();
        c.font(skin.small());
        Wrap warp = new Wrap(new Metrics.Device(c));

        for (int i = 0; i < n; i++) {
          String info = details(i);

          // Empty details still count as one part, so the row reserves one details line.
          if (info == null || info.length() == 0) {
            wraped[i] = null;
            parts[i] = 1;
          } else {
            // Items with an indicator wrap narrower to leave room for it.
            String[] ws = warp.column(info, indicator(i) == null ? w : dw, false);
            StringBuffer sb = new StringBuffer();
            for (String s : ws) {
              if (sb.length() > 0) {
                sb.append('\n');
              }
              sb.append(s);
            }
            wraped[i] = sb.toString();
            parts[i] = ws.length;
          }
        }

        c.drop();
      } else {
        wraped = null;
        parts = null;
      }

      // Wrap caches must be rebuilt before the heap relayout, because Heap.changed calls height(),
      // and height() reads parts.
      super.changed();
    }
  }

  /**
   * <strong>Overview:</strong> Columns heap implementation with image cell as Model extenmsion.
   */
  public static class GalleryModel extends Model {
    /** Skin for button drawing. */
    protected Skin skin;
    /** Cell image width. */
    protected int imagewidth;
    /** Cell image height. */
    protected int imageheight;
    /** Column width heaps request. */
    protected int columnwidth;
    /** Real row height. */
    protected int rowheight;
    /** Space betweeb item subelements. */
    protected int space;

    /** Row images. */
    protected List<? extends Image> images;
    /** Is list sorted or not. */
    protected boolean sorted;

    /** Create empty gallery with given cell image size. */
    public GalleryModel(int imageWidth, int imageHeight) {
      this(imageWidth, imageHeight, null);
    }

    /** Create gallery with given cell image size. */
    public GalleryModel(int imageWidth, int imageHeight, List<? extends Image> images) {
      this.imageheight = imageHeight;
      this.imagewidth = imageWidth;
      this.images = images;

      columnwidth = imageWidth;
      rowheight = imageHeight;

      checkSorted();
    }

    /** Chcek if data sorted. */
    protected void checkSorted() {
      if (images != null) {
        Image prev = null;
        sorted = true;

        for (Image cur : images) {
          // Any image that is not comparable makes the list unsorted.
          if (cur.comparable() && (prev == null || prev.compareTo(cur) <= 0)) {
            prev = cur;
          } else {
            sorted = false;
            break;
          }
        }
      } else {
        sorted = false;
      }
    }

    @Override
    public boolean sorted() {
      return sorted;
    }

    @Override
    public int search(String title) {
      if (sorted && images != null) {
        title = title.trim().toLowerCase();

        int l = 0;
        int r = images.size() - 1;
        int m = (l + r) / 2;

        while (l <= r) {
          String t = images.get(m).title().toLowerCase();

          if (t.startsWith(title)) {
            while (m > 0 && images.get(m - 1).title().toLowerCase().startsWith(title)) {
              m--;
            }
            return m;
          }

          if (t.compareTo(title) < 0) {
            l = m + 1;
          } else {
            r = m - 1;
          }
          m = (l + r) / 2;
        }
      }

      return -1;
    }

    /** Support update content. */
    public void content(List<? extends Image> images) {
      this.images = images;
      checkSorted();

      // Images are restyled from the current skin before the relayout.
      update();
      changed();
    }

    @Override
    public int columns(int width) {
      int ic = width / imagewidth;
      if (ic < 1) {
        columnwidth = width;
        // A width below one image gives a single column scaled to fit while keeping the aspect
        // ratio. For example, a 200x150 image in width 120 gives row height 90. The 0 returned is
        // raised to 1 by Heap.
        rowheight = width * imageheight / imagewidth;
      } else {
        // For example, width 650 with 200 px images gives 3 columns of 216.
        columnwidth = width / ic;
        rowheight = imageheight;
      }

      return ic;
    }

    @Override
    public int rows() {
      return images == null ? 0 : images.size();
    }

    @Override
    public int height(int col) {
      return rowheight;
    }

    @Override
    public boolean selectable(int row) {
      return true;
    }

    @Override
    public void update() {
      if (heap != null) {
        skin = heap.context.skin();
        space = skin.space();
      }

      if (images != null && skin != null) {
        for (Image image : images) {
          image.upadte(skin);
        }
      }
    }

    @Override
    public void draw(Canvas c, int x, int y, int width, int height, int row, boolean focused) {
      if (images != null && row >= 0 && row < images.size()) {
        // Each image is inset by the skin space on all sides.
        images.get(row).draw(c, x + space, y + space, width - 2 * space, height - 2 * space,
            row, focused);
      }
    }

    @Override
    public void click(int i, Vector v, Click click) {
      if (images != null && i >= 0 && i < images.size()) {
        images.get(i).click(click);
      }

    }

    @Override
    public void changed() {
      super.changed();
    }
  }

  /**
   * <strong>Overview:</strong> Custom image cell view.
   */
  public static abstract class Image implements Comparable<Image> {
    /** Item image. */
    protected Box image;

    public Image(Box image) {
      this.image = image;
    }

    /** Override this method to provide custom sort order. */
    public boolean comparable() {
      return false;
    }

    /** Image title used to label gallery cell. */
    public String title() {
      return "";
    }

    @Override
    public int compareTo(Image other) {
      // Comparable images order after non-comparable ones. Two non-comparable images are equal.
      if (comparable()) {
        if (other.comparable()) {
          return title().compareTo(other.title());
        } else {
          return 1;
        }
      } else {
        if (other.comparable()) {
          return -1;
        } else {
          return 0;
        }
      }
    }

    /** Image cell clicked. */
    public abstract void click(Click click);

    /** Recalculate properties dependent on skin. */
    public void upadte(Skin skin) {
    }

    /** Cell redraw required. */
    public void draw(Canvas c, int x, int y, int width, int height, int row, boolean focused) {
      image.draw(c, x, y, width, height);
    }
  }

  /**
   * <strong>Overview:</strong> Basic cell image with title button as bottom part
   */
  public static abstract class TitledImage extends Image {
    /** Image title. */
    protected Caption title;

    /** Colors used as buttons. */
    protected Brush brush;

    /** Viewed only empty image button with empty title. */
    public TitledImage(Box image) {
      this(image, Caption.empty());
    }

    /** Simple image button with title. */
    public TitledImage(Box image, String title) {
      this(image, new Caption(title));
    }

    /** Stylish image button with title. */
    public TitledImage(Box image, Caption title) {
      super(image);
      this.title = title;
    }

    @Override
    public void upadte(Skin skin) {
      this.brush = skin.button();
    }

    @Override
    public boolean comparable() {
      return true;
    }

    @Override
    public String title() {
      return title.value;
    }

    @Override
    public void draw(Canvas c, int x, int y, int width, int height, int row, boolean focused) {
      image.draw(c, x, y, width, height);

      // The title band is 1.7 font sizes tall and laid over the bottom of the image. For example,
      // font 10 gives a 17 px band.
      int h = (int) (brush.font().size() * 1.7);
      c.solid(brush.background());
      c.box(x, y + height - h, width, h);

      c.font(brush.font());
      c.color(brush.foreground());

      int d = c.descent();

      c.clip(x, y, width - d, height);
      // Text is inset by the descent, and the baseline is centered within the band.
      c.text(title(), x + d, y + height + (c.ascent() - d - h) / 2);
      c.clip();
    }
  }

  /**
   * <strong>Overview:</strong> {@link Grid} primitive reusable implementation which draws no cell background, only optional outer frame.
   */
  public static class TransparentGrid extends Grid {
    /** Standart one pixel frame color. */
    protected int frame;
    /** Alternative shading. */
    protected int shading;
    /** Border width. */
    protected int border;
    /** Active item background color. */
    protected int active;
    /** Active frame color. */
    protected int activeframe;
    /** Selection color. */
    protected int selection;
    /** Outer frame drawing enabled. */
    protected boolean drawFrame;

    /**
     * <strong>Overview:</strong> Default transparent heap grid with shading and thibk frame of active and selected items.
     */
    public TransparentGrid(boolean drawFrame) {
      this.drawFrame = drawFrame;
      shading = -1;
      frame = -1;
      active = -1;
      activeframe = -1;
      selection = Heap.SELECTION_COLOR;
      border = 0;
    }

    @Override
    public void background(Canvas c, int x, int y, int width, int height) {
      if (drawFrame && frame != -1) {
        c.color(frame);
        c.box(x, y, width, height);

        if (shading != -1) {
          c.color(shading);
          c.box(x + 1, y + 1, width - 2, height - 2);
        }
      }
    }

    @Override
    public void selected(Canvas c, int x, int y, int width, int height, int columns,
          int row) {
      c.solid(selection);
      c.box(x, y, width, height);
    }

    @Override
    public void active(Canvas c, int x, int y, int width, int height, int columns, int row) {
      if (active != -1) {
        c.solid(active);
        c.box(x, y, width, height);
      }

      if (activeframe != -1) {
        c.color(activeframe);
        c.box(x, y, width, height);
      }
    }

    @Override
    public void update(Skin skin) {
      frame = skin.frame();
      shading = skin.shading();
      active = skin.active().background();
      selection = skin.active().shading();
      if (selection == -1) {
        // Without a skin selection shade, the active background with SELECTION_ALPHA is used, or
        // the fixed gray when there is none.
        selection = active == -1 ? Heap.SELECTION_COLOR : Heap.SELECTION_ALPHA | active;
      }
      activeframe = skin.active().frame();
      // The border matches what background draws: 2 for frame plus shading, 1 for frame only, 0
      // otherwise.
      border = drawFrame ? (frame == -1 ? 0 : (shading == -1 ? 1 : 2)) : 0;
    }

    @Override
    public int border() {
      return border;
    }
  }

  /**
   * <strong>Overview:</strong> {@link TransparentGrid} with odd item's background drawing.
   */
  public static class OddGrid extends TransparentGrid {
    /** Standart one pixelal shaded color for odd lines. */
    protected int odd;

    /**
     * <strong>Overview:</strong> Default grid implementation with shading backgfround for odd lines.
     */
    public OddGrid(boolean drawFrame) {
      super(drawFrame);
      this.odd = -1;
    }

    @Override
    public void grid(Canvas c, int x, int y, int width, int height, int columns, int row) {
      // with an even column count the pattern alternates per row to form a checkerboard
      boolean o = row % 2 == (columns > 1 && columns % 2 == 0 ? 1 - (row / columns) % 2 : 1);
      // For example, with 2 columns, cells 0 to 3 are plain, shaded, shaded, plain.
      if (o) {
        c.solid(odd);
        c.box(x, y, width, height);
      }
    }

    @Override
    public void update(Skin skin) {
      super.update(skin);
      this.odd = skin.shading();
    }
  }

  /**
   * <strong>Overview:</strong> {@link TransparentGrid} with item separator line.
   */
  public static class SeparatorGrid extends TransparentGrid {
    /** Separator line color. */
    protected int separator;

    /** Separator line distance from left and right area border. */
    protected int space;

    /**
     * <strong>Overview:</strong> Grid implementation with separator line below each item.
     */
    public SeparatorGrid(boolean drawFrame) {
      super(drawFrame);
      this.separator = -1;
      this.space = 0;
    }

    @Override
    public void grid(Canvas c, int x, int y, int width, int height, int columns, int row) {
      c.color(separator);
      // The line sits on the cell's bottom pixel, inset by space at both ends.
      c.line(x + space, y + height - 1, x + width - space, y + height - 1);
    }

    @Override
    public void update(Skin skin) {
      super.update(skin);
      // The separator color defaults to the skin shading.
      this.separator = skin.integer("separator-color", shading);
      this.space = skin.integer("separator-space", skin.font().size() / 2);
    }
  }
}
