/*
 * Collects string key/value properties of a user account, keeping every pair in a map and copying
 * the name, logo, id and licence keys into typed fields. The licence value is parsed as an integer
 * bitmask that free and accessible test against the basic-access bit and a domain mask.
 */
package evlelix.coach.utils;

import evlelix.core.platform.Base64;
import evlelix.core.platform.Bitmap;

import java.util.HashMap;

public class Account {
    
    // Names of known properties
    public static final int ACCESS_BASIC = 0x00000001;
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String LOGO = "logo";
    public static final String TYPE = "licence";
    
    // Values
    HashMap<String, String> map = new HashMap<String, String>();
    /**
     * These defaults stand until the matching property arrives: an empty name, id -1, access 0 and
     * no logo.
     */
    String name = "";
    int id = -1;
    int access = 0;
    Bitmap logo = null;
    
    public void property(String key, String value) {
        if (key.equals(NAME)) {
            name = value;
        }
        if (key.equals(LOGO)) {
            // The logo is Base64-decoded into a bitmap and set back to null if the bitmap reports
            // itself invalid.
            logo = new Bitmap(Base64.decode(value));
            if (!logo.valid()) {
                logo = null;
            }
        }
        if (key.equals(ID)) {
            id = parse(value, -1);
        }
        if (key.equals(TYPE)) {
            access = parse(value, 0);
        }
            
        // Every key is stored, known ones included, so integer and string can read them as raw
        // text; a later value for the same key overwrites the earlier one.
        map.put(key,  value);
    }
    
    /**
     * Null or non-numeric text yields the alternative: "12" gives 12, while "12a" gives the
     * alternative.
     */
    private int parse(String value, int alternative) {
        if (value == null) {
            return alternative;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return alternative;
        }
    }
    
    public int integer(String key, int alternative) {
        return parse(map.get(key), alternative);
    }
    
    public String string(String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    // True when the basic access bit is not set
    public boolean free() {
        return (access & ACCESS_BASIC) == 0;
    }
    
    /**
     * Example: with access 0, only an ownerId equal to id passes. With access 5 (bits 1 and 4),
     * domain 0 passes and domain 4 passes, but domain 2 fails because 2 & 5 is 0.
     */
    public boolean accessible(int ownerId, int domain) {
        if ((access & ACCESS_BASIC) == 0) {
            // Without basic access: only the owner has access
            if (ownerId == id) {
                return true;
            } else {
                return false;
            }
        } else {
            // Otherwise: determined by domain membership
            if (domain != 0 && (domain & access) == 0) {
                return false;
            } else {
                return true;
            }
        }
    }
    
    public int id() { return id; }
    public String name() { return name; }
    public Bitmap logo() { return logo; }
}
