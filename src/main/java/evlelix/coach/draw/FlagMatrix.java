/*
 * Shows a record's integer flag fields as a grid of tappable cells and edits them in place. The
 * FlagMatrix wraps each item in a Slot, and load or reload rebuilds the value list by letting each
 * item inspect the record: group tags with their bit set and numbers from 1 to 20 add their own
 * Slots there, while bit items only remember their state. arange sizes the cells to the control
 * and places the value Slots on top and the option Slots below. A click on an option toggles a bit
 * directly, opens the TagChoice popup for a group, or opens the NumPad for a number; tag and
 * number edits write the field and call reload. The static render draws a compact row of the same
 * items for a record outside the control.
 */
package evlelix.coach.draw;

import evlelix.coach.db.ExerciseRecord;
import evlelix.coach.db.IntegerField;
import evlelix.coach.db.Record;
import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;
import evlelix.core.widget.Button;
import evlelix.core.widget.Caption;
import evlelix.core.widget.Control;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Popup;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of flag items; the set values are listed above the remaining options.
 */
public class FlagMatrix extends Control
{
    /**
     * Base of every cell the matrix can hold; click and load receive the matrix's current record,
     * draw paints the cell, and render paints a compact form for the static row renderer and
     * returns the width it took, 0 meaning it took no space.
     */
    public static abstract class Item
    {
        /**
         * Owning matrix, set through matrix(); stays null until the item is passed to a
         * FlagMatrix, and the subclasses' draw methods read its sizes.
         */
        protected FlagMatrix matrix;
        public abstract void click(Record record);
        public abstract void load(Record record);
        public abstract void erase();
        public abstract void draw(
            Canvas canvas, int x, int y, int width, int height, Skin skin
        );
        public abstract int render(
            Record record, Canvas canvas, int x, int y, int width, int height,
            int aspect
        );

        /**
         * Shared backdrop that each subclass's draw paints first, with fixed colours; the skin
         * argument is not used here.
         */
        public void background(
            Canvas canvas, int x, int y, int width, int height, Skin skin
        )
        {
            canvas.solid(0x3A3430);
            canvas.box(x, y, width, height);
            canvas.color(0x202020);
            canvas.box(x, y, width, height);
        }

        /**
         * Default for items without an on state; BitItem and NumberItem override it.
         */
        public boolean selected()
        {
            return false;
        }

        public void matrix(FlagMatrix matrix)
        {
            this.matrix = matrix;
        }
    }

    /**
     * Places one item in the matrix: x and y are the top-left of its cell, set by arange, and aux
     * greater than 0 marks a slot in the value area that has a close square in its lower-right
     * corner.
     */
    protected class Slot
    {
        protected Item item;
        protected int x;
        protected int y;
        protected int aux;
        protected boolean visible;

        public Slot(Item item)
        {
            this(item, 0);
        }

        public Slot(Item item, int aux)
        {
            this.item = item;
            this.aux = aux;
            visible = true;
        }

        /**
         * The item gets the cell inset by itemmargin on every side, so with a 2.2 inch cell and a
         * 0.05 inch margin it draws into a 2.1 inch wide box.
         */
        public void draw(Canvas canvas, Skin skin)
        {
            if(visible)
            {
                item.draw(
                    canvas,
                        x + itemmargin,
                        y + itemmargin,
                        itemwidth - 2 * itemmargin,
                        itemheight - 2 * itemmargin,
                    skin
                );
            }
        }

        /**
         * A point counts only when it is inside the cell and not on the close square, so the close
         * square's area never reports a hit.
         */
        public boolean hit(Sprite.Vector vector)
        {
            if(visible)
                if(
                    vector.x >= x && vector.x < x + itemwidth &&
                    vector.y >= y && vector.y < y + itemheight
                )
                    if(!aux(vector))
                        return true;
            
            return false;
        }

