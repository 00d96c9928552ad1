package evlelix.core.util;

import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * This is a generic objects database tool designed for configuration and information storage tasks in applications.
 * Every instance of this class can directly contain two kinds of data - nested child instances and key-value pairs.
 * So, this format is an object tree that can be represented as a <code>.atom</code> file about which you can read below.
 * <br><br><code>
 * general {<br>
 * &nbsp;&nbsp;title = "Root"<br>
 * &nbsp;&nbsp;items = 2<br>
 * }<br><br>
 * positions {<br>
 * &nbsp;&nbsp;item {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;key = "1"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;title = "First"<br>
 * &nbsp;&nbsp;}<br>
 * &nbsp;&nbsp;item {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;key = "2"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;title = "Second"<br>
 * &nbsp;&nbsp;}<br>
 * }<br>
 * </code>
 * <br>
 * This class provides comfortable set and get methods to operate with every nested data element by name or code.
 * There are such support types: string, integer, whole (long), decimal (double), boolean.
 * Also there is support for localized texts with one primary and one fallback locale.
 * To make multilanguage projects more obvious you shouldn't write any blocks with names translated to many languages.
 * For this purpose you can use <i>captions</i> as in the example below. They have <i>key-value</i> format
 * too and are located in nested items. There are many functional methods with search to work with
 * such caption-elements automatically from existing cross-locale map of codes.
 * <br><br><code>
 * general {<br>
 * &nbsp;&nbsp;title = "Items"<br>
 * &nbsp;&nbsp;items = 2<br>
 * }<br><br>
 * positions {<br>
 * &nbsp;&nbsp;item {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;key = "1"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;title = "First"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;name { ru = "Первый" it = "Primo" }<br>
 * &nbsp;&nbsp;}<br>
 * &nbsp;&nbsp;item {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;key = "2"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;title = "Second"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;name { ru = "Второй" it = "Secondo" }<br>
 * &nbsp;&nbsp;}<br>
 * }<br>
 * </code>
 */
public class Atom {
  private static Map<String, Integer> token;
  private static Map<Integer, String> code;
  private static int ids;
  private static Locale locale;
  private static Collator collator;
  private static int localeid;
  private static int faultid;
  // Initializing static locale parameters
  static {
    // Static initialization
    TreeMap<String, Integer> tokenTree = new TreeMap<String, Integer>();
    tokenTree.put("", 0);
    ids = 1;

    TreeMap<Integer, String> codeTree = new TreeMap<Integer, String>();
    codeTree.put(0, "");

    // Registering TreeMap of all used attributes and elements names
    token = new TreeMap<String, Integer>(tokenTree);
    code = new TreeMap<Integer, String>(codeTree);

    // Default locale set
    locale = null;
    locale(Locale.getDefault());
    faultid = token("en");
  }


  private int node; // Name id
  private int position; // File line position for file-parsed items
  private Atom child; // Nested elements reference
  private Atom sibling; // List elements reference
  private Atom parent; // Parent item to build the tree back
  private Value values; // Basic elements


  /**
   * Obtaining code id of the specifed item.
   * The name can be
   * an element name or locale identifier.
   * This identifier can be used
   * in all methods working with
   * elements and values.
   * @param name Element, attribute or locale name
   * @return Code id of the name
   */
  public static int token(String name) {
    Integer codeId = token.get(name);
    if (codeId == null) {
      codeId = ids++;
      token.put(name, codeId);
      code.put(codeId, name);
    }
    return codeId;
  }


  /**
   * Returns current default locale collator to compare items.
   * This collator can be set with <code>locale()</code> method.
   * @return Locale collator
   */
  public static Collator collator() {
    return collator;
  }


  /**
   * Returns current default locale used in the
   * current Java instance.
   * @return Java locale
   */
  public static Locale locale() {
    return locale;
  }


  /**
   * Switch to a different locale version.
   * With this call all captions will be taken
   * in the new locale.
   * @param localeToSet Java locale instance to switch to.
   */
  public static void locale(Locale localeToSet) {
    if (locale != localeToSet) {
      locale = localeToSet;
      if (locale.getCountry().toLowerCase().equals("us")) {
        localeid = token("us");
      } else {
        localeid = token(locale.getLanguage().toLowerCase());
      }
      collator = Collator.getInstance(locale);
      if (collator == null) {
        collator = Collator.getInstance();
      }
    }
  }


  /**
   * Switching to a specified locale version with possibility to specify default locale version.
   * The default locale entry will be taken by the <code>caption()</code> methods if there is no entry in the current locale.
   * @param localeToSet Java locale instance to switch to.
   * @param localeByDefault Default Java locale instance.
   */
  public static void locale(Locale localeToSet, Locale localeByDefault) {
    locale(localeToSet);
    faultid = token(localeByDefault.getLanguage().toLowerCase());
  }


