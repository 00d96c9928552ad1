package evlelix.core.widget;

import java.util.Locale;

/**
 * <font face=arial size=2>
 * <h1>package evlelix.core.widget;</h1><br><br>
 * Keeps a chain of widgets for global
 * function changes like locale support.
 *</font>
 */
public abstract class Global {

    // listeners for this chain
    static Global chain;

    // active locale
    private static Locale locale;

    // extend chain
    Global next;

    // constructor
    public Global() {
        // chain
        next = chain;
        chain = this;
        // apply active locale
        update();
    }

    // called to notify of a locale change
    public abstract void update();

    // get active locale
    public static Locale locale() {
        // locale
        return locale == null? Locale.getDefault(): locale;
    }

    // notify objects in chain of locale change
    public static void locale(Locale locale) {
        // locale
        Global.locale = locale;
        // inform objects in chain
        for (Global g = chain; g != null; g = g.next) {
            g.update();
        }
    }
}