        /**
         * The close square is closediameter wide and sits closermargin plus itemmargin in from the
         * cell's right and bottom edges; slots made with aux 0, as the option slots are, never
         * report it.
         */
        public boolean aux(Sprite.Vector vector)
        {
            if(visible && aux > 0)
            {
                int ax = x + itemwidth - itemmargin - closediameter - closermargin;
                int ay = y + itemheight - itemmargin - closediameter - closermargin;
                if(
                    vector.x >= ax && vector.x < ax + closediameter &&
                    vector.y >= ay && vector.y < ay + closediameter
                )
                    return true;
            }

            return false;
        }
    }

    /**
     * Option that stands for one integer field holding several tags as bits; its cell opens a
     * popup listing the tags, and each tag whose bit is set appears separately in the value area.
     */
    public static class GroupItem extends Item
    {
        protected IntegerField field;
        protected List<TagChoiceItem> items;
        /**
         * Column count of the popup grid.
         */
        protected int columns;
        protected Caption caption;
        public Box icon;

        public GroupItem(
            String caption, IntegerField field, Box icon, int columns
        )
        {
            this.field = field;
            this.icon = icon;
            this.columns = columns;
            this.caption = Environment.caption(caption);
            this.items = new ArrayList<TagChoiceItem>();
        }

        /**
         * Each call appends a tag whose index is its position in the list; tags must be added
         * before the group reaches the FlagMatrix constructor, because matrix() hands the matrix
         * only to tags already present.
         */
        public void add(String tag, Caption caption, Box icon, int bit)
        {
            items.add(new TagChoiceItem(
                this,
                tag,
                caption,
                icon,
                bit
            ));
        }

        public void click(Record record)
        {
            // Opens the shared popup at the matrix origin with this group's tags; the bit change
            // itself happens later in TagChoiceItem.click.
            matrix.choice.open(
                matrix, 0, 0, items, record, columns
            );
        }

        /**
         * Adds no slot for the group itself; each tag adds its own slot if its bit is set.
         */
        public void load(Record record)
        {
            for(TagChoiceItem item : items)
                item.load(record);
        }

        public void erase()
        {
        }

        /**
         * Lets the tags draw side by side, each starting where the previous ones stopped; with an
         * aspect of 80 and two set tags with icons it returns 160, and it stops early once the
         * given width is used up.
         */
        public int render(Record record, Canvas canvas,
            int x, int y, int width, int height,
            int aspect
        )
        {
            int result = 0;
            for(TagChoiceItem item : items)
            {
                result +=
                    item.render(
                        record, canvas,
                        x + result, y, width - result, height,
                        aspect
                    );
                if(result >= width)
                    break;
            }

            return result;
        }

        public void draw(
            Canvas canvas, int x, int y, int width, int height, Skin skin
        )
        {
            background(canvas, x, y, width, height, skin);
            canvas.font(skin.font());

            // The icon's height leaves twice ascent plus descent plus itemmargin free below it for
            // the caption.
            if(icon != null)
            {
                icon.draw(
                    canvas,
                        x + matrix.itemmargin,
                        y + matrix.itemmargin,
                        width - 2 * matrix.itemmargin,
                        height - 2 * (
                            canvas.ascent() + canvas.descent() + matrix.itemmargin
                        )
                );
            }

            canvas.color(0xE0E0E0);
            // Centres the caption; a caxis below 3 is raised to 3, and the clip keeps 3 pixels
            // free at each side so a long caption is cut inside the cell.
            int caxis = x + (width - canvas.width(caption.value())) / 2;
            if(caxis < 3)
                caxis = 3;
            canvas.clip(x + 3, y, width - 6, height);
            canvas.text(
                caption.value(), caxis,
                y + height - 2 * canvas.descent() - canvas.ascent() / 2
            );
            canvas.clip();
        }

        /**
         * Passes the matrix on to the tags, which are not slots themselves and so are not reached
         * by the constructor loop.
         */
        public void matrix(FlagMatrix matrix)
        {
            for(TagChoiceItem item : items)
                item.matrix = matrix;
            super.matrix(matrix);
        }
    };

    /**
     * One tag of a GroupItem, standing for a single bit in the group's field; it is shown in the
     * popup and, while its bit is set, as a value slot with aux 1.
     */
    private static class TagChoiceItem extends Item
    {
        public GroupItem group;
        public Caption caption;
        public int index;
        public int bit;
        public Box icon;