  /**
   * Constructor of an empty unnamed item
   */
  public Atom() {
    node = 0;
    position = 0;
  }


  /**
   * Constructor of an empty named item
   * @param name Item name
   */
  public Atom(String name) {
    node = token(name);
    position = 0;
  }


  /**
   * Constructor of a named child item
   * @param atom Parent item
   * @param name Item name
   */
  public Atom(Atom atom, String name) {
    node = token(name);
    position = 0;
    if (atom != null) {
      // Initializing and linking to the specified parent
      parent = atom;
      if (atom.child != null) {
        Atom entry = atom.child;
        while (entry.sibling != null) {
          entry = entry.sibling;
        }
        entry.sibling = this;
      } else {
        atom.child = this;
      }
    }
  }


  /**
   * Loading of virtual empty item from the specified file with
   * simple parsing and building of values and nested items.
   * @param parser File Parser instance
   * @throws Parser.SyntaxException If there are format errors in the object file
   */
  public Atom(Parser parser) throws Parser.SyntaxException {
    this((Atom) null, "", parser, true);
  }


  /**
   * Loading indicated item from the specified file.
   * @param atom Parent item
   * @param parser File Parser instance
   * @throws Parser.SyntaxException If there are format errors in the object file
   */
  public Atom(Atom atom, Parser parser) throws Parser.SyntaxException {
    this(atom, "", parser, true);
  }


  /**
   * Loading of indicated item from the specified file.
   * @param atom Parent item
   * @param name Item name
   * @param parser File Parser instance
   * @throws Parser.SyntaxException If there are format errors in the object file
   */
  public Atom(Atom atom, String name, Parser parser) throws Parser.SyntaxException {
    this(atom, name, parser, true);
  }


  // Private constructor designed as both hidden root and child object loader
  private Atom(Atom atom, String name, Parser parser, boolean top) throws Parser.SyntaxException {
    node = token(name);
    position = parser.line();
    parent = atom;

    Atom child = null;
    while (true) {
      // Checking if there are any attributes or nested elements
      String item = parser.token();
      String value = null;
      if (item.length() > 0) {
        value = parser.value();
      }

      // Parsing of attribute
      if (value != null) {
        new Value(this, item, value);
      } else {
        if (parser.dig()) {
          Atom children = new Atom(this, item, parser, false);
          if (child == null) {
            child = children;
            this.child = child;
          } else {
            child.sibling = children;
            child = child.sibling;
          }
          if (!parser.back()) {
            throw new Parser.SyntaxException(parser);
          }
        } else {
          if (item.length() == 0) {
            if (top) {
              if (!parser.end()) {
                throw new Parser.SyntaxException(parser);
              }
              parser.close();
              if (atom != null) {
                // Linking the loaded item to the specified parent
                if (atom.child != null) {
                  Atom entry = atom.child;
                  while (entry.sibling != null) {
                    entry = entry.sibling;
                  }
                  entry.sibling = this;
                } else {
                  atom.child = this;
                }
              }
            }
            break;
          }
          new Value(this, item, "");
        }
      }
    }
  }


  /**
   * Getting name of the item, if exists.
   * If item hasn't a name or stores it in unknown keyword,
   * empty string will be returned.
   * Using items() method, it is possibly to read nested items of the current item.
   * @return Current item name
   */
  public String node() {
    return code.get(node);
  }


  /**
   * Getting reference to the current item parent, if exists and loaded.
   * @return Parent item
   */
  public Atom parent() {
    return parent;
  }


  /**
   * Obtaining the first nested item of the current item, if exists.
   * @return Child item
   */
  public Atom child() {
    return child;
  }


  /**
   * Obtaining next to the current item a sibling item, if exists.
   * @return Sibling item
   */
  public Atom sibling() {
    return sibling;
  }


  /**
   * Obtaining position of the current item in the file it was loaded from.
   * If the current object is a new one and was built by Java code, not loaded from file,
   * zero will be returned.
   * @return Line number of the source file
   */
  public int position() {
    return position;
  }


  /**
   * Checking if the current object has a value assigned to a specified attribute name, if exists.
   * @param value Attribute name
   * @return <code>true</code> if this object has the specified value, otherwise <code>false</code>
   */
  public boolean contains(String value) {
    Integer index;
    index = token.get(value);
    if (index != null) {
      int indexValue = index;
      Value entry = values;
      while (entry != null) {
        if (entry.code == indexValue)
          return true;
        entry = entry.sibling;
      }
      return false;
    }
    return false;
  }


  /**
   * Obtaining an Atom @string value by the specified name, if exists.
   * If no matching names found, an empty string will be returned.
   * @param atom Atom @name
   * @return String @value
   */
  public String string(String atom) {
    return string(atom, "");
  }


