/*
 * A thread whose name is set to its runtime class name, so each subclass shows up under its own
 * name.
 */
package evlelix.core.util;

public class XThread extends Thread {
    public XThread() { super(); setName(getClass().getName()); }
}