        public TagChoiceItem(
            GroupItem group, String tag, Caption caption, Box icon, int bit
        )
        {
            this.group = group;
            this.caption = caption;
            this.icon = icon;
            this.bit = bit;
            // The tag is built before add appends it, so the current list size is its future
            // position; TagChoice uses this index to place it in the popup grid and to map a press
            // back to it.
            index = group.items.size();
        }

        public void click(Record record)
        {
            if(record != null)
            {
                // Sets the bit with a long shift, so bits up to 63 reach the field, keeping all
                // other bits; bit 3 on a field of 1 gives 9. The reload then rebuilds the value
                // slots so the new tag appears.
                group.field.value(
                    record,
                    group.field.value(record) | (((long) 1) << bit)
                );
                matrix.reload();
            }
        }

        /**
         * Called from GroupItem.load during reload, after the value list was cleared, so a set tag
         * adds one slot per reload.
         */
        public void load(Record record)
        {
            if(record != null)
                if((group.field.value(record) & (((long) 1) << bit)) != 0)
                    matrix.value.add(matrix.new Slot(this, 1));
        }

        public void erase()
        {
        }

        public int render(Record record, Canvas canvas,
            int x, int y, int width, int height,
            int aspect
        )
        {
            // Draws nothing and takes no width when there is no record, the bit is clear, or there
            // is no icon; otherwise the icon fills an aspect-wide box.
            if(record == null ||
               (group.field.value(record) & (((long) 1) << bit)) == 0 ||
               icon == null
            )
                return 0;

            icon.draw(canvas, x, y, aspect, height);

            return aspect;
        }

        /**
         * Same cell layout as GroupItem.draw: icon above, centred and clipped caption below.
         */
        public void draw(
            Canvas canvas, int x, int y, int width, int height, Skin skin
        )
        {
            background(canvas, x, y, width, height, skin);
            canvas.font(skin.font());

            if(icon != null)
            {
                icon.draw(
                    canvas,
                        x + matrix.itemmargin,
                        y + matrix.itemmargin,
                        width - 2 * matrix.itemmargin,
                        height - 2 * (
                            canvas.ascent() + canvas.descent() + matrix.itemmargin
                        )
                );
            }

            canvas.color(0xE0E0E0);
            int caxis = x + (width - canvas.width(caption.value())) / 2;
            if(caxis < 3)
                caxis = 3;
            canvas.clip(x + 3, y, width - 6, height);
            canvas.text(
                caption.value(), caxis,
                y + height - 2 * canvas.descent() - canvas.ascent() / 2
            );
            canvas.clip();
        }
    }

    /**
     * Popup that lists a group's tags in a grid and applies the one tapped. grab records the cell
     * under the pointer in pushed, click applies and closes, and drag, drop or release set pushed
     * back to -1.
     */
    public static class TagChoice extends Popup
    {
        protected static int size = 0;
        protected int border;
        protected int color;
        protected int activecolor;
        protected int activebackground;
        /**
         * Index of the pressed tag, or -1 for none.
         */
        protected int pushed;
        /**
         * Fixed popup cell size, unlike the matrix cells that arange scales.
         */
        protected int itemheight = inch(1.2);
        protected int itemwidth = inch(1.7);
        protected int columns = 1;
        protected Font font;
        protected List<TagChoiceItem> items;
        protected Record record;

        public TagChoice(Sprite.Context context)
        {
            super(context, 10, 10);
            pushed = -1;
        }

        /**
         * Copies font and colours from the context's skin, including the active pair used for the
         * pressed cell.
         */
        public void update()
        {
            super.update();
            font = context.skin().font();
            color = context.skin().foreground();
            border = context.skin().border();
            activecolor = context.skin().active().foreground();
            activebackground = context.skin().active().background();
        }