  /**
   * Obtaining an Atom @string value by the specified name, if exists.
   * Otherwise the specified default string value will be return.
   * @param atom Atom @name
   * @param value Default string value
   * @return String @value
   */
  public String string(String atom, String value) {
    Integer index = token.get(atom);
    if (index == null) {
      return value;
    }
    return string(index.intValue(), value);
  }


  /**
   * Getting an Atom string value by the specified name identifier, if exists.
   * If no matching names found, an empty string will be returned.
   * @param atom Atom @name identifier gained from token() method
   * @return String @value
   */
  public String string(int atom) {
    return string(atom, "");
  }


  /**
   * Getting an Atom value by the specified name id, if exists.
   * Otherwise default string value will be returned.
   * It can be useful to obtain distinguishable data from items
   * with the same name by contained attributes.
   * @param attribute Atom @name identifier gained from token() method
   * @param value Default string value
   * @return String @value
   */
  public String string(int attribute, String value) {
    Value entry = this.values;
    while (entry != null) {
      if (entry.code == attribute) {
        return entry.value;
      }
      entry = entry.sibling;
    }
    return value;
  }


  /**
   * Getting localized items @caption, if exists.
   * Otherwise an empty string will be returned.
   * @param atom Atom @element name
   * @return String @value
   */
  public String caption(String atom) {
    return caption(atom, "");
  }


  /**
   * Getting localized items @caption gained by attribute @name, if exists.
   * Otherwise default string value will be returned.
   * @param atom Atom @element name
   * @param value Default string value
   * @return String @value
   */
  public String caption(String atom, String value) {
    Integer name = token.get(atom);
    if (name == null) {
      return value;
    }
    return caption(name.intValue(), value);
  }


  /**
   * Getting localized items @caption by @element name identifier, if exists.
   * Otherwise an empty string will be returned.
   * Localized captions for this key must be stored in items which are linked
   * up to the current item and are named identically
   * <br><br>
   * Localized captions have one locale and one entry format to store them like this example:
   * <code>name { us = "En" ru = "Ru" it = "It" }</code><br>
   * This element format is used to have many localized keys
   * with regional attributes.
   * For every locale it will be returned a proper locale entry,
   * if exists. Otherwise default locale entry will be returned
   * or any other existing data string stored in the item.
   * @param atom Atom name identifier gained from token() method
   * @return String @value
   */
  public String caption(int atom) {
    return caption(atom, "");
  }


  /**
   * Getting localized items @caption by name identifier, if exists.
   * Otherwise default string value will be returned.
   *
   * Localized captions for this key must be stored in items which are linked
   * up to the current item and are named identically
   * <br><br>
   * Localized captions have one locale and one entry format to store them like this:
   * <code>name { us = "En" ru = "Ru" it = "It" }</code>
   * <br>
   * <code>element name</code> is used to have many localized keys.
   * For every locale it will be returned a proper locale entry,
   * if exists. Otherwise default locale entry will be returned
   * or any other existing data string stored in the item.
   * If case there are two child nodes with the same name,
   * function will take the first one in item's list.
   * @param atom Atom @name identifier gained from token() method
   * @param value Default string value
   * @return String @value
   */
  public String caption(int atom, String value) {
    // Checking if there is a child item with the name specified
    Atom child = this.child;
    while (child != null) {
      if (child.node == atom) {
        // If this element name equals to the
        // required, function is searching through its attributes
        Value entry = child.values;
        while (entry != null) {
          // A value in the current locale is returned at once,
          // a value in the default locale is kept as a fallback
          if (entry.code == localeid) {
            return entry.value;
          } else if (entry.code == faultid) {
            value = entry.value;
          }
          entry = entry.sibling;
        }
        return value;
      }
      child = child.sibling;
    }
    Value entry = this.values;
    while (entry != null) {
      if (entry.code == atom) {
        return entry.value;
      }
      entry = entry.sibling;
    }
    return value;
  }


  /**
   * Getting an integer-format Atom @value by the specified name, if exists.
   * If the value cannot be converted correctly to an integer number or does
   * not exist, <code>0</code> will be returned, otherwise integer value.
   *
   * @param atom Atom @name
   * @return Integer @value
   */
  public int integer(String atom) {
    return integer(atom, 0);
  }


  /**
   * Getting an integer format Atom @value by the specified name, if exists.
   * If the value cannot be converted correctly to an integer number or does
   * not exist, default integer value will be returned, otherwise integer value.
   * @param atom Atom @name
   * @param value Default integer value
   * @return Integer @value
   */
  public int integer(String atom, int value) {
    Integer index = token.get(atom);
    if (index == null) {
      return value;
    }
    return integer(index.intValue(), value);
  }


