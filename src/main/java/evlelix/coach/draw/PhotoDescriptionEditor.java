/*
 * Dialog that edits a PhotoDescription through one Notes field and a row of section tabs. Seven
 * tabs are created, three for global sections and four for local ones, and open() shows only those
 * matching the description's kind. Each tab reads and writes its section by index in the current
 * description; typing in Notes writes into the active tab's section and re-measures the photo list
 * so item heights follow the text. A bottom row of buttons inserts bullets and circled digits at
 * the cursor.
 */
package evlelix.coach.draw;

import evlelix.coach.utils.DragableDialog;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Notes;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;
import java.util.List;

public class PhotoDescriptionEditor extends DragableDialog
{
  protected PhotoManager manager;
  protected PhotoDescription description;
  protected Notes notes;
  protected TabButton activetab;
  protected ArrayList<TabButton> tabs;

  public PhotoDescriptionEditor(final PhotoManager manager)
    {
      super(manager.context(), grid(manager, true), grid(manager, false), null, Box.icon("image/document.png", 0, 0.3));
      this.manager = manager;
      // Writes the trimmed text into the active section, then re-measures and repaints the list
      // because wrapped text changes item heights.
      notes = new Notes(grid(1, 4, 9, 1).domain("editor"), new Notes.Observer()
        {
          public int changed(String text)
            {
              if (activetab != null)
                {
                  activetab.value(text.trim());
                  manager.list.measure(false);
                  manager.list.invalidate();
                }
              return 0;
            }
        }, Notes.Type.NOTES);
      notes.visible(true);

      tabs = new ArrayList<TabButton>();
      // The first tab built becomes activetab through the TabButton constructor; global and local
      // tabs share cells 5, 7 and 9 and are told apart only by visibility.
      new TabButton(cell(5, 2), tabs, Environment.caption("drawer_exercise_notes"), 0, true);
      new TabButton(cell(7, 2), tabs, Environment.caption("drawer_exercise_development"), 1, true);
      new TabButton(cell(9, 2), tabs, Environment.caption("drawer_exercise_organisation"), 2, true);
      new TabButton(cell(3, 2), tabs, Environment.caption("drawer_exercise_notes"), 0, false);
      new TabButton(cell(5, 2), tabs, Environment.caption("drawer_exercise_description"), 1, false);
      new TabButton(cell(7, 2), tabs, Environment.caption("drawer_exercise_coachingpoints"), 2, false);
      new TabButton(cell(9, 2), tabs, Environment.caption("drawer_exercise_variations"), 3, false);

      int inch = inch(0.3);
      Grid bottom = new Grid(grid(1, 6, 9, 1), array(inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch, 1, inch), array(inch));
      new Button(bottom.cell(0, 0), Box.symbol('\u2022', 0xE0E0E0))
        {
          public void action()
            {
              notes.insert("\u2022 ");
            }
        };
      // circled digit buttons
      for (int i = 1; i <= 10; i++)
        {
          // i from 1 to 10 gives code points 0x2780 through 0x2789; buttons sit in even columns 2
          // to 20, after the bullet in column 0.
          final char c = (char)(0x277F+i);
          new Button(bottom.cell(2*i, 0), Box.symbol(c, 0xE0E0E0))
            {
              public void action()
                {
                  notes.insert(Character.toString(c) + " ");
                }
            };
        }
    }

  protected void open(String title, PhotoDescription description)
    {
      label(title);
      this.description = description;
      // The current tab is kept only when it is of the same kind as the new description; otherwise
      // the first matching tab in creation order becomes active.
      if (activetab.global != description.global)
        activetab = null;
      for (TabButton b: tabs)
        if (b.global == description.global)
          {
            b.visible(true);
            if (activetab == null)
              activetab = b;
          }
        else
          b.visible(false);
      if (activetab != null)
        notes.value(activetab.value());
      // The window is opened and focus moved to the notes only on the first open, so reopening for
      // another photo just swaps the content.
      if (!visible())
        {
          window().open(this);
          context.window().focus(notes);
        }
    }

  private static int[] grid(PhotoManager manager, boolean top)
    {
      int small = inch(0.1);
      int fat = inch(0.5);
      int medium = inch(0.3);
      if (top)
        return array(small, fat, small, -12, small, -12, small, -12, small, -12, small);
      else
        return array(small, 0, medium, small, -30, small, medium, small);
    }

  protected class TabButton extends Control
  {
    protected List<TabButton> list;
    protected Caption caption;
    protected boolean global;
    protected int index;

    public TabButton(Sprite.Context context, List<TabButton> list, Caption caption, int index, boolean global)
      {
        super(context);
        this.list = list;
        this.index = index;
        this.caption = caption;
        this.global = global;
        list.add(this);
        if (activetab == null)
          activetab = this;
      }

    /**
     * Hidden tabs and the active tab ignore clicks; a switch repaints both tabs and loads the new
     * section into the notes. Every click is reported as handled.
     */
    public boolean click(Sprite.Vector point, Sprite.Click info)
      {
        if (visible() && activetab != this)
          {
            TabButton last = activetab;
            activetab = this;
            last.invalidate();
            invalidate();
            notes.value(value());
          }
        return true;
      }

    public void draw(Canvas g, int w, int h)
      {
        g.font(context.skin().font());
        g.color(context.skin().foreground());
        int cw = g.width(caption.value());
        int x0 = (w - cw) / 2;
        // Baseline that centers the caption vertically in the tab.
        int y0 = (h + g.ascent() - g.descent()) / 2;
        g.text(caption.value(), x0, y0);
        if (activetab == this)
          {
            // The active tab is underlined two descents below the baseline.
            int delta = 2 * g.descent();
            g.line(x0, y0 + delta, x0 + cw, y0 + delta);
          }
      }

    /**
     * Reads from the description handed to open(); before any open it is empty.
     */
    public String value()
      {
        return description == null ? "" : description.part(index);
      }

    public void value(String text)
      {
        if (description != null)
          description.part(index, text);
      }
  }
}
