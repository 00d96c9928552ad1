/*
 * Declares the operations a row selection offers: count rows, test one row, and clear, select all
 * or invert.
 */
package evlelix.core.widget;

public abstract class Selection
{
  public abstract int rows ();
  public abstract boolean selected (int row);
  public abstract int count ();
  public abstract void clear ();
  public abstract void all ();
  public abstract void complement ();
};