  /**
   * Getting an integer-format Atom @value by the specified name, if exists.
   * Correct values must be between <code>bottom</code> and <code>top</code> parameters.
   * If the value cannot be converted correctly to an integer number or does
   * not exist, default integer value will be returned, otherwise integer value in
   * between.
   * @param atom Atom @name
   * @param value Default integer value
   * @param bottom Lower limit of correct values
   * @param top Upper limit of correct values
   * @return Integer @value
   */
  public int integer(String atom, int value, int bottom, int top) {
    Integer index = token.get(atom);
    if (index == null) {
      return value;
    }
    return integer(index.intValue(), value, bottom, top);
  }


  /**
   * Getting an integer-format Atom @value by the specified name identifier, if exists.
   * If the value cannot be converted correctly to an integer number or does not exist,
   * <code>0</code> value will be returned, otherwise integer value.
   * @param atom Atom @name identifier gained from token() method
   * @return Integer @value
   */
  public int integer(int atom) {
    return integer(atom, 0);
  }


  /**
   * Getting an integer-format Atom @value by the specified name identifier, if exists.
   * If the value cannot be converted correctly to an integer number or does not exist,
   * default value will be returned, otherwise integer value.
   * @param atom Atom @name identifier gained from token() method
   * @param value Default integer value
   * @return Integer @value
   */
  public int integer(int atom, int value) {
    return Value.integer(string(atom), value);
  }


  /**
   * Getting an integer-format Atom @value by the specified name identifier, if exists.
   * Correct values must be between <code>bottom</code> and <code>top</code> parameters.
   * If the value cannot be converted correctly to an integer number or does
   * not exist, default integer value will be returned, otherwise integer value in
   * between.
   * @param atom Atom @name identifier gained from token() method
   * @param value Default integer value
   * @param bottom Lower limit of correct values
   * @param top Upper limit of correct values
   * @return Integer @value
   */
  public int integer(int atom, int value, int bottom, int top) {
    int rc = Value.integer(string(atom), value);
    if (bottom < top) {
      if (rc < bottom || rc > top) {
        return value;
      }
    } else {
      if (rc < top || rc > bottom) {
        return value;
      }
    }
    return rc;
  }


  /**
   * Getting a long integer format Atom @value by the specified name, if exists.
   * If the value cannot be converted correctly to a long number
   * or does not exist, <code>0</code> will be returned, otherwise number value.
   * @param atom Atom @name
   * @return Whole @value
   */
  public long whole(String atom) {
    return whole(atom, 0);
  }


  /**
   * Getting an integer-format Atom @value by the specified name, if exists.
   * If the value cannot be converted correctly to a long number or does not exist,
   * default number value will be returned, otherwise long integer value.
   * @param atom Atom @name
   * @param value Default number value
   * @return Whole @value
   */
  public long whole(String atom, long value) {
    Integer index = token.get(atom);
    if (index == null) {
      return value;
    }
    return whole(index.intValue(), value);
  }


  /**
   * Getting an integer-format Atom @value by the specified name, if exists.
   * Correct values must be between <code>bottom</code> and <code>top</code> parameters.
   * If the value cannot be converted correctly to an integer number or does
   * not exist, default integer value will be returned, otherwise integer value in
   * between.
   * @param atom Atom @name
   * @param value Default number value
   * @param bottom Lower limit of correct values
   * @param top Upper limit of correct values
   * @return Number @value
   */
  public long whole(String atom, long value, long bottom, long top) {
    Integer index = token.get(atom);
    if (index == null) {
      return value;
    }
    return whole(index.intValue(), value, bottom, top);
  }


  /**
   * Getting a long integer format Atom @value by the specified name identifier, if exists.
   * If the value cannot be converted correctly to a number value or does not exist,
   * <code>0</code> value will be returned, otherwise number value.
   * @param atom Atom @name identifier
   * @return Whole number @value
   */
  public long whole(int atom) {
    return whole(atom, 0l);
  }


  /**
   * Getting a long integer format Atom @value by the specified name identifier, if exists.
   * If the value cannot be converted correctly to a number value or does not exist,
   * default value will be returned, otherwise number value.
   * @param atom Atom @name identifier
   * @param value Default number value
   * @return Whole number @value
   */
  public long whole(int atom, long value) {
    return Value.whole(string(atom), value);
  }


  /**
   * Getting an integer-format Atom @value by the specified name identifier, if exists.
   * Correct values must be between <code>bottom</code> and <code>top</code> parameters.
   * If the value cannot be converted correctly to an integer number or does
   * not exist, default number value will be returned, otherwise number value in
   * between.
   * @param atom Atom @name identifier
   * @param value Default number value
   * @param bottom Lower limit of correct values
   * @param top Upper limit of correct values
   * @return Number @value
   */
  public long whole(int atom, long value, long bottom, long top) {
    long rc = Value.whole(string(atom), value);
    if (bottom < top) {
      if (rc < bottom || rc > top) {
        return value;
      }
    } else {
      if (rc < top || rc > bottom) {
        return value;
      }
    }
    return rc;
  }