        public void draw(Canvas canvas, int x, int y)
        {
            canvas.font(font);
            int ascent = canvas.ascent();
            int descent = canvas.descent();

            for(TagChoiceItem item : items)
            {
                // Grid position comes from the tag index: with 3 columns, index 4 lands in row 1,
                // column 1, one cell width plus border from the left.
                int iy = item.index / columns;
                int ix = item.index % columns;
                int prior = ix * itemwidth + border;
                int baseline = iy * itemheight + border;

                if(item.index == pushed)
                {
                    canvas.solid(activebackground);
                    canvas.box(
                        prior, baseline,
                        itemwidth, itemheight
                    );
                    canvas.color(activecolor);
                }
                else
                    canvas.color(color);

                // The icon leaves room below for the caption, whose baseline sits descent above
                // the cell bottom.
                if(item.icon != null)
                {
                    item.icon.draw(
                        canvas,
                        prior, baseline,
                        itemwidth, itemheight - ascent - 2 * descent
                    );
                }

                canvas.font(font);
                canvas.color(color);
                canvas.text(
                    item.caption.value(),
                    prior,
                    baseline + itemheight - descent
                );
            }
        }

        public void grab(Sprite.Vector vector)
        {
            // Turns the pointer position into a cell index, row times columns plus column; with 3
            // columns, a point one and a half cells across on the first row gives index 1.
            pushed =
                ((int) Math.floor((vector.x - border) / itemwidth)) +
                (int) Math.floor((vector.y - border) / itemheight) * columns;

            // Points outside the tag range, such as the empty tail of the last row, leave no
            // press.
            if(pushed >= 0 && pushed < items.size())
                invalidate();
            else
                pushed = -1;
        }

        /**
         * Dragging clears the press, so a later click finds pushed at -1 and applies nothing.
         */
        public void drag(Sprite.Vector vector)
        {
            if(pushed >= 0)
            {
                pushed = -1;
                invalidate();
            }
        }

        public void drop(Sprite.Vector vector)
        {
            if(pushed >= 0)
            {
                pushed = -1;
                invalidate();
            }
        }

        public void release(Sprite.Vector vector)
        {
            if(pushed >= 0)
            {
                pushed = -1;
                invalidate();
            }
        }

        /**
         * Applies the pressed tag to the stored record and closes the popup; returns true in every
         * case.
         */
        public boolean click(Sprite.Vector vector, Sprite.Click click)
        {
            if(record != null && items != null)
                if(pushed >= 0 && pushed < items.size())
                {
                    items.get(pushed).click(record);
                    pushed = -1;
                    close();
                }

            return true;
        }

        /**
         * Sizes the popup to hold every tag: two borders plus columns cells wide, and the row
         * count rounded up, so 5 tags in 3 columns take 2 rows. A null list leaves the popup as it
         * was.
         */
        private void open(FlagMatrix matrix,
            int x, int y,
            List<TagChoiceItem> items, Record record,
            int columns
        )
        {
            if(items != null)
            {
                this.items = items;
                this.columns = columns;
                this.record = record;

                width = 2 * border + columns * itemwidth;
                height = 2 * border
                       + ((items.size() + columns - 1) / columns) * itemheight;

                onit(matrix, 0, 0, x, y);
            }
        }
    };

    /**
     * Toggle cell for one bit of an integer field; its state lives in selected, is drawn as a
     * green cell, and never adds a value slot.
     */
    public static class BitItem extends Item
    {
        protected IntegerField field;
        protected long mask;
        protected long init;
        protected boolean selected;
        protected Caption caption;
        protected boolean first;

        public BitItem(IntegerField field, int bit, boolean first, String caption)
        {
            this(field, bit, first, caption, 0);
        }

        public BitItem(
            IntegerField field, int bit, boolean first, String caption,
            long init
        )
        {
            this.field = field;
            this.mask = 1 << bit;
            this.init = init;
            this.first = first;

            selected = false;
            this.caption = Environment.caption(caption);
        }

        public boolean selected()
        {
            return selected;
        }

        /**
         * Flips selected, then writes it to the record by setting or clearing only the mask bit:
         * with mask 4, a field of 5 becomes 1 on clearing and 3 becomes 7 on setting. No reload
         * follows, so the value area is not rebuilt; the cell is only repainted.
         */
        public void click(Record record)
        {
            if(selected)
                selected = false;
            else
                selected = true;

            if(record != null)
                field.value(record, selected ?
                    (field.value(record) | mask) : (field.value(record) & ~mask));

            if(matrix != null)
                matrix.invalidate();
        }

