/*
 * Flags pair a lowercased name with an integer code, and a Container indexes defined flags by
 * name, ignoring case, and by code, so either can be turned into the other. Lookups that find
 * nothing return a caller-given fallback value or Flag.
 */
package evlelix.core.util;

import java.util.Comparator;
import java.util.TreeMap;

// Класс для определения числовых признаков, которые определяются по их строковым именам и восстанавливаются по числовым кодам
public class Flag implements Comparable<Flag> {
    public static class Container {
        private int fault;
        private TreeMap<String,Flag> keym;
        private TreeMap<Integer,Flag> codem;

        public Container() { this(0); }
        /**
         * The comparator makes "Read" and "READ" the same key.
         */
        public Container(int fault) { this.fault = fault; keym = new TreeMap<String,Flag>(new Comparator<String>() { public int compare(String x, String y) { return x.compareToIgnoreCase(y); }}); codem = new TreeMap<Integer,Flag>(); }
        /**
         * A repeated key or code replaces the earlier entry only in that map.
         */
        public void define(Flag flg) { keym.put(flg.key,flg); codem.put(flg.code,flg); }
        /**
         * An unknown code yields an empty string, not null.
         */
        public String encode(int code) { Flag flg = codem.get(code); return flg==null ? "" : flg.key; }
        public int decode(String key) { return decode(key, fault); }
        /**
         * A null or empty key returns the fallback before it can reach the comparator.
         */
        public int decode(String key, int fault) { if (key==null || key.length()==0) return fault; Flag flg = keym.get(key); return flg==null ? fault : flg.code; }
        public Flag search(int code) { return codem.get(code); }
        public Flag search(int code, Flag fault) { Flag flg = codem.get(code); return flg==null ? fault : flg; }
        public Flag search(String key) { return keym.get(key); }
        public Flag search(String key, Flag fault) { if (key==null || key.length()==0) return fault; Flag flg = keym.get(key); return flg==null ? fault : flg; }
    }
    public static final Flag fault = new Flag();

    private String key;
    private int code;
    private Flag() {
        this.key = ""; this.code = 0;
    }
    /**
     * Shared descending counter: the first name-only flag gets -1, the next -2.
     */
    private static int next = -1;
    public Flag(String key) {
        this(key,next--);
    }
    public Flag(String key, int code) {
        this.key = key.toLowerCase(); this.code = code;
    }
    public String key() {
        return this.key;
    }
    public int code() {
        return this.code;
    }
    public boolean match(String key) {
        return this.key.equalsIgnoreCase(key);
    }
    /**
     * Ordering uses only the key and ignores the code.
     */
    public int compareTo(Flag other) { return key.compareToIgnoreCase(other.key); }
}