  /**
   * Getting an decimal-format Atom @value by the specified name, if exists.
   * If the value cannot be converted correctly to a decimal number
   * or does not exist, <code>0</code> will be returned, otherwise number value.
   * @param atom Atom @name
   * @return Decimal @value
   */
  public double decimal(String atom) {
    return decimal(atom, 0.0);
  }


  /**
   * Getting an decimal format Atom @value by the specified name, if exists.
   * If the value cannot be converted correctly to a decimal number or does not exist,
   * default decimal value will be returned, otherwise number value.
   * @param atom Atom @name
   * @param value Default decimal @value
   * @return Decimal @value
   */
  public double decimal(String atom, double value) {
    Integer index = token.get(atom);
    if (index == null) {
      return value;
    }
    return decimal(index.intValue(), value);
  }


  /**
   * Getting an decimal format Atom @value by the specified name, if exists.
   * Correct values must be between <code>bottom</code> and <code>top</code> parameters.
   * If the value cannot be converted correctly to a decimal number or does
   * not exist, default decimal value will be returned, otherwise decimal value in
   * between.
   * @param atom Atom @name
   * @param value Default decimal @value
   * @param bottom Lower limit of correct values
   * @param top Upper limit of correct values
   * @return Number @value
   */
  public double decimal(String atom, double value, double bottom, double top) {
    Integer index = token.get(atom);
    if (index == null) {
      return value;
    }
    return decimal(index.intValue(), value, bottom, top);
  }


  /**
   * Getting a decimal number format Atom @value by the specified name identifier, if exists.
   * If the value cannot be converted correctly to a number value or does not exist,
   * <code>0</code> value will be returned, otherwise number value.
   * @param atom Atom @name identifier
   * @return Decimal number @value
   */
  public double decimal(int atom) {
    return Value.decimal(string(atom), 0.0);
  }


  /**
   * Getting a decimal format Atom @value by the specified name identifier, if exists.
   * If the value cannot be converted correctly to a number value or does not exist,
   * default value will be returned, otherwise number value.
   * @param atom Atom @name identifier
   * @param value Default number value
   * @return Decimal number @value
   */
  public double decimal(int atom, double value) {
    return Value.decimal(string(atom), value);
  }


  /**
   * Getting an decimal format Atom @value by the specified name identifier, if exists.
   * Correct values must be between <code>bottom</code> and <code>top</code> parameters.
   * If the value cannot be converted correctly to a decimal number or does
   * not exist, default number value will be returned, otherwise number value in
   * between.
   * @param atom Atom @name identifier
   * @param value Default number value
   * @param bottom Lower limit of correct values
   * @param top Upper limit of correct values
   * @return Number @value
   */
  public double decimal(int atom, double value, double bottom, double top) {
    double rc = Value.decimal(string(atom), value);
    if (bottom < top) {
      if (rc < bottom || rc > top) {
        return value;
      }
    } else {
      if (rc < top || rc > bottom) {
        return value;
      }
    }
    return rc;
  }


  /**
   * Getting a boolean-format Atom @value by the specified name, if exists.
   * If the value cannot be converted correctly to a boolean conclusion
   * or does not exist, <code>false</code> will be returned, otherwise boolean value.
   * @param atom Atom @name attribute
   * @return Boolean @value
   */
  public boolean bool(String atom) {
    return bool(atom, false);
  }


  /**
   * Getting an boolean format Atom @value by the specified name, if exists.
   * If the value cannot be converted correctly to a boolean conclusion or does not exist,
   * default value will be returned, otherwise boolean value.
   * @param atom Atom @name
   * @param value Default boolean @value
   * @return Boolean @value
   */
  public boolean bool(String atom, boolean value) {
    Integer index = token.get(atom);
    if (index == null) {
      return value;
    }
    return bool(index.intValue(), value);
  }


  /**
   * Getting a boolean number format Atom @value by the specified name identifier, if exists.
   * If the value cannot be converted correctly to a boolean conclusion or does not exist,
   * <code>false</code> value will be returned, otherwise boolean value.
   * @param atom Atom @name identifier
   * @return Boolean @value
   */
  public boolean bool(int atom) {
    return bool(atom, false);
  }


  /**
   * Getting a boolean format Atom @value by the specified name identifier, if exists.
   * If the value cannot be converted correctly to a boolean conclusion or does not exist,
   * default value will be returned, otherwise boolean value.
   * @param atom Atom @name identifier
   * @param value Default boolean @value
   * @return Boolean @value
   */
  public boolean bool(int atom, boolean value) {
    return Value.bool(string(atom), value);
  }