        /**
         * An empty field counts as clear; otherwise the mask bit decides.
         */
        public void load(Record record)
        {
            if(field.empty(record))
                selected = false;
            else
                selected = (field.value(record) & mask) != 0;
        }

        public void erase()
        {
            selected = false;
        }

        public void draw(
            Canvas canvas, int x, int y, int width, int height, Skin skin
        )
        {
            background(canvas, x, y, width, height, skin);

            if(selected)
            {
                canvas.solid(0x408040);
                canvas.box(x, y, width, height);
            }

            canvas.clip(x, y, width, height);

            canvas.color(0xE0E0E0);
            canvas.font(skin.font());
            canvas.text(
                caption.value(),
                x + 2, y + height - 2 - canvas.descent()
            );

            canvas.clip();
        }

        /**
         * Draws nothing but reserves an aspect-wide gap when the field has any value, and none
         * when it is empty.
         */
        public int render(Record record, Canvas canvas,
            int x, int y, int width, int height,
            int aspect
        )
        {
            if(field.empty(record))
                return 0;

            return aspect;
        }
    };

    /**
     * Cell for a count from 1 to 20 stored in an integer field; the count is shown in a red
     * circle, and a count in that range also places the item in the value area. Tapping it opens
     * the matrix's NumPad.
     */
    public static class NumberItem extends Item
    {
        protected IntegerField field;
        /**
         * Text of the current count, empty when the field is outside 1 to 20; selected() reports
         * whether it is non-empty.
         */
        protected String value;
        protected Caption caption;
        /**
         * Record from the last load, which set writes into.
         */
        protected Record record;
        protected Box icon;

        public NumberItem(IntegerField field, String caption, Box icon)
        {
            this.field = field;
            this.icon = icon;
            this.value = "";
            this.caption = Environment.caption(caption);
        }

        public boolean selected()
        {
            if(value.length() > 0)
                return true;
            else
                return false;
        }

        public void click(Record record)
        {
            if(matrix != null)
                matrix.numpad.active(this);
        }

        /**
         * Keeps the record for set. Values from 1 to 20 are shown and get a value slot; 0,
         * negatives and anything above 20 clear the text. A null record leaves value untouched.
         */
        public void load(Record record)
        {
            this.record = record;

            if(record != null)
            {
                long what = field.value(record);
                if(what > 0 && what <= 20)
                {
                    convert((int) what);
                    matrix.value.add(matrix.new Slot(this, 1));
                }
                else
                    value = "";
            }
        }

        public void erase()
        {
            value = "";
        }

        private void convert(int what)
        {
            if(what > 0 && what <= 20)
                value = Integer.toString(what);
            else
                value = "";
        }

        /**
         * Receives the NumPad index: 0, the "-" button, clears the text and writes 0, so the next
         * reload gives the item no value slot; 7 writes 7 and shows it. Without a loaded record
         * only the text changes.
         */
        public void set(int index)
        {
            convert(index);

            if(record != null)
            {
                field.value(record, index);
                matrix.reload();
            }
        }

