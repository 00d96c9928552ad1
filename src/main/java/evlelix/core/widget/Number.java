package evlelix.core.widget;

import evlelix.core.physics.Dimension;
import evlelix.core.physics.Unit;
import evlelix.core.platform.Canvas;
import evlelix.core.platform.Clipboard;
import evlelix.core.platform.Font;
import evlelix.core.platform.Utility;
import evlelix.core.widget.skin.Box;

import java.text.DecimalFormatSymbols;

/**
 * This widget enables the editing and display of automatically formated floating point numbers.
 *
 * The key strokes are self-explaining.
 *
 * The lining adds a little button to the right side that opens a keypad.
 * The keypad enables touching the keys displayed.
 */
public class Number extends Input
{
  // powers of ten indexed by the exponent
  private static final double[] power10=
  {
    1E0,
    1E1,
    1E2,
    1E3,
    1E4,
    1E5,
    1E6,
    1E7,
    1E8,
    1E9,
    1E10,
    1E11,
    1E12,
    1E13,
    1E14,
    1E15,
    1E16
  };

  private static final int NEGATIVE = 1;
  private static final int DECIMAL = 2;

  private static final int OTHER = 128;

  private static final int MAXLENGTH = 40;

  public static final String ICON_OPEN = "number-open";

  protected static Global global;

  // cache for the local decimal separator
  protected static char decimalSeparator = 0;

  protected Editor editor;

  private static void initizlize()
  {
    global = new Global()
    {
      public void update()
      {
        // get the local format for a number
        DecimalFormatSymbols symbols =
          DecimalFormatSymbols.getInstance(locale());

        // Any local separator other than a comma is shown as a point.
        decimalSeparator = symbols.getDecimalSeparator() == ',' ?
          ',' : '.';
      }
    };

  }

  /**
   * Format a double to a string. The resulting string always uses a point as decimal separator.
   */
  protected static String format(double value, int precision)
  {
    if(global == null)
      initizlize();

    // can be indicated as errors
    if(Double.isInfinite(value) || Double.isNaN(value))
      return "";

    boolean zeros = true;

    // derive precision
    if(precision < 0)
    {
      // A negative precision means up to 15 digits with trailing zeros removed. Otherwise exactly
      // that many fraction digits are kept.
      zeros = false;
      precision = 15;
    }
    // derive maximal precision
    if(precision > 15)
      precision = 15;

    // sign
    boolean negative = value < 0.;

    // make positive number
    if(negative)
      value *= -1.;

    // too big
    if(value > 1E15)
      return "";

    // nearly zero
    if(value < 1E-15)
    {
      // The string holds 17 zeros after the point, enough for precision 15, e.g. precision 2 gives
      // "0.00".
      if(zeros == true && precision > 0)
        return "0.00000000000000000".substring(0, precision + 2);
      return "0";
    }

    // get number of digits after comma
    int reqlength = 14 - (int) Math.floor(Math.log10(value));

    // limit
    if(reqlength > precision)
      reqlength = precision;
    if(reqlength < 0)
      reqlength = 0;

    // integer value
    long integer;
    String decimal;
    if(reqlength == 0)
    {
      integer = Math.round(value);
      decimal = "";
    }
    else
    {
      integer = (long) Math.floor(value);

      // Adding 1 keeps the leading zeros of the fraction, and a carry to 2 means rounding spilled
      // into the integer part. With reqlength 2, 3.05 gives 105 and the digits "05"; 2.999 gives
      // 200, so integer becomes 3 and the digits are "00".
      String s = Long.toString(Math.round((value - integer + 1.) * power10[reqlength]));
      if(s.charAt(0) == '2')
        integer++;
      decimal = s.substring(1);
      if(zeros == false)
      {
        int last;
        for(last = decimal.length() - 1; last >= 0; last--)
          if(decimal.charAt(last) != '0')
            break;

        if(last < 0)
          decimal = "";
        else
          decimal = decimal.substring(0, last + 1);
      }
    }

    String s = Long.toString(integer);
    if(decimal.length() > 0)
      decimal = '.' + decimal;
    if(negative)
      s = '-' + s;
    s += decimal;
    return s;
  }

