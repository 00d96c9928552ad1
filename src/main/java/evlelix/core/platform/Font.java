/*
 * Pairs an AWT font with its size and keeps two lazily created shared fonts, a plain global one
 * and a bold one, which the constructors and accessors fall back on. Named fonts are loaded as
 * TrueType from the classpath, under the resource prefix taken from the Utility property. Any load
 * failure falls back to Arial at the requested size. Most constructors first create the global
 * font if it is missing, so they work without prior setup.
 */
package evlelix.core.platform;

public class Font {
    /**
     * Default size, passed through Utility.inch wherever a size is not given.
     */
    private final static double DEFAULTSIZE = 0.13;
    protected static Font global;
    protected static Font bold;
    
    protected java.awt.Font font;
    protected int size;
    
    public static void global(String name) {
        global(name, Utility.inch(DEFAULTSIZE));
    }
    public static void global(String name, int size) {
        java.awt.Font f;
        if (name==null) global = new Font(new java.awt.Font("Arial", java.awt.Font.PLAIN, size), size);
        else {
            try {
                f = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, 
                        Thread.currentThread().getContextClassLoader().getResourceAsStream(Utility.property(Utility.Property.RESOURCE) + name));
                // Derives the requested size, since createFont yields a font of size one.
                f = f.deriveFont(java.awt.Font.PLAIN, size);
            }
            catch(Exception e) {f = null;} 
            if (f!=null) global = new Font(f, size); 
            else global = new Font(new java.awt.Font("Arial", java.awt.Font.PLAIN, size), size);
        }
    }
    public static void bold(String name, int size) {
        java.awt.Font f;
        if (name==null) bold = new Font(new java.awt.Font("Arial", java.awt.Font.BOLD, size), size);
        else {
            try {
                f = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, 
                        Thread.currentThread().getContextClassLoader().getResourceAsStream(Utility.property(Utility.Property.RESOURCE) + name));
                // Forces PLAIN on the loaded file, so boldness must come from the file itself;
                // only the Arial fallback uses the BOLD style.
                f = f.deriveFont(java.awt.Font.PLAIN, size);
            }
            catch(Exception e) {f = null;} 
            if (f!=null) bold = new Font(f, size); 
            else bold = new Font(new java.awt.Font("Arial", java.awt.Font.BOLD, size), size);
        }
    }
    
    public static Font global() {
        if (global==null) global(null, Utility.inch(DEFAULTSIZE));
        return global;
    }
    public static Font bold() {
        if (bold==null) bold(null, Utility.inch(DEFAULTSIZE));
        return bold;
    }
    
    public Font(String name, int size) {
        // When no global font exists yet, the first named font also becomes the global font, at
        // the same name and size.
        if (global==null) global(name, size);
        this.size = size;
        if (name!=null) {
            try {
                font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, 
                    Thread.currentThread().getContextClassLoader().getResourceAsStream(Utility.property(Utility.Property.RESOURCE) + name));
                font = font.deriveFont(java.awt.Font.PLAIN, size);
            }
            catch(Exception e) {font = global.font(size);} 
        }
        else font = global.font(size);
    }
    public Font() {
        if (global==null) global(null, Utility.inch(DEFAULTSIZE));
        size = global.size;
        // Shares the global AWT font object rather than deriving a copy.
        font = global.font;
    }
    public Font(Font base, int size) {
        if (global==null) global(null, Utility.inch(DEFAULTSIZE));
        font = base.font(size);
        this.size = size;
    }
    public Font(int size) {
        if (global==null) global(null, Utility.inch(DEFAULTSIZE));
        font = global.font(size);
        this.size = size;
    }
    private Font(java.awt.Font f, int size) {
        font = f;
        this.size = size;
    }
    
    public int size() {
        return size;
    }
    
    public void size(int size) {
        // Derives again only on a real change, keeping the current style.
        if (this.size!=size) {
            this.size = size;
            font = font.deriveFont(font.getStyle(), size);
        }    
    }
    
    public java.awt.Font font(int size) {
        // Returns the cached font when the size matches; otherwise it derives a new font and
        // leaves this object unchanged.
        return this.size==size?font:font.deriveFont(font.getStyle(), size);
    }
    
    public java.awt.Font font() {
        return font;
    }
}