  /**
   * Adding a string attribute to the current item.
   * If the specified attribute name exists, then its value will be replaced,
   * else the new element will be added.
   * @param atom Value @name
   * @param value String @value
   */
  public void set(String atom, String value) {
    int name = token(atom);
    set(name, value);
  }


  /**
   * Adding a string attribute to the current item.
   * If the specified attribute name exists, then its value will be replaced,
   * else the new attribute will be added.
   * @param atom Atom @name identifier
   * @param value String @value
   */
  public void set(int atom, String value) {
    Value entry = this.values;
    while (entry != null) {
      if (entry.code == atom) {
        entry.value = value;
        return;
      }
      entry = entry.sibling;
    }
    new Value(this, atom, value);
  }


  /**
   * Adding an integer-format attribute to the current item.
   * If the specified attribute name exists, then its value will be replaced,
   * else the new element will be added.
   * @param atom Value @name
   * @param value Integer @value
   */
  public void set(String atom, int value) {
    set(atom, Integer.toString(value));
  }


  /**
   * Adding an integer-format attribute to the current item.
   * If the specified attribute name exists, then its value will be replaced,
   * else the new element will be added.
   * @param atom Atom @name identifier
   * @param value Integer @value
   */
  public void set(int atom, int value) {
    set(atom, Integer.toString(value));
  }


  /**
   * Adding decimal number format attribute to the current item.
   * If the specified attribute name exists, then its value will be replaced,
   * else the new attribute will be added.
   * @param atom Atom @name
   * @param value Decimal @value
   */
  public void set(String atom, double value) {
    set(atom, Double.toString(value));
  }


  /**
   * Adding a decimal number format attribute to the current item.
   * If the specified attribute name exists, then its value will be replaced,
   * else the new element will be added.
   * @param atom Atom @name identifier
   * @param value Decimal @value
   */
  public void set(int atom, double value) {
    set(atom, Double.toString(value));
  }


  /**
   * Adding a boolean format attribute to the current item.
   * If the specified attribute name exists, then its value will be replaced,
   * else the new attribute will be added.
   * @param atom Atom @name
   * @param value Boolean @value
   */
  public void set(String atom, boolean value) {
    set(atom, value ? "true" : "false");
  }


  /**
   * Adding a boolean format attribute to the current item.
   * If the specified attribute name exists, then its value will be replaced,
   * else the new attribute will be added.
   * @param atom Atom @name identifier
   * @param value Boolean @value
   */
  public void set(int atom, boolean value) {
    set(atom, value ? "true" : "false");
  }


  /**
   * Iterating over all nested elements of the current item.
   * @return Atom Iterable
   */
  public Iterable<Atom> items() {
    return new AtomIterator(0);
  }


  /**
   * Iterating over nested elements of the current object with the specified name.
   * If the name is unknown, the iteration is empty.
   * @param atom Atom search @item name
   * @return Atom Iterable
   */
  public Iterable<Atom> items(String atom) {
    return new AtomIterator(atom);
  }


  /**
   * Iterating over nested elements of the current object
   * with the specified name identifier.
   * With the <code>0</code> identifier
   * every nested element will be returned.
   * To obtain element name,
   * you have to call to <code>node()</code>
   * method of the nested item.
   * @param atom Atom search @item name identifier
   * @return Atom Iterable
   */
  public Iterable<Atom> items(int atom) {
    return new AtomIterator(atom);
  }


  /**
   * Searching current item for a nested item by indicated name, if exists.
   * If there are more items with the same name linked
   * the first from them will be returned.
   * @param atom Atom @item name
   * @return Child @atom
   */
  public Atom item(String atom) {
    Integer index = token.get(atom);
    if (index == null) return null;
    return item(index.intValue());
  }


  /**
   * Searching current item for a nested item by indicated identifier, if exists.
   * If there are more items with the same identifier linked
   * the first from them will be returned.
   * @param atom Atom @item name identifier
   * @return Child @atom
   */
  public Atom item(int atom) {
    Atom child = this.child;
    while (child != null) {
      if (child.node == atom) {
        return child;
      }
      child = child.sibling;
    }
    return null;
  }


  /**
   * Iterating over assigned string attributes of the current item.
   * @return Atom Value Iterable
   */
  public Iterable<Value> values() {
    return new ValueIterator();
  }


  /**
   * This method exports all simple <code>key-value</code> pairs elements
   * (not nested items) to a flat TreeMap string structure.
   * @return TreeMap of atom values with keys in a flat level of an item
   */
  public Map<String, String> map() {
    Map<String, String> list = new TreeMap<String, String>();
    Value entry = this.values;
    while (entry != null) {
      list.put(code.get(entry.code), entry.value);
      entry = entry.sibling;
    }
    return list;
  }