        public void draw(
            Canvas canvas, int x, int y, int width, int height, Skin skin
        )
        {
            background(canvas, x, y, width, height, skin);

            if(icon != null)
            {
                icon.draw(
                    canvas,
                        x + matrix.itemmargin,
                        y + matrix.itemmargin,
                        width - 2 * matrix.itemmargin,
                        height - 2 * (
                            canvas.ascent() + canvas.descent() + matrix.itemmargin
                        )
                );
            }

            canvas.font(skin.font());

            if(value.length() > 0)
            {
                // Circle of closediameter centred near the cell's top-right corner, with the count
                // centred in it by its width and by the midpoint of ascent and descent.
                int half = matrix.closediameter / 2;
                int cx = x +
                        matrix.itemwidth - matrix.itemmargin
                      - 2 * matrix.closermargin - half;
                int cy = y + matrix.itemmargin + matrix.closermargin + half;

                canvas.solid(0xFF0000);
                canvas.circle(cx, cy, half);
                canvas.color(0xE0E0E0);
                canvas.text(
                    value,
                    cx - canvas.width(value) / 2,
                    cy + (canvas.ascent() - canvas.descent()) / 2
                );
            }
            else
                canvas.color(0xE0E0E0);

            // Unlike the other items, the clip here is the full cell, without the 3 pixel side
            // gap.
            canvas.clip(x, y, width, height);
            int caxis = x + (width - canvas.width(caption.value())) / 2;
            if(caxis < 3)
                caxis = 3;
            canvas.text(
                caption.value(), caxis,
                y + height - 2 * canvas.descent() - canvas.ascent() / 2
            );
            canvas.clip();
        }

        public int render(Record record, Canvas canvas,
            int x, int y, int width, int height,
            int aspect
        )
        {
            // Compact badge: the icon, if any, fills aspect by height, and a red circle with the
            // count sits at its top-right. For height 54 the inset is 2, the radius 10, and the
            // centre 12 pixels in from the right and the top.
            long what = field.value(record);
            if(what <= 0 || what > 20)
                return 0;

            if(icon != null)
                icon.draw(canvas, x, y, aspect, height);
            String value = Long.toString(what);
            int inner = height / 20;
            int radius = (int) (height * 0.2);
            int ix = x + aspect - radius - inner;
            int iy = y + radius + inner;

            canvas.save();
            canvas.solid(0xFF0000);
            canvas.circle(ix, iy, radius);
            canvas.color(0xE0E0E0);
            // The font size is 0.26 of the row height, so the digits scale with the circle, whose
            // radius is 0.2 of it.
            canvas.font(height * 0.26);
            canvas.text(
                value,
                ix - canvas.width(value) / 2,
                iy + (canvas.ascent() - canvas.descent()) / 2
            );
            canvas.restore();

            return aspect;
        }
    };

    /**
     * Popup grid of 21 buttons, "-" and 1 to 20, that sets the count of the NumberItem it was
     * opened for.
     */
    protected static class NumPad extends Grid
    {
        protected NumberItem active;

        public NumPad(FlagMatrix matrix, int dim)
        {
            // Seven columns and seven rows: a 2-unit border on each side of five cells of dim
            // each, which is why the context is 4 plus 5 times dim square.
            super(
                new PopupContext(
                    matrix, 4 + 5 * dim, 4 + 5 * dim
                ),
                array(
                    2, dim, dim, dim, dim, dim, 2
                ), array(
                    2, dim, dim, dim, dim, dim, 2
                )
            );

            visible(false);

            for(int y = 0; y < 5; ++y)
                for(int x = 0; x < 5; ++x)
                {
                    // Row-major index over the 5 by 5 grid; cells 21 to 24 stay empty, and index 0
                    // is labelled "-" to clear the count. Cells are offset by one to skip the
                    // border row and column.
                    final int index = y * 5 + x;
                    if(index > 20)
                        continue;
                    String caption =
                        (index == 0)?("-"):(Integer.toString(index));

                    // Each button captures its own final index, and its action routes through
                    // NumPad.set to whichever item is active at that time.
                    new Button(cell(x + 1, y + 1), new Button.Single(caption))
                    {
                        public void action()
                        {
                            NumPad.this.set(index);
                        }
                    };
                }
        }

        /**
         * Remembers the item to edit and opens the pad in the context's window; set does nothing
         * while active is null.
         */
        public void active(NumberItem active)
        {
            this.active = active;

            context.window().open(this);
        }

        /**
         * Applies the index, closes the pad and forgets the item, so a further press before
         * reopening is ignored.
         */
        public void set(int index)
        {
            if(active != null)
            {
                active.set(index);
                context.window().close(this);
                active = null;
            }
        }

