/*
 * Supplies a TimeZone through an overridable get(). basic() lazily creates one shared provider
 * whose get() returns the JVM default zone each time it is called.
 */
package evlelix.core.util;

import java.util.TimeZone;

public abstract class TimeZoneProvider {
    abstract public TimeZone get();
    
    protected static TimeZoneProvider basic;
    
    public static TimeZoneProvider basic()
    { if (basic == null) { basic = new TimeZoneProvider() { public TimeZone get() { return TimeZone.getDefault(); } }; } return basic; }
}