  /**
   * This method imports all key string values elements to the
   * object entries from Map structure.
   * Any previously stored values will be cleared and substituted.
   **/
  public void map(Map<String, String> list) {
    values = null;
    for (String key : list.keySet()) {
      new Value(this, key, list.get(key));
    }
  }


  /**
   * Assigning a new set of element's values to the current item.
   * Every indicated value will be copied from the sample item
   * and added to the current object linked elements list.
   * If the destination item has attributes, it will be reassigned.
   * If the source item has no attributes or it is empty,
   * then all elements of the destination item will be disconnected.
   * @param atom Item to import from
   */
  public void values(Atom atom) {
    values = null;
    Value entry = atom.values;
    while (entry != null) {
      new Value(this, entry.code, entry.value);
      entry = entry.sibling;
    }
  }


  /**
   * Cleaning all assigned attributes of the current item, if they exist.
   * Otherwise nothing happens.
   */
  public void clear() {
    values = null;
  }

  /**
   * Cleaning the attribute by its name of the current item, if exists.
   * Otherwise nothing happens.
   * @param atom Value @name
   */
  public void clear(String atom) {
    Integer index;
    index = token.get(atom);
    if (index != null) {
      clear(index.intValue());
    }
  }


  /**
   * Cleaning the attribute by its name identifier of the current item, if exists.
   * Otherwise nothing happens.
   * @param atom Atom @name identifier
   */
  public void clear(int atom) {
    Value entry = this.values;
    if (entry != null) {
      if (entry.code != atom) {
        entry = this.values;
        while (entry.sibling != null) {
          if (entry.sibling.code == atom) {
            entry.sibling = entry.sibling.sibling;
            break;
          }
          entry = entry.sibling;
        }
      } else {
        this.values = this.values.sibling;
      }
    }
  }


  /**
   * Returning full text of the current Atom writable to a file.
   * For root atom this text will be the same as <code>.atom</code> file content.
   * @return Text of all @atom objects
   */
  public String script() {
    StringBuffer out = new StringBuffer();
    script(out, "\t\t\t\t\t\t\t\t\t\t".toCharArray(), 0);
    return out.toString();
  }


  /**
   * Appending values and nested items of the current item to the buffer in the atom file format.
   * @param out Output buffer
   * @param tabs Indentation characters
   * @param level Number of indentation characters to insert before every output line
   */
  private void script(StringBuffer out, char[] tabs, int level) {
    Value entry = this.values;
    while (entry != null) {
      out.append(tabs, 0, level);
      out.append(code.get(entry.code));
      out.append(" = \"");
      out.append(entry.value.replace("\"", "\"\""));
      out.append("\"\n");
      entry = entry.sibling;
    }
    int indentation = tabs.length > level ? level + 1 : level;
    Atom atom = this.child;
    while (atom != null) {
      if (atom.node > 0) {
        out.append(tabs, 0, level);
        out.append(code.get(atom.node));
        out.append(" {\n");
        atom.script(out, tabs, indentation);
        out.append(tabs, 0, level);
        out.append("}\n");
      }
      atom = atom.sibling;
    }
  }


  /**
   * Internal iterator of nested item elements.
   */
  private class AtomIterator implements Iterable<Atom> {
    private Atom next;
    private int id;


    public AtomIterator(String name) {
      Integer index = token.get(name);
      if (index == null) {
        next = null;
      } else {
        begin(index);
      }
    }


    public AtomIterator(int id) {
      begin(id);
    }


    private void begin(int id) {
      this.id = id;
      next = child;
      if (next != null && id > 0 && next.node != id) {
        step();
      }
    }


    private void step() {
      if (next != null)
        next = next.sibling;
      if (id > 0) {
        while (next != null && next.node != id) {
          next = next.sibling;
        }
      }
    }


    @Override
    public Iterator<Atom> iterator() {
      return new Iterator<Atom>() {
        @Override
        public boolean hasNext() {
          if (next != null)
            return true;
          else
            return false;
        }


        @Override
        public Atom next() throws NoSuchElementException {
          if (next == null)
            throw new NoSuchElementException();
          Atom atom = next;
          step();
          return atom;
        }


        @Override
        public void remove() throws UnsupportedOperationException {
          throw new UnsupportedOperationException();
        }
      };
    }
  }


  /**
   * A value item is a descriptive key-value pair.
   * Every item has its unique code and value text.
   */
  public static class Value {
    private int code; // Name id
    private String value; // Stored value
    private Value sibling; // Linked value