        /**
         * Frame in the skin's frame colour, then an inner box in the shading colour unless the
         * skin returns -1.
         */
        public void draw(Canvas canvas, int width, int height)
        {
            Skin skin = context.skin();

            canvas.color(skin.frame());
            canvas.box(0.0, 0.0, width, height);

            int shading = skin.shading();
            if(shading != -1)
            {
                canvas.color(shading);
                canvas.box(
                    1.0, 1.0,
                    width - 2, height - 2
                );
            }
        }
    };

    /**
     * Shared by every NumberItem and GroupItem of this matrix; each opens it for its own data.
     */
    protected NumPad numpad;
    protected TagChoice choice;

    /**
     * Slots of set entries, shown above the options; rebuilt on each reload by the items' load
     * methods, so it stays empty until load.
     */
    protected List<Slot> value;
    /**
     * One slot per item passed to the constructor, in the same order; layout and click tests
     * follow this order.
     */
    protected List<Slot> slots;
    protected Record record;
    /**
     * Size of the last arrangement; a lastwidth of -1 forces draw to arrange again.
     */
    protected int lastwidth, lastheight;
    /**
     * Cell size chosen by arange, shrunk from 2.2 by 1.8 inches until everything fits.
     */
    protected int itemwidth, itemheight;
    protected int itemmargin;
    protected int closediameter;
    protected int closermargin;
    protected ExerciseRecord exercise;

    /**
     * Sets each item's matrix before wrapping it, and builds the NumPad with 0.45 inch buttons and
     * the tag popup. Margins are fixed here, while cell width and height are left to arange.
     */
    public FlagMatrix(Sprite.Context context, List<Item> contents)
    {
        super(context);

        value = new ArrayList<Slot>();
        slots = new ArrayList<Slot>();

        for(Item content : contents)
        {
            content.matrix(this);
            slots.add(new Slot(content));
        }

        buffered(true);

        numpad = new NumPad(this, inch(0.45));
        choice = new TagChoice(context);

        itemmargin = inch(0.05);
        closediameter = inch(0.2);
        closermargin = inch(0.05);
    }

    /**
     * Draws a compact row for a record: a pad of a twentieth of the height at top and bottom, and
     * items placed left to right by the width each returns. For height 60 the pad is 3, the items
     * get height 54 and an aspect of 80; the loop stops once width runs out.
     */
    public static void render(
        List<Item> items, Record record, Canvas canvas,
        int x, int y, int width, int height
    )
    {
        if(record == null)
            return;
        int pad = height / 20;
        int aspect = 4 * height / 3;
        height -= 2 * pad;
        y += pad;

        for(Item item : items)
        {
            int used = item.render(
                record, canvas, x, y, width, height, aspect
            );
            x += used;
            width -= used;

            if(width <= 0)
                break;
        }
    }

    /**
     * Keeps the record for clicks and edits, then rebuilds all state from it.
     */
    public void load(Record record)
    {
        this.record = record;

        reload();
    }

    /**
     * Clearing first prevents duplicate slots, since the items' load methods append to the value
     * list. Every item then either erases or loads, and lastwidth -1 makes the next draw
     * re-arrange, as the value rows may have changed.
     */
    protected void reload()
    {
        value.clear();

        if(record == null)
            for(Slot slot : slots)
                slot.item.erase();
        else
            for(Slot slot : slots)
                slot.item.load(record);

        lastwidth = -1;
        invalidate();
    }

    /**
     * Drops the record so clicks are ignored, and resets every item.
     */
    public void erase()
    {
        record = null;
        value.clear();
        for(Slot slot : slots)
            slot.item.erase();
        lastwidth = -1;
        invalidate();
    }

    /**
     * Re-arranges only when the size differs from the last arrangement.
     */
    public void move(
        int x, int y,
        int width, int height
    )
    {
        super.move(x, y, width, height);
        if(lastwidth != width || lastheight != height)
            arange(width, height);
    }

