/*
 * A time-of-day input field: an inline text editor takes up to seven digits, colons and spaces,
 * and parses them into minutes of the day, while a shared popup dial lets the user pick an hour
 * and minute by dragging. Editor keeps the raw text, the caret and cached glyph offsets. Typing,
 * deleting, cutting and setting a value go through changed(), which re-validates and notifies the
 * Observer, while the load methods use reload(), which validates without notifying. The popup, the
 * sheet and the static editor reference are shared by every Editor; open() records which editor
 * owns the dial, and the sheet's observer writes the picked time back to it. Clock wraps one
 * anonymous Editor, forwards load, value and merge to it, and moves focus onward on enter
 * depending on nextOnEnter.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Clipboard;
import evlelix.core.util.Formatter;
import evlelix.core.util.TimeZoneProvider;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.Calendar;
import java.util.Date;

public class Clock extends Input
{
    /**
     * Icon key used both for the editor's popup icon prototype and for the box built in
     * update(Context).
     */
    public static final String ICON_OPEN = "clock-open";

    /**
     * Dial size in inches, converted by inch(); both the popup and Sheet's short constructor add 4
     * pixels to it.
     */
    protected static final double SHEETWIDTH = 2.1;
    protected static final double SHEETHEIGHT = 2.1;
    /**
     * Pixel inset that keeps the sheet's shading inside its outlines.
     */
    protected static final int THINLINE = 1;

    protected Editor editor;
    /**
     * Read through Environment.nextOnEnter when enter is pressed; the constructor starts it at
     * DEFAULT.
     */
    protected Environment.Bool nextOnEnter;

    // Parses "hh:mm" (spaces allowed around the colon) into minutes of the day, -1 if invalid.
    static protected int parse(String s)
    {
        // Exactly two numeric groups are expected, hours then minutes.
        int n = 2;
        int[] group = new int[n];
        int k = 0, c, i = 0, j;
        s = s.trim();
        while(k < n && i < s.length())
        {
            j = 0;
            c = s.charAt(i);
            // Each group must begin with a digit, so ":30" or "12::30" return -1.
            if(c < '0' || c > '9') return -1;
            do
            {
                j = 10*j + c - '0';
                i++;
                if(i >= s.length()) break;
                c = s.charAt(i);
            }while(c >= '0' && c <= '9');
            group[k++] = j;
            while(i < s.length() && s.charAt(i) == ' ') i++;
            if(i < s.length() && s.charAt(i) == ':')
            {
                i++;
                while(i < s.length() && s.charAt(i) == ' ') i++;
            }
        }
        // Fails when fewer than two groups were read or text follows the second; "1:2:3" stops
        // with ":3" left over and returns -1.
        if(k < n || i < s.length()) return -1;
        // Example: "07 : 5" gives 7*60 + 5 = 425; "24:00" and "9:60" return -1.
        if(group[0] < 24 && group[1] < 60) return 60*group[0] + group[1];
        else return -1;
    }

    /**
     * Lining that draws and edits the time text inside its owner; subclasses supply owner() and
     * enter().
     */
    public static abstract class Editor extends Lining
    {
        /**
         * Shared by every Editor: global is created on the first construction, its update() builds
         * popup and sheet, and editor names the instance whose popup was last opened.
         */
        protected static Global global;
        protected static Editor editor;
        protected static Sheet sheet;
        protected static Popup popup;
        private static void initialize(final Sprite.Context context)
        {
            global = new Global()
            {
                @Override
                public void update()
                {
                    popup = new Popup(context, inch(SHEETWIDTH) + 4, inch(SHEETHEIGHT) + 4);
                    sheet = new Sheet(popup.whole(), new Observer()
                    {
                        @Override
                        public void changed(int hour, int minute)
                        {
                            // Writes back only when open() claimed the sheet; clearing the
                            // reference means a later sheet change without open() just closes the
                            // popup.
                            if(editor != null)
                            {
                                // Goes through value(), so the owning editor's observer is
                                // notified as if the time were typed.
                                editor.value(hour, minute);
                                editor = null;
                            }
                            popup.close();
                        }
                    });
                }
            };
        }

        protected Observer observer;
        protected TimeZoneProvider zone;
        protected Context context;

        protected int x;
        protected int y;
        protected int width;
        protected int height;

        /**
         * Pixel offset of each caret position in raw, filled lazily by draw; positions[0] = -1
         * marks the cache stale.
         */
        protected int[] positions;
        protected int caretPosition;
        /**
         * Horizontal scroll of the text, set by draw and used by click to map a click back to a
         * caret index.
         */
        protected int xOffset;
        protected boolean caretVisible;
        protected boolean isValid;

        protected String raw;

        public Editor(Context context)
        {
            this(context, (Observer)null, null);
        }

        public Editor(Context context, Observer observer)
        {
            this(context, observer, null);
        }

        public Editor(Context context, TimeZoneProvider provider)
        {
            this(context, (Observer)null, provider);
        }

        public Editor(Context context, Observer observer, TimeZoneProvider provider)
        {
            pupopIconPrototype(ICON_OPEN);
            // The first Editor created builds the shared Global with its context; later editors
            // reuse it.
            if(global == null) initialize(context);
            this.context = context;
            this.observer = observer;
            // Without a provider, the basic zone is used to convert millisecond times in load and
            // merge.
            zone = (provider == null) ? TimeZoneProvider.basic() : provider;
            isValid = true;
            // positions.length bounds the offsets draw measures; the -1 forces measuring on the
            // first draw.
            positions = new int[7 + 8];
            positions[0] = -1;
            raw = "";
        }

        public void observer(Observer o)
        {
            observer = o;
        }

        public Observer observer()
        {
            return observer;
        }

        @Override
        public Box update(Context context)
        {
            return  Box.build(ICON_OPEN, context.skin().button(), Box.empty());
        }

        @Override
        public void focus()
        {
        }

        @Override
        public void move(int x, int y, int width, int height)
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public void caret(boolean visible)
        {
            // Repaints only when visibility actually flips, so repeated calls with the same state
            // do nothing.
            if(caretVisible != visible)
            {
                caretVisible = visible;
                owner().invalidate();
            }
        }

        private void changed()
        {
            // Without an observer, an empty field is valid and any text must parse. With one,
            // unparsable non-empty text is invalid; otherwise observer.valid decides, and an empty
            // field passes t = -1, which arrives as hour 0 and minute -1 (-1/60 = 0, -1%60 = -1).
            if(observer == null) isValid = (raw.length() == 0) ? true : parse(raw) >= 0;
            else
            {
                int t = parse(raw);
                isValid = (t < 0 && raw.length() > 0) ? false : observer.valid(t/60, t%60);
                if(isValid) observer.changed(t/60, t%60);
            }
            // The text changed, so cached caret offsets must be measured again.
            positions[0] = -1;
            owner().invalidate();
        }

        private void reload()
        {
            int t = parse(raw);
            // Same validation as changed() but without calling observer.changed, so loading a
            // value is not reported as an edit.
            isValid = (t < 0 && raw.length() > 0) ? false : observer == null || observer.valid(t/60, t%60);
            positions[0] = -1;
            owner().invalidate();
        }

        @Override
        public boolean valid()
        {
            return isValid;
        }

        @Override
        public boolean empty()
        {
            if(raw.length() == 0) return true;
            else return false;
        }

        private void delete()
        {
            int n = raw.length();
            // An empty field or a caret at the end (caretPosition == n) leaves the text unchanged.
            if(n == 0) return;
            if(caretPosition == 0)
            {
                raw = raw.substring(1);
                changed();
            }
            else if(caretPosition < n)
            {
                // Removes the character after the caret; the caret does not move.
                if(caretPosition == n - 1) raw = raw.substring(0, caretPosition);
                else raw = raw.substring(0, caretPosition) + raw.substring(caretPosition + 1);
                changed();
            }
        }

        @Override
        public void typed(char c)
        {
            int n = raw.length();
            // Typing stops at seven characters; characters other than digits, colon and space are
            // ignored.
            if(n < 7)
            {
                if((c >= '0' && c <= '9') || c == ':' || c == ' ')
                {
                    if(caretPosition == 0) raw = c+raw;
                    else if(caretPosition < n)
                        raw = raw.substring(0, caretPosition) + c + raw.substring(caretPosition);
                    else raw += c;
                    // The caret moves past the inserted character before changed() validates and
                    // repaints.
                    caretPosition++;
                    changed();
                }
            }
        }

        private void copy()
        {
            // Copies the formatted time rather than the raw text, so "7 : 5" is copied as
            // Formatter.time(7, 5).
            if(isValid && raw.length() > 0)
            {
                int t = parse(raw);
                if(t >= 0) Clipboard.string(Formatter.time(t/60, t%60));
            }
        }

        @Override
        public void control(int command, boolean ctrl, boolean alt, boolean shift)
        {
            int t;
            switch(command)
            {
            case 66305: // caret to start
                if(caretPosition > 0)
                {
                    caretPosition = 0;
                    owner().invalidate();
                }
                break;
            case 66306: // caret to end
                if(caretPosition < raw.length())
                {
                    caretPosition = raw.length();
                    owner().invalidate();
                }
                break;
            case 66307: // caret left
                if(caretPosition > 0)
                {
                    caretPosition--;
                    owner().invalidate();
                }
                break;
            case 66308: // caret right
                if(caretPosition < raw.length())
                {
                    caretPosition++;
                    owner().invalidate();
                }
                break;
            case 65794: // delete at caret
                delete();
                break;
            case 65795: // delete before caret
                // Backspace steps the caret left and deletes at it; at position 0 nothing happens.
                if(caretPosition > 0)
                {
                    caretPosition--;
                    delete();
                }
                break;
            case 65793: // enter
                // The popup is shared, so whichever editor's dial is showing is closed before the
                // subclass's enter() runs.
                if(popup.visible()) popup.close();
                enter();
                break;
            case 260: // copy
                copy();
                break;
            case 262: // cut
                // Cut copies only a valid non-empty time but clears the field either way;
                // changed() then re-validates the empty text.
                copy();
                raw = "";
                caretPosition = 0;
                changed();
                break;
            case 261: // paste
                // Paste replaces the whole field with the formatted clipboard time instead of
                // inserting at the caret; unparsable clipboard text is ignored.
                t = parse(Clipboard.string());
                if(t >= 0) value(t/60, t%60);
                break;
            default:
                break;
            }
        }

        @Override
        public void click(int xclick, int yclick, Sprite.Click click)
        {
            if(owner().focused())
            {
                // Removes the scroll offset so t is in the same coordinates as the cached
                // positions.
                int t = xclick - xOffset;
                int c = -1, distance = 10000;
                // Picks the caret index whose offset is closest to the click; scanning downward
                // with a strict < gives ties to the higher index.
                for(int i = raw.length(); i >= 0; i--)
                {
                    if(Math.abs(positions[i] - t) < distance)
                    {
                        distance = Math.abs(positions[i] - t);
                        c = i;
                    }
                }
                if(c >= 0 && caretPosition != c)
                {
                    caretPosition = c;
                    owner().invalidate();
                }
            }
        }

        @Override
        public void draw(Canvas canvas, int xorigin, int yorigin, int width, int height)
        {
            int i;
            Skin skin = context.skin();
            canvas.font(skin.font());
            // Baseline that centres the text vertically: half of height plus ascent minus descent
            // below the top.
            int textTop = yorigin + (height + canvas.ascent() - canvas.descent()) / 2;
            int rawWidth = canvas.width(raw);
            int drawWidth = width - 2;
            // positions[i] becomes the width of raw's first i characters; the full width is stored
            // at raw.length() and in the last slot, so a caret index past the array still maps to
            // the end.
            if(positions[0] < 0)
            {
                positions[0] = 0;
                for(i = 1; i < raw.length() && i < positions.length; i++)
                    positions[i] = canvas.width(raw.substring(0, i));
                if(i < positions.length) positions[i] = positions[positions.length - 1] = canvas.width(raw);
            }
            // A caret index beyond the cache is clamped to its last slot.
            int caretRawOffset = positions[(caretPosition < positions.length)
                                           ? caretPosition : positions.length - 1];
            // Text that fits is right-aligned: drawWidth 100 and rawWidth 40 give xOffset 60.
            // Longer text scrolls only enough to keep the caret between 0 and drawWidth.
            if(rawWidth <= drawWidth) xOffset = drawWidth - rawWidth;
            else
            {
                if(xOffset + caretRawOffset > drawWidth) xOffset = drawWidth - caretRawOffset;
                if(xOffset + caretRawOffset < 0) xOffset = - caretRawOffset;
            }
            if(caretVisible)
            {
                // The caret is a vertical line in the active background colour, from ascent above
                // the baseline to descent below it.
                canvas.color(skin.active().background());
                canvas.line(xorigin + xOffset + caretRawOffset, textTop - canvas.ascent(),
                        xorigin + xOffset + caretRawOffset, textTop + canvas.descent());
            }
            canvas.color(skin.foreground());
            canvas.text(raw, xorigin + xOffset, textTop);
        }

        @Override
        public void open()
        {
            // Claims the shared sheet before opening so its observer writes back here; an empty or
            // invalid field gives -1, which Sheet.time(int) shows as 00:00.
            editor = this;
            sheet.time(value());
            popup.open(owner());
        }

        @Override
        public void open(int xorigin, int yorigin, int width, int height)
        {
            editor = this;
            sheet.time(value());
            popup.open(owner(), xorigin, yorigin, width, height);
        }

        public abstract void enter();

        /**
         * A null date clears the field and puts the caret at 0.
         */
        public void load(Date date)
        {
            if(date == null)
            {
                raw = "";
                caretPosition = 0;
                reload();
            }
            else load(date.getTime());
        }

        public void load(long t)
        {
            // Hour and minute are read in the provider's zone, so the same millisecond time can
            // load differently under another zone.
            Calendar cal = Calendar.getInstance(zone.get());
            cal.setTimeInMillis(t);
            load(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        }

        public void load(int hour, int minute)
        {
            // The caret goes to the end of the formatted text; reload validates without notifying.
            raw = Formatter.time(hour, minute);
            caretPosition = raw.length();
            reload();
        }

        /**
         * Each value variant is its load counterpart followed by changed(), so unlike load it
         * notifies the observer.
         */
        public void value(Date date)
        {
            load(date);
            changed();
        }

        public void value(long t)
        {
            load(t);
            changed();
        }

        public void value(int hour, int minute)
        {
            load(hour, minute);
            changed();
        }

        public Date merge(Date date)
        {
            return (date == null) ? null : new Date(merge(date.getTime()));
        }

        public long merge(long t)
        {
            // Keeps the calendar day of t and replaces its time of day, zeroing seconds and
            // milliseconds: field "14:30" and t at 09:12:45.123 give 14:30:00.000 that day in the
            // zone. An empty or invalid field returns t unchanged.
            int clock = parse(raw);
            if(clock < 0) return t;
            Calendar cal = Calendar.getInstance(zone.get());
            cal.setTimeInMillis(t);
            cal.set(Calendar.HOUR_OF_DAY, clock/60);
            cal.set(Calendar.MINUTE, clock%60);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTimeInMillis();
        }

        public int value()
        {
            return parse(raw);
        }
    }

    /**
     * Dial panel: newhour and newminute follow the pointer while dragging, hour and minute hold
     * the committed values, and a non-single click reports the committed values to the observer.
     */
    public static class Sheet extends Panel
    {
        private static final int DRAG_HOUR = 1;
        private static final int DRAG_MIN = 2;
        protected Observer observer;
        protected int hour;
        protected int minute;
        protected int newhour;
        protected int newminute;
        protected int drag;
        protected int[] hourx, houry;
        protected int[] minx, miny;
        /**
         * Radius of the highlight circles, also the basis of the hit tolerance in nearest.
         */
        protected double touchradius;
        protected double hourradius;
        protected double dragx, dragy;

        public Sheet(Context context, Observer observer)
        {
            this(context, observer, inch(SHEETWIDTH) + 4, inch(SHEETHEIGHT) + 4);
        }

        public Sheet(Context context, Observer observer, int width, int height)
        {
            super(context);
            this.observer = observer;
            build(width, height);
        }

        protected void build(int width, int height)
        {
            int i;
            hourx = new int[24];
            houry = new int[24];
            minx = new int[60];
            miny = new int[60];
            touchradius = inch(0.12);

            // midy equals midx, so positions are laid out for a square of the given width and
            // height does not affect them.
            double midx = width/2, midy = midx;
            // Hours sit on a spiral: from angle 1.57 (cos near 0, sin near 1, straight up) each
            // step turns 0.523 rad clockwise and the radius grows by spiral, so twelve steps make
            // about one turn and hour 12 lands just outside hour 0.
            double tworadius = midx - 4.0 - 6.2*touchradius;
            double spiral = touchradius / 6.0;
            double alpha = 1.57;
            double dalpha = 0.523;
            hourradius = midx - 2.0 - 1.8*touchradius;
            for(i = 0; i < 24; i++)
            {
                // The x position is nudged outward by up to 0.75 touchradius, most at the left and
                // right sides.
                hourx[i] = (int)(midx + Math.cos(alpha)*tworadius + Math.abs(Math.cos(alpha))*touchradius*0.75);
                houry[i] = (int)(midy - Math.sin(alpha)*tworadius);
                tworadius += spiral;
                alpha -= dalpha;
            }
            // Sixty steps of 0.1047 rad make one turn; |sin 2α| bulges the radius by up to 10% at
            // the diagonals.
            double fiveradius = midx - 4.0 - touchradius;
            alpha = 1.57;
            dalpha = 0.1047;
            for(i = 0; i < 60; i++)
            {
                double r = fiveradius * (1.0 + 0.10*Math.abs(Math.sin(2.0*alpha)));
                minx[i] = (int)(midx + Math.cos(alpha)*r);
                miny[i] = (int)(midy - Math.sin(alpha)*r);
                alpha -= dalpha;
            }
        }

        protected void time(int integer)
        {
            // A negative value, as parse returns for empty or invalid text, shows 00:00.
            if(integer < 0) time(0, 0);
            else time(integer/60, integer%60);
        }

        public void time(int hour, int minute)
        {
            // Any out-of-range hour or minute resets both to midnight.
            if(hour < 0 || hour >= 24 || minute < 0 || minute >= 60)
            {
                newhour = 0;
                this.hour = 0;
                newminute = 0;
                this.minute = 0;
            }
            else
            {
                newhour = hour;
                this.hour = hour;
                newminute = minute;
                this.minute = minute;
            }
            invalidate();
        }

        @Override
        public void draw(Canvas canvas, int width, int height)
        {
            Skin skin = context.skin();
            canvas.font(inch(0.10));
            // The negative width shifts labels left to centre them: one-digit labels by half a
            // character, two-digit ones by a full character.
            double charwidth = -canvas.width("0");
            // Half the text height, added to y to centre labels vertically on their point.
            double charheight = (canvas.ascent() - canvas.descent()) / 2;
            double halfwidth = charwidth / 2.0;

            double midx = width / 2, midy = midx;
            double hourboxwidth = inch(0.25);
            double hourboxheight = inch(0.12);
            // A shading of -1 means no fill behind the outlines.
            if(skin.shading() != -1)
            {
                canvas.color(skin.shading());
                canvas.box(THINLINE, THINLINE, width - 2*THINLINE, height - 2*THINLINE);
                canvas.circle(midx, midy, hourradius - THINLINE);
                canvas.box(midx - hourboxwidth + THINLINE, midy - hourboxheight + THINLINE,
                        2.0*hourboxwidth - 2*THINLINE, 2.0*hourboxheight - 2*THINLINE);
            }
            canvas.color(skin.frame());
            canvas.box(0, 0, width,  height);
            canvas.circle(midx, midy, hourradius);
            canvas.box(midx - hourboxwidth, midy - hourboxheight, 2.0*hourboxwidth, 2.0*hourboxheight);
            canvas.solid(skin.active().background());
            // Highlight circles at the selected minute and hour are drawn before the labels so the
            // numbers stay on top.
            canvas.circle(minx[newminute], miny[newminute], touchradius);
            canvas.circle(hourx[newhour], houry[newhour], touchradius);
            canvas.color(skin.foreground());
            int i;
            for(i = 0; i < 24; i++)
                canvas.text(Integer.toString(i), hourx[i] + (i < 10 ? halfwidth : charwidth),
                        houry[i] + charheight);
            for(i = 0; i < 60; i += 5)
                if((newminute + 1 >= i && newminute - 1 <= i) || (i == 0 && newminute == 59) ) continue;
                else
                    canvas.text(Integer.toString(i), minx[i] + (i < 10 ? halfwidth : charwidth),
                            miny[i] + charheight);
            canvas.text(Integer.toString(newminute), minx[newminute] + (newminute < 10 ? halfwidth : charwidth),
                        miny[newminute] + charheight);
            canvas.font(inch(0.16));
            // The selected time is centred in the middle box in a larger font.
            String s = Formatter.time(newhour, newminute);
            canvas.text(s, midx - canvas.width(s) / 2, midy + (canvas.ascent() - canvas.descent()) / 2);
        }

        protected int nearest(double vx, double vy, int [] xa, int[] ya)
        {
            int c = -1;
            // Distances are compared squared, so no square root is needed.
            double distance = 99999999.0;
            int i;
            for(i = xa.length - 1; i >= 0; i--)
            {
                double dx = xa[i] - vx;
                double dy = ya[i] - vy;
                double d = dx*dx + dy*dy;
                if(d < distance)
                {
                    distance = d;
                    c = i;
                }
            }
            // A point farther than about 1.41 touch radii from every mark returns -1, so dragging
            // off the marks leaves the selection as it was.
            if(distance > touchradius*touchradius*2.0) c = -1;
            return c;
        }

        protected void follow()
        {
            int c;
            if(drag == DRAG_HOUR)
            {
                c = nearest(dragx, dragy, hourx, houry);
                if(c >= 0 && c != newhour)
                {
                    newhour = c;
                    invalidate();
                }
            }
            else
            {
                c = nearest(dragx, dragy, minx, miny);
                if(c >= 0 && c != newminute)
                {
                    newminute = c;
                    invalidate();
                }
            }
        }

        @Override
        public void grab(Sprite.Vector v)
        {
            dragx = v.x;
            dragy = v.y;
            double midx = width() / 2;
            double dx = midx - dragx;
            double dy = midx - dragy;
            // A grab inside the hour circle drags the hour, outside it the minute; dy also uses
            // midx because the dial is laid out with midy equal to midx.
            drag = (dx*dx + dy*dy < hourradius*hourradius) ? DRAG_HOUR : DRAG_MIN;
            follow();
        }

        @Override
        public void drag(Sprite.Vector v)
        {
            // Drag vectors are added onto the grab position, so dragx and dragy track the pointer
            // from there.
            dragx += v.x;
            dragy += v.y;
            follow();
        }

        @Override
        public void drop(Sprite.Vector v)
        {
            // Dropping commits the highlighted time; observers are told only on a later non-single
            // click.
            hour = newhour;
            minute = newminute;
            release();
        }

        @Override
        public void release()
        {
        }

        @Override
        public boolean click(Sprite.Vector v, Sprite.Click click)
        {
            // A single click commits the highlight; any other click reports the committed time,
            // which for the popup's sheet writes it back and closes the popup.
            if(click == Sprite.Click.SINGLE)
            {
                hour = newhour;
                minute = newminute;
            }
            else observer.changed(hour, minute);
            return true;
        }
    }

    /**
     * Callback used by the editor and the sheet; valid accepts every time unless overridden, and
     * the editor passes an empty field as hour 0, minute -1.
     */
    public static abstract class Observer
    {
        public boolean valid(int hour, int minute)
        {
            return true;
        }

        public abstract void changed(int hour, int minute);
    }

    public Clock(Context context)
    {
        this(context, (Observer)null, null);
    }

    public Clock(Context context, Observer observer)
    {
        this(context, observer, null);
    }


    public Clock(Context context, TimeZoneProvider provider)
    {
        this(context, (Observer)null, provider);
    }

    public Clock(Context context, Observer observer, TimeZoneProvider provider)
    {
        super(context);
        // The anonymous editor binds owner() to this Clock and, on enter, moves focus to the next
        // field when Environment.nextOnEnter allows it.
        editor = new Editor(context, observer, provider)
        {
            @Override
            public Navigable owner()
            {
                return Clock.this;
            }

            @Override
            public void enter()
            {
                if(Environment.nextOnEnter(Clock.this.nextOnEnter)) Clock.this.next();
            }
        };
        background(Box.build("box", context.skin()));
        nextOnEnter = Environment.Bool.DEFAULT;
        update();
    }

    public void mandatory(boolean mandatory)
    {
        editor.mandatory(mandatory);
    }

    public void observer(Observer observer)
    {
        editor.observer(observer);
    }

    public Observer observer()
    {
        return editor.observer();
    }

    @Override
    public Lining lining()
    {
        return editor;
    }

    public void load(Date date)
    {
        editor.load(date);
    }

    public void load(long t)
    {
        editor.load(t);
    }

    public void load(int hour, int minute)
    {
        editor.load(hour, minute);
    }

    public void value(Date date)
    {
        editor.value(date);
    }

    public void value(long t)
    {
        editor.value(t);
    }

    public void value(int hour, int minute)
    {
        editor.value(hour, minute);
    }

    public Date merge(Date date)
    {
        return editor.merge(date);
    }

    public long merge(long t)
    {
        return editor.merge(t);
    }

    /**
     * Widens the editor's minutes of day, -1 when empty or invalid, to a long.
     */
    public long value()
    {
        return editor.value();
    }

    public void nextOnEnter(boolean on)
    {
        // An explicit setting replaces DEFAULT with TRUE or FALSE.
        nextOnEnter = (on) ? Environment.Bool.TRUE : Environment.Bool.FALSE;
    }
}