    private Value(Atom atom, String name, String text) {
      code = token(name);
      value = text;
      sibling = atom.values;
      atom.values = this;
    }


    private Value(Atom atom, int id, String text) {
      code = id;
      value = text;
      sibling = atom.values;
      atom.values = this;
    }


    /**
     * Getting item key code.
     * @return Value code identifier
     */
    public int code() {
      return code;
    }


    /**
     * Getting item key as in the file parsed.
     * @return Parsed text string
     */
    public String key() {
      return Atom.code.get(code);
    }


    /**
     * Getting value as in the file parsed.
     * @return Parsed text string
     */
    public String string() {
      return value;
    }


    /**
     * Getting value converted to integer.
     * If case of incorrect or empty value, zero will be returned.
     * @return Parsed integer
     */
    public int integer() {
      return integer(0);
    }


    /**
     * Getting value converted to integer.
     * If case of incorrect or empty value, default number will be returned.
     * @param number Default integer value
     * @return Parsed or default integer
     */
    public int integer(int number) {
      return integer(value, number);
    }


    /**
     * Getting value converted to a long integer.
     * If case of incorrect or empty value, zero will be returned.
     * @return Parsed integer
     */
    public long whole() {
      return whole(0);
    }


    /**
     * Getting value converted to a long integer.
     * If case of incorrect or empty value, default number will be returned.
     * @param number Default integer value
     * @return Parsed or default integer
     */
    public long whole(int number) {
      return whole(value, number);
    }


    /**
     * Getting value converted to double number.
     * If case of incorrect or empty value, zero will be returned.
     * @return Parsed number
     */
    public double decimal() {
      return decimal(0);
    }


    /**
     * Getting value converted to decimal number.
     * If case of incorrect value, default number will be returned.
     * @param number Default double value
     * @return Parsed or default number
     */
    public double decimal(double number) {
      return decimal(value, number);
    }


    /**
     * Getting value converted to boolean.
     * If case of incorrect or empty value, <code>false</code> will be returned.
     * @return Parsed boolean
     */
    public boolean bool() {
      return bool(false);
    }


    /**
     * Getting value converted to boolean.
     * If case of incorrect or empty value, default value will be returned.
     * @param conditional Default boolean value
     * @return Parsed or default boolean
     */
    public boolean bool(boolean conditional) {
      return bool(value, conditional);
    }


    /**
     * Assigning another text to the value.
     * If the value was empty, it will be succesfully stored.
     * @param text New value string
     */
    public void set(String text) {
      value = text;
    }


    /**
     * Assigning another integer number to the value.
     * If the value was empty or anything else,
     * it will be succesfully stored.
     * @param number New value integer
     */
    public void set(int number) {
      value = Integer.toString(number);
    }


    /**
     * Assigning another decimal number to the value.
     * If the value was empty or anything else,
     * it will be succesfully stored.
     * @param number New value decimal
     */
    public void set(double number) {
      value = Double.toString(number);
    }


    /**
     * Assigning another boolean value to the value.
     * If the value was empty or anything else,
     * it will be succesfully stored.
     * @param value Boolean value
     */
    public void set(boolean value) {
      this.value = value ? "true" : "false";
    }


    private static int integer(String value, int number) {
      return (int)whole(value, number);
    }


    private static long whole(String value, long number) {
      try {
        int index = 0;
        if (value.length() == 0)
          return number;
        while (index < value.length() && value.charAt(index) == ' ')
          index++;
        if (value.length() > index + 2 && value.charAt(index) == '0' &&
            (value.charAt(index + 1) == 'x' || value.charAt(index + 1) == 'X'))
          return (int)Long.parseLong(value.substring(index + 2), 16);
        return Integer.parseInt(value);
      } catch (Exception e) {
        return number;
      }
    }


    private static double decimal(String value, double number) {
      try {
        return Double.parseDouble(value);
      } catch (Exception e) {
        return number;
      }
    }


    private static boolean bool(String value, boolean conditional) {
      value = value.trim().toLowerCase();
      if (value.equals("true"))
        return true;
      else if (value.equals("false"))
        return false;
      return conditional;
    }
  }


  /**
   * Internal iterator of values.
   */
  private class ValueIterator implements Iterable<Value> {
    private Value next;


    public ValueIterator() {
      next = values;
    }


    @Override
    public Iterator<Value> iterator() {
      return new Iterator<Value>() {
        @Override
        public boolean hasNext() {
          if (next != null)
            return true;
          else
            return false;
        }


        @Override
        public Value next() throws NoSuchElementException {
          if (next == null)
            throw new NoSuchElementException();
          Value value = next;
          next = next.sibling;
          return value;
        }


        @Override
        public void remove() throws UnsupportedOperationException {
          throw new UnsupportedOperationException();
        }
      };
    }
  }
}