  // find characters in string
  private static int count(String s, char c)
  {
    int index = s.indexOf(c);
    if(index < 0)
      return 0;
    if(s.indexOf(c, index + 1) < 0)
      return 1;
    return 2;
  }

  /**
   * Parses a String to derive the number.
   * If this is not possible NaN is returned.
   */
  public static double parse(String input)
  {
    // scan for the first non white space charcters - skip all prior lines
    for(;;)
    {
      // get end of line
      int eol = input.indexOf('\n');

      // empty or not end of line any more
      if(eol < 0)
        break;

      int eor = input.indexOf('\r');

      // consider just the part left of the carriage return or new line
      if(eor < 0 || eor > eol)
        eor = eol;

      // get the substring
      String line = input.substring(0, eor).trim();

      // break that line has some characters in it
      if(line.length() > 0)
      {
        input = line;
        break;
      }

      input = input.substring(eol + 1);
    }

    input = input.trim();

    // get, if existing, the index to the fraction operator
    int index;
    // A slash after the first character is read as a fraction, optionally with a whole part before
    // a space, e.g. "1 3/4" gives 1.75. Only integer parts are accepted, and a zero denominator
    // gives NaN.
    index = input.indexOf('/');
    if(index > 0)
    {
      double result;

      String nominator = input.substring(0, index).trim();
      String denominator = input.substring(index + 1).trim();

      // get the index to the integer part operator
      index = nominator.indexOf(' ');
      if(index > 0)
      {
        try
        {
          result = Long.parseLong(nominator.substring(0, index).trim());
          nominator = nominator.substring(index + 1).trim();
        }
        catch(NumberFormatException e)
        {
          return Double.NaN;
        }
      }
      else
        result = 0.;

      if(nominator.length() == 0 || denominator.length() == 0)
        return Double.NaN;

      try
      {
        double n = Long.parseLong(nominator);
        double d = Long.parseLong(denominator);
        if(d == 0.)
          return Double.NaN;

        return result + n / d;
      }
      catch(NumberFormatException e)
      {
        return Double.NaN;
      }
    }

    // break after last digit
    int len = input.length();
    for(int e = 0; e < len; e++)
    {
      char c = input.charAt(e);
      if((c < '0' || c > '9') && c != ' ' && c != '+' && c != '-' && c != '.' && c != ',' &&
        c != 'e' && c != 'E')
      {
        input = input.substring(0, e).trim();
        break;
      }
    }

    // test all strings
    int spaces = count(input, ' ');
    int points = count(input, '.');
    int commas = count(input, ',');

    // do format analyze
    int decimal = 0;
    int thousands = 0;
    if(spaces > 0)
    {
      // must not be more than one space, comma or point in string
      if((points > 0 && commas > 0) || points > 1 || commas > 1)
        return Double.NaN;

      // decimal operator is comma
      if(commas == 1)
        decimal = ',';

      // thousand separator
      thousands = ' ';
    }
    else
    {
      // points and commas must not both be repeated
      if(points > 1 && commas > 1)
        return Double.NaN;

      if(points > 0 || commas > 0)
      {
        // both present, the later one is the decimal operator
        if(points > 0 && commas > 0)
        {
          // point before comma
          if(input.indexOf('.') < input.indexOf(','))
          {
            // must not be more than one space, comma or point in string
            if(commas > 1)
              return Double.NaN;
            decimal = ',';
            thousands = '.';
          }
          else           // comma before point
          {
            // must not be more than one space, comma or point in string
            if(points > 1)
              return Double.NaN;
            decimal = '.';
            thousands = ',';
          }
        }
        else
        {
          // derive thousands separator
          // this may be confused
          if(points > 1)
            thousands = '.';

          // this may be confused
          if(commas == 1)
            decimal = ',';

          // this may be confused
          if(commas > 1)
            thousands = ',';
        }
      }
    }

    // remove thousands separaters
    if(thousands > 0)
    {
      String thousandstring = Character.toString((char) thousands);
      while(input.indexOf(thousands) >= 0)
        input = input.replace(thousandstring, "");
    }

    // use a point as decimal operator
    if(decimal != 0)
      input = input.replace(',', '.');

    try
    {
      return Double.parseDouble(input);
    }
    catch(NumberFormatException e)
    {
      return Double.NaN;
    }
  }

