package evlelix.core.util;

import java.util.TreeMap;

/**
 * This is abstract class for building structured objects by their content.
 * Names of elements and attributes are registered with <code>token()</code>,
 * then <code>parse()</code> reads the object file and passes every registered
 * nested element to <code>node()</code> and every registered attribute
 * to <code>attribute()</code>. Unregistered elements are skipped.
 */
public abstract class Builder {
  private TreeMap<String, Integer> token;


  public Builder() {
    token = new TreeMap<String, Integer>();
  }


  /**
   * All elements and attributes stored in the
   * object file must be registered.
   * A proper code must be assigned to
   * the name of each item.
   * @param atom Element or attribute name
   * @param code Item code
   */
  public void token(String atom, int code) {
    token.put(atom.toLowerCase(), code);
  }


  /**
   * This method parses the Atom object file and assigns all recognized elements to
   * the current Builder object. Every recognized element or its part will be notified
   * to the Builder class's callbacks. So these callbacks represents a set of
   * the specified parsers. Atom format parser is just a particular
   * but very convenient way of objects assigning to a methods set.
   * @param tryThis File Parser instance
   * @return <code>true</code> for success parsing, otherwise <code>false</code>
   */
  public boolean parse(Parser tryThis) {
    while (true) {
      String atom = tryThis.token();
      if (atom.length() == 0) {
        return true;
      }
      Integer index = token.get(atom);
      String value = tryThis.value();
      if (value == null) {
        if (tryThis.dig()) {
          if (index == null) {
            if (!skip(tryThis)) {
              break;
            }
          } else {
            if (!node(tryThis, index.intValue())) {
              if (!skip(tryThis)) {
                break;
              }
            }
          }
          if (!tryThis.back()) {
            break;
          }
        } else {
          break;
        }
      } else {
        if (index != null) {
          attribute(index.intValue(), value);
        }
      }
    }
    return false;
  }


  private boolean skip(Parser tryThis) {
    while (true) {
      String atom = tryThis.token();
      if (atom.length() == 0) {
        return true;
      }
      String value = tryThis.value();
      if (value == null) {
        if (tryThis.dig()) {
          if (!skip(tryThis)) {
            break;
          }
          if (!tryThis.back()) {
            break;
          }
        } else {
          break;
        }
      }
    }
    return false;
  }


  /**
   * Every time Parser meets
   * a name of any nested element,
   * it will argue if this
   * name is registered or not.
   * If it is registered,
   * Parser will call this routine
   * with the code parameter equal
   * to the registered code
   * of the recognized element.
   * Else, the whole unknown group
   * will be skipped. The group is
   * skipped as well if this routine
   * returns <code>false</code>.
   * @param atom File Parser instance
   * @param code Item code
   * @return <code>true</code> if the specified item is processed, otherwise <code>false</code>
   */
  public boolean node(Parser atom, int code) {
    return false;
  }


  /**
   * This method can be overriden to process
   * captured item attribute values in proper way.
   * @param code Atom @name code
   * @param value Atom @value string
   */
  public void attribute(int code, String value) {
  }


  public static int integer(String value) {
    return integer(value, 0);
  }


  public static int integer(String value, int number) {
    if (value == null || value.length() == 0)
      return number;
    try {
      return Integer.parseInt(value);
    } catch (Exception e) {
    }
    return number;
  }


  public static double decimal(String value) {
    return decimal(value, 0);
  }

  public static double decimal(String value, double number) {
    if (value == null || value.length() == 0)
      return number;
    try {
      return Double.parseDouble(value);
    } catch (Exception e) {
    }
    return number;
  }
}