    /**
     * Picks one cell size and column count for both areas, then positions the value slots from the
     * top and the option slots below a gap.
     */
    public void arange(
        int width, int height
    )
    {
        if(slots == null || value == null)
            return;

        // A zero or negative size leaves the previous layout and size in place, so the next call
        // with a real size arranges.
        if(width <= 0 || height <= 0)
            return;

        lastwidth = width;
        lastheight = height;

        itemwidth = inch(2.2);
        itemheight = inch(1.8);

        int split;
        int margin;
        int current;
        int fraction;
        int spread = 0;
        // count is the number of value slots and spread the number of visible option slots;
        // invisible slots still get positions below but do not count toward rows.
        int count = value.size();

        for(Slot slot : slots)
            if(slot.visible)
                ++spread;

//////////////////// jiggering ////////////////////
        // shrink the items until the set values and the options fit
        while(true)
        {
            // Columns that fit the width, at least one. With width 1000, itemwidth 220 and 7
            // options this gives 4, but 7 options in 4 columns fill only 2 rows, so the split
            // becomes 3 and they take 3 rows.
            split = width / itemwidth;
            if(split < 1)
                split = 1;

            // fewer than three rows of options: spread them over three rows
            if((spread - 1) / split < 2)
                split = (spread + 2) / 3;

            // Centres the grid: 3 columns of 220 in 1000 leave a margin of 170.
            margin = (width - split * itemwidth) / 2;

            // The value area takes at least one row even when empty; current adds the option rows,
            // and fraction is the leftover height that the gap below uses.
            int rows = (count + split - 1) / split;  // upper row's
            if(rows < 1)
                rows = 1;
            current = rows + (spread + split - 1) / split;
            fraction = height - current * itemheight;

            // On overflow both sizes shrink by a tenth, truncated to int, so 220 by 180 becomes
            // 198 by 162, and the columns are worked out again.
            if(split > 0 && fraction < 0)
            {
                itemwidth *= 0.9;
                itemheight *= 0.9;
            }
            else
                break;
        }

///////////// ranging the top options ///////////////
        int column = 0;
        int x = margin;
        int y = 0;

        // Value slots fill rows of split cells from the top at margin; column ends as the number
        // of slots in the last unfinished row, or 0 if that row is full.
        for(Slot slot : value)
        {
            slot.x = x;
            slot.y = y;

            ++column;
            if(column >= split)
            {
                x = margin;
                y += itemheight;
                column = 0;
            }
            else
                x += itemwidth;
        }

////////////// ranging remaining options ///////////
        int vertical = inch(0.5);

        // Moves below the value rows: when the last value row is full y has already advanced,
        // otherwise one more row is added; with no values an empty row is kept, matching the
        // one-row minimum above.
        if(count == 0 || (column > 0 && column < split))
        {
            y += itemheight;
        }

        // The spare height becomes the gap before the options: all of it up to half an inch, above
        // that half an inch plus two thirds of the rest; with vertical 50 and fraction 90 the gap
        // is 76.
        y +=
            (fraction < vertical?fraction:
               (vertical + 2 * (fraction - vertical) / 3));
        x = margin;
        column = 0;

        // Option slots are laid out the same way as the values, visible or not.
        for(Slot slot : slots)
        {
            slot.x = x;
            slot.y = y;

            ++column;
            if(column >= split)
            {
                x = margin;
                y += itemheight;
                column = 0;
            }
            else
                x += itemwidth;
        }
    }

    /**
     * Ignores clicks while no record is loaded; each option slot hit by the point runs its item's
     * click with the current record. Always returns true.
     */
    public boolean click(
        Sprite.Vector vector, Sprite.Click click
    )
    {
        if(record == null)
            return true;

        for(Slot slot : value)
        {
            if(!slot.aux(vector))
                slot.hit(vector);
        }

        for(Slot slot : slots)
        {
            if(slot.hit(vector))
                slot.item.click(record);
        }

        return true;
    }

    /**
     * Arranges lazily when the size changed or a reload reset lastwidth, then paints the values
     * before the options.
     */
    public void draw(Canvas canvas, int width, int height)
    {
        if(width <= 0 || height <= 0)
            return;
        Skin skin = context.skin();

        if(lastwidth != width || lastheight != height)
            arange(width, height);

        for(Slot slot : value)
            slot.draw(canvas, skin);

        for(Slot slot : slots)
            slot.draw(canvas, skin);
    }
}