  /**
   * Constructor.
   */
  public Number(Context context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   */
  public Number(Context context, Observer observer)
  {
    this(context, null, observer);
  }

  /**
   * Constructor.
   */
  public Number(Context context, Dimension dimension)
  {
    this(context, dimension, null);
  }

  /**
   * Constructor.
   */
  public Number(Context context, Dimension dimension, Observer observer)
  {
    super(context);

    editor = new Editor(context, dimension, observer)
    {
      public Navigable owner()
      {
        return Number.this;
      }

      public void enter()
      {
        // nextOnEnter is read when enter happens, so assigning it after the editor is built still
        // takes effect.
        if(Environment.nextOnEnter(Number.this.nextOnEnter))
          Number.this.next();
      }
    };

    background(Box.build("box", context.skin()));

    nextOnEnter = Environment.Bool.DEFAULT;

    update();
  }

  /**
   * Sets if this object needs to have a value to fulfill the validity test.
   * Default is that this input will be valid even when it is empty.
   */
  public void mandatory(boolean value)
  {
    editor.mandatory(value);
  }

  /**
   * Set a observer object for this input field. It receives notification when the content changes.
   */
  public void observer(Observer observer)
  {
    editor.observer(observer);
  }

  /**
   * Returns the current observer object.
   */
  public Observer observer()
  {
    return editor.observer();
  }

  public Lining lining()
  {
    return editor;
  }

  /**
   * Load a new value to the widget.
   * No observer action is triggered.
   */
  public void load(double value)
  {
    editor.load(value);
  }

  /**
   * Set a new value to the widget.
   * An observer action is triggered.
   */
  public void value(double value)
  {
    editor.value(value);
  }

  /**
   * Get its current value.
   */
  public double value()
  {
    return editor.value();
  }

  protected Environment.Bool nextOnEnter;

  /**
   * Explicitly switches behaviour of <code>enter</code> to jump to the <code>next</code> widget
   * or not.
   */
  public void nextOnEnter(boolean value)
  {
    nextOnEnter = value ? Environment.Bool.TRUE : Environment.Bool.FALSE;
  }

  /**
   * Get its dimension.
   */
  public Dimension dimension()
  {
    return editor.dimension;
  }

  /**
   * Setting a new dimension clears its value.
   */
  public void dimension(Dimension dimension)
  {
    editor.dimension(dimension);
  }

  /**
   * Convenience function. Forwards to <code>dimension().unit()</code>.
   */
  public Unit unit()
  {
    return editor.dimension.unit();
  }

  /**
   * The class implements the lining.
   */
  public static abstract class Editor extends Lining
  {
    private static Global global;
    private static Keypad keypad;

    protected Dimension dimension;

    protected Observer observer;

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int caretPosition;
    protected int formatedWidthPixel;
    protected int formatedStart;

    protected int foreground;

    protected int active;

    protected Font font;

    protected boolean caretVisible;

    protected String raw;
    protected String formated;
    protected short positions[];
    protected boolean negative;

    private static void initialize(final Context context)
    {
      global = new Global()
      {
        public void update()
        {
          keypad = new Keypad(context);
        }
      };

    }

    /**
     * Constructs a Editor widget.
     * The default dimension will be used.
     */
    public Editor(Context context)
    {
      this(context, null, null);
    }

    /**
     * Constructs a Editor widget.
     */
    public Editor(Context context, Dimension d)
    {
      this(context, d, null);
    }

    /**
     * Constructs a Editor widget.
     * The default dimension will be used.
     */
    public Editor(Context context, Observer o)
    {
      this(context, null, o);
    }

    /**
     * Constructs a Editor widget.
     * Without a dimension the default dimension will be used.
     */
    public Editor(Context context, Dimension d, Observer o)
    {
      pupopIconPrototype(ICON_OPEN);

      if(global == null)
        initialize(context);

      // Without a dimension, Dimension.one is used.
      if(d == null)
        d = Dimension.one;
      dimension = d;
      observer = o;

      caretVisible = false;
      formated = "";
      raw = "";
      negative = false;

      caretPosition = 0;
      formatedWidthPixel = -1;
      formatedStart = 0;

      positions = new short[MAXLENGTH + 1];

      // An observer learns of the initial empty state as NaN.
      if(observer != null)
        observer.changed(Double.NaN, d);
    }

    /**
     * Set a observer object for this input field. It receives notification when the content changes.
     */
    public void observer(Observer observer)
    {
      this.observer = observer;
    }

    /**
     * Get the observer object for this input field. It receives notification when the content changes.
     */
    public Observer observer()
    {
      return observer;
    }

    /**
     * Update after the skin has changed.
     */
    public Box update(Context context)
    {
      // -1 forces the character positions to be rebuilt on the next draw.
      formatedWidthPixel = -1;

      font = context.skin().font();

      foreground = context.skin().foreground();

      active = context.skin().active().background();

      return Box.build(ICON_OPEN, context.skin().button(), Box.empty());
    }

    /**
     * Focus needs no action.
     */
    public void focus()
    {
    }

    /**
     * Load a new value to the widget.
     * No observer action is triggered.
     */
    public void load(double v)
    {
      if(global == null)
        Number.initizlize();

      if(Double.isInfinite(v))
        v = Double.NaN;

      if(Double.isNaN(v))
      {
        formated = "";
        raw = "";
        negative = false;

        caretPosition = 0;
      }
      else
      {
        // The value is converted from the base unit into the displayed unit. The sign is then
        // split off, so raw only ever holds unsigned digits with a point as separator.
        v = dimension.unit().unit(v);

        // sign
        negative = v < 0.;

        // make positive number
        if(negative)
          v *= -1.;
        Observer o = observer;
        observer = null;
        // The observer is detached so that loading does not report a change, because formatValue
        // would otherwise notify it.
        if(!formatValue(Number.format(v, dimension.precision()), 0))
        {
          formated = "";
          raw = "";
          negative = false;
        }
        observer = o;

        caretPosition = raw.length();
      }

      formatedWidthPixel = -1;
    }

    /**
     * Set a new value to the widget.
     * An observer action is triggered.
     */
    public void value(double v)
    {
      load(v);

      if(observer != null)
        observer.changed(v, dimension);
    }

    /**
     * Get its current value.
     */
    public double value()
    {
      // raw is unsigned and in the displayed unit. The sign is reapplied and the result converted
      // to the base unit.
      if(raw.length() == 0)
        return Double.NaN;

      try
      {
        double d = Double.parseDouble(raw);
        if(negative)
          d *= -1.;
        return dimension.unit().base(d);
      }
      catch(NumberFormatException e)
      {
      }

      return Double.NaN;
    }

    /**
     * Get its dimension.
     */
    public Dimension dimension()
    {
      return dimension;
    }

    /**
     * Setting a new dimension clears its value.
     */
    public void dimension(Dimension dimension)
    {
      // Only a different dimension clears the value and notifies the observer.
      if(this.dimension != dimension)
      {
        this.dimension = dimension;

        value(Double.NaN);

        owner().invalidate();
      }
    }

    /**
     * Convenience function. Forwards to <code>dimension().unit()</code>.
     */
    public Unit unit()
    {
      return dimension.unit();
    }

    /**
     * Move and size the lining inside the widget.
     */
    public void move(int x, int y, int w, int h)
    {
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
    }

    /**
     * Shows or hides the caret.
     */
    public void caret(boolean value)
    {
      if(caretVisible != value)
      {
        caretVisible = value;

        owner().invalidate();
      }
    }

    /**
     * Checks the validity of the current value.
     */
    public boolean valid()
    {
      // An empty field is valid unless an observer rejects NaN. Non-empty text must parse and pass
      // the observer, or the dimension when there is no observer.
      if(raw.length() == 0)
        return observer == null ?
          true
        :
          observer.valid(Double.NaN, dimension);

      double v = value();

      return Double.isNaN(v) ?
        false
      :
        observer == null ?
        dimension.valid(v)
      :
        observer.valid(v, dimension);
    }

    /**
     * Indicates if this has no content.
     */
    public boolean empty()
    {
      if(raw.length() == 0)
        return true;
      else
        return false;
    }

    /**
     * The candidate text is accepted only if it parses as a double, and raw is left unchanged on
     * rejection so callers redraw only on true. MAXLENGTH matches the size of positions. An empty
     * string clears the field and reports NaN. On success the observer receives the value in the
     * base unit.
     */
    private boolean formatValue(String s, int correction)
    {
      if(Number.global == null)
        initizlize();

      // limit size for storage
      if(s.length() > MAXLENGTH)
        return false;

      if(s.length() == 0)
      {
        formated = "";
        raw = "";

        caretPosition = 0;

        if(observer != null)
          observer.changed(Double.NaN, dimension);

        formatedWidthPixel = -1;

        negative = false;

        return true;
      }

      try
      {
        double v = Double.parseDouble(s);
        if(negative)
          v *= -1.;

        raw = s;

        int point = raw.indexOf('.');

        String integer = raw;
        String decimal = "";
        if(point >= 0)
        {
          integer = raw.substring(0, point);
          decimal = raw.substring(point + 1);
        }

        if(integer.length() > 4)
        {
          formated = "";
          // Cuts three digits at a time from the right, e.g. "1234567" yields "567", then "234
          // 567", and finally "1 234 567". Integer parts of four digits or fewer stay ungrouped.
          for(int length; (length = integer.length()) > 3; integer = integer.substring(0, length - 3))
          {
            if(formated.length() == 0)
              formated = integer.substring(length - 3);
            else
              formated = integer.substring(length - 3) + ' ' + formated;
          }
          formated = integer + ' ' + formated;
        }
        else
          formated = integer;

        // Only the display uses the local separator; raw keeps the point so it can be parsed.
        if(point >= 0)
          formated += decimalSeparator + decimal;

        if(negative)
          formated = '-' + formated;

        // correction moves the caret past an inserted character.
        caretPosition += correction;
        if(caretPosition < 0)
          caretPosition = 0;

        if(observer != null)
          observer.changed(dimension.unit().base(v), dimension);

        formatedWidthPixel = -1;

        return true;
      }
      catch(NumberFormatException e)
      {
        // ignore it
      }

      return false;
    }

    private boolean insert(char c)
    {
      String s =
        raw.substring(0, caretPosition)
      +
        c
      +
        raw.substring(caretPosition);

      return formatValue(s, 1);
    }

    /**
     * Type a character into the lining.
     */
    public void typed(char c)
    {
      switch (c)
      {
        // The sign toggles even on an empty field. It is applied when a digit is later inserted.
        case '-':
          negative = !negative;
          if(raw.length() > 0 && formatValue(raw, 0))
            owner().invalidate();
          break;
        case '+':
          // On an empty field formatValue resets the field and reports NaN.
          negative = false;
          if(formatValue(raw, 0))
            owner().invalidate();
          break;
        case '.':
        case ',':
          // A comma is stored as a point. A point is refused when precision is 0 or when raw
          // already holds one.
          if(dimension.precision() == 0)
            break;
          if(raw.indexOf('.') >= 0)
            break;
          if(insert('.'))
            owner().invalidate();
          break;
        default:
          if((c < '0') || (c > '9'))
            break;
          if(insert(c))
            owner().invalidate();
          break;
      }
    }

    /**
     * Removes the character at the caret. Returns false when the caret is at the end or the result
     * does not parse.
     */
    private boolean delete()
    {
      int length = raw.length();
      if(length == 0)
        return false;

      String s;
      if(caretPosition == 0)
        s = raw.substring(1);
      else if(caretPosition >= length)
        return false;
      else if(caretPosition == length - 1)
        s =
          raw.substring(0, caretPosition);
      else
        s =
          raw.substring(0, caretPosition)
        +
          raw.substring(caretPosition + 1);

      return formatValue(s, 0);
    }

    /**
     * Type a special function into the lining.
     */
    public void control(int key, boolean shift, boolean control, boolean alt)
    {
      // copy
      if(key == 260)
      {
        // The copied text carries the sign and always uses a point.
        Clipboard.string(negative ? '-' + raw : raw);
      }
      // paste
      else if(key == 261)
      {
        double v = Number.parse(Clipboard.string());
        // The parsed value is in the displayed unit and is converted to the base unit, which value
        // expects.
        if(!Double.isNaN(v))
          value(dimension.unit().base(v));
      }
      // cut
      else if(key == 262)
      {
        Clipboard.string(negative ? '-' + raw : raw);
        formatValue("", 0);

        owner().invalidate();
      }
      // enter
      else if(key == 65793)
      {
        if(keypad.visible())
          keypad.close();

        enter();
      }
      // delete
      else if(key == 65794)
      {
        if(delete())
          owner().invalidate();
      }
      // back delete
      else if(key == 65795)
      {
        if(caretPosition > 0)
        {
          // The caret is moved back first, and it is restored if the deletion is refused.
          caretPosition--;

          if(delete())
            owner().invalidate();
          else
            caretPosition++;
        }
        else if(negative)
        {
          negative = false;
          if(formatValue(raw, 0))
            owner().invalidate();
        }
      }
      // control left
      else if(key == 66305)
      {
        if(caretPosition > 0)
        {
          caretPosition = 0;
          owner().invalidate();
        }
      }
      // control right
      else if(key == 66306)
      {
        if(caretPosition < raw.length())
        {
          caretPosition = raw.length();
          owner().invalidate();
        }
      }
      // left
      else if(key == 66307)
      {
        if(caretPosition > 0)
        {
          caretPosition--;
          owner().invalidate();
        }
      }
      // right
      else if(key == 66308)
      {
        if(caretPosition < raw.length())
        {
          caretPosition++;
          owner().invalidate();
        }
      }
    }

    /**
     * Moves the caret to the character position nearest to the click.
     */
    public void click(int X, int Y, Sprite.Click click)
    {
      if(!owner().focused())
        return;

      int bestpos = -1;
      int bestdist = 10000;

      int xx = X - formatedStart;

      // The search runs from the end with a strict comparison, so ties go to the later position.
      for(int i = raw.length(); i >= 0; i--)
      {
        int dx = Math.abs(positions[i] - xx);

        if(dx < bestdist)
        {
          bestdist = dx;
          bestpos = i;
        }
      }

      if(bestpos >= 0)
      {
        caretPosition = bestpos;

        owner().invalidate();
      }
    }

    /**
     * Paint the lining to the screen.
     */
    public void draw(Canvas destination, int X, int Y, int width, int height)
    {
      destination.font(font);

      // correct size to have a little space
      width -= 2;

      int space = destination.ascent() / 3;

      int formatedwidth = destination.width(formated);

      int unitwidth = destination.width(dimension.unit().label()) + space;

      int totalwidth = formatedwidth + unitwidth;

      // Centers the baseline vertically between ascent and descent.
      int y0 = Y + (height + destination.ascent() - destination.descent()) / 2;

      // correct character positions
      if(formatedWidthPixel < 0 || formatedWidthPixel != formatedwidth)
      {
        // positions[i] is the pixel offset of the caret before raw character i. Skipping the sign
        // and the group spaces keeps the index aligned with raw, since the decimal separator
        // occupies one character in both strings. This is rebuilt only when the text width changes
        // or was reset to -1.
        int index = 1;
        for(int i = negative ? 1 : 0; i < formated.length(); i++)
        {
          char c = formated.charAt(i);

          // spaces do not define a valid stop position
          if(c != ' ')
            positions[index++] =
              (short) destination.width(formated.substring(0, i + 1));
        }
        positions[0] = negative ? (short) destination.width("-") : 0;
        formatedWidthPixel = formatedwidth;
      }

      // A caret at the end sits after the whole text, including a trailing separator that has no
      // stored stop.
      int cursor = caretPosition >= raw.length() ? formatedwidth : positions[caretPosition];

      // write to screen
      if(totalwidth < width)
        // fits, align it right
        formatedStart = width - totalwidth;
      else
      {
        // leave room for the unit if there is enough space
        if(width > unitwidth + destination.ascent())
          width -= unitwidth;

        if(formatedStart + formatedwidth < width)
          formatedStart = width - formatedwidth;

        if(formatedStart + cursor > width)
          formatedStart = width - cursor;

        if(formatedStart + cursor < 0)
          formatedStart = -cursor;
      }

      if(caretVisible)
      {
        int caret = X + formatedStart + cursor;

        destination.color(active);
        destination.line(caret, y0 - destination.ascent(), caret, y0 + destination.descent());
      }

      destination.color(foreground);
      destination.text(formated, X + formatedStart, y0);
      destination.text(dimension.unit().label(), X + formatedStart + formatedwidth + space, y0);
    }

    /**
     * Open action.
     */
    public void open()
    {
      keypad.open(owner(), dimension);
    }

    /**
     * Open action.
     */
    public void open(int x, int y, int w, int h)
    {
      keypad.open(owner(), x, y, w, h, dimension);
    }

    /**
     * The enter method.
     */
    public void enter()
    {
    }
  }

  /**
   * Popup showing the keypad.
   */
  public static class Keypad extends Popup
  {
    // the belonging keys
    private static class KeypadKey
    {
      public int x;
      public int y;
      public int width;
      public int height;

      public int key;
      public int mask;
      public String caption;

      public KeypadKey(int x, int y, int width, int height, int key, String caption, int mask)
      {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        this.key = key;
        this.caption = caption;

        this.mask = mask;
      }
    }

    // the size
    protected static int size = 0;

    protected int border;

    protected int color;

    protected int activecolor;
    protected int activebackground;

    protected int pushed;
    protected int mask;

    protected KeypadKey[] keys;

    // the activation object
    protected Navigable activator;

    /**
     * Constructor.
     */
    public Keypad(Context context)
    {
      super(context, size(), size());

      pushed = -1;
      mask = Number.OTHER;

      // The grid has four columns of cell size d. Digits 7 to 9 are on the top row, 1 to 3 on row
      // 2, 0 on the bottom row, and the enter key spans two rows in the right column.
      keys = new KeypadKey[14];

      // the organisation of the keys in a array
      keys[0] = new KeypadKey(1, 3, 1, 1, '0', "0", Number.OTHER);

      for(int y = 0; y < 3; y++)
        for(int x = 0; x < 3; x++)
        {
          // i runs from 1 to 9, and y 0 is placed on row 2, so the digits rise upward.
          int i = x + y * 3 + 1;

          keys[i] = new KeypadKey(x, 2 - y, 1, 1, '0' + i, Character.toString((char)('0' + i)), Number.OTHER);
        }

      keys[10] = new KeypadKey(0, 3, 1, 1, '-', "\u2013", Number.NEGATIVE);
      keys[11] = new KeypadKey(2, 3, 1, 1, '.', "\u2022", Number.DECIMAL);

      // back delete and enter
      keys[12] = new KeypadKey(3, 1, 1, 1, 65795, "\u00ab", Number.OTHER);
      keys[13] = new KeypadKey(3, 2, 1, 2, 65793, "=", Number.OTHER);
    }

    /**
     * Skin change action.
     */
    public void update()
    {
      super.update();

      color = context.skin().foreground();

      border = context.skin().border();

      activecolor = context.skin().active().foreground();
      activebackground = context.skin().active().background();
    }

    /**
     * Paint it.
     */
    public void draw(Canvas destination, int width, int height)
    {
      double d = (width - 2. * border) / 4.;

      destination.font(d * .5);

      int a = destination.ascent();
      int dd = destination.descent();

      for(int i = 0; i < keys.length; i++)
      {
        KeypadKey key = keys[i];

        // Keys whose mask bit is not enabled are neither drawn nor touchable. OTHER is always
        // enabled.
        if((key.mask & mask) == 0)
          continue;

        double xx = border + key.x * d;
        double yy = border + key.y * d;

        if(i == pushed)
        {
          destination.solid(activebackground);
          destination.box(xx, yy, key.width * d, key.height * d);

          destination.color(activecolor);
        }
        else
          destination.color(color);

        int wd = destination.width(key.caption);

        destination.text(key.caption, xx + (key.width * d - wd) / 2., yy + (key.height * d + a - dd) / 2.);
      }
    }

    // calculate size
    private static int size()
    {
      // calculate size of the window
      if(size == 0)
      {
        double size = 1.28;

        double max = Utility.screenHeight() < Utility.screenWidth() ? Utility.screenHeight() : Utility.screenWidth();

        if(size > max)
          size = max;

        // The local variable shadows the cached field, so the field must be qualified here. The
        // size is computed once, as the smaller of 1.28 and the smaller screen dimension, passed
        // through Utility.inch.
        Number.Keypad.size = Utility.inch(size);
      }

      return size;
    }

    /**
     * Grab action.
     */
    public void grab(Vector position)
    {
      double d = (width - 2. * border) / 4.;

      pushed = -1;
      for(int i = 0; i < keys.length; i++)
      {
        KeypadKey key = keys[i];

        if((key.mask & mask) == 0)
          continue;

        double xx = border + key.x * d;
        double yy = border + key.y * d;

        if(
          position.x >= xx && position.x < xx + key.width * d &&
          position.y >= yy && position.y < yy + key.height * d)
        {
          pushed = i;

          invalidate();

          return;
        }
      }
    }

    /**
     * Drag action.
     */
    public void drag(Vector position)
    {
      // Any movement cancels the press, so a key fires only if it is released without dragging.
      if(pushed >= 0)
      {
        pushed = -1;

        invalidate();
      }
    }

    /**
     * Drop action.
     */
    public void drop(Vector position)
    {
      if(pushed >= 0)
      {
        pushed = -1;

        invalidate();
      }
    }
    /**
     * Release action.
     */
    public void release(Vector position)
    {
      if(pushed >= 0)
      {
        pushed = -1;

        invalidate();
      }
    }

    /**
     * Click action.
     */
    public boolean click(Vector position, Click click)
    {
      // if there has an action been started send it to the activator
      if(pushed >= 0)
      {
        if(activator != null)
          switch (keys[pushed].key)
          {
            default:
              // Digits, the minus sign, and the point all fit in the low byte of the key code.
              activator.typed((char)(keys[pushed].key & 0xFF));
              break;
            // enter
            case 65793:
              // The enter key closes the keypad after forwarding the key.
              activator.control(65793, false, false, false);
              close();
              break;
            // back delete
            case 65795:
              activator.control(65795, false, false, false);
              break;
          }

        pushed = -1;

        invalidate();
      }

      return true;
    }

    /**
     * Open action.
     */
    public void open()
    {
      // there is no activator yet
      activator = null;

      // call super
      super.open();
    }

    /**
     * Configure the decadic keys from the given dimension.
     */
    protected void mask(Dimension dimension)
    {
      // The minus key appears only for dimensions allowing negative values, and the point only for
      // a precision above 0.
      mask = OTHER;
      if(dimension.negative())
        mask |= NEGATIVE;
      if(dimension.precision() > 0)
        mask |= DECIMAL;
    }

    /**
     * An open action defines the activator.
     */
    public void open(Navigable activator, Dimension dimension)
    {
      this.activator = activator;

      // setup decadic keys
      mask(dimension);

      open(activator);
    }

    /**
     * An open action defines the activator.
     */
    public void open(Navigable activator, int x, int y, int width, int height, Dimension dimension)
    {
      this.activator = activator;

      // setup decadic keys
      mask(dimension);

      open(activator, x, y, width, height);
    }
  }

  /**
   * An observer of a number input field.
   */
  public static abstract class Observer
  {
    /**
     * Tests the integrity of a value for a dimension.
     */
    public boolean valid(double value, Dimension dimension)
    {
      // By default every value, including NaN for an empty field, is accepted.
      return true;
    }

    /**
     * Indicates a changed content.
     * The value is supposed tested by <code>valid()</code> using the same arguments.
     */
    public void changed(double newValue, Dimension dimension)
    {
    }
  }
}
