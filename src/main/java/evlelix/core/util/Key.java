/*
 * Generic contract pairing an accessor that returns a T with a boolean test taking a T.
 */
package evlelix.core.util;

public interface Key<T> { T key(); boolean same(T value); }
