/*
 * Reports that no positioning is available: both supported checks return false and both status
 * queries return UNSUPPORTED, while location still returns a constant point and release does
 * nothing.
 */
package evlelix.core.platform;

import evlelix.core.platform.base.GPSBase;

public class GPS extends GPSBase {
    public static boolean supported() {
        return false;
    }
    
    public static boolean supported(GPSBase.Provider provider) {
        return false;
    }
    
    public static GPSBase.Status status(GPSBase.Provider provider) {
        return GPSBase.Status.UNSUPPORTED;
    }
    
    public static GPSBase.Status status() {
        return GPSBase.Status.UNSUPPORTED;
    }
    
    public static Location location() {
        // The same point comes back on every call, even though status reports UNSUPPORTED, so
        // callers always get a usable coordinate.
        return new Location(47.5, 19.0);
    }
  
    public static void release() {}

}
