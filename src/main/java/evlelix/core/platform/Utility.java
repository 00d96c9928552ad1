/*
 * Static platform services: screen metrics and unit conversion, fixed platform flags, system
 * properties, application directories, class-path resources, launching external programs, and file
 * dialogs. initialize stores the main object and reads the screen resolution into dpi and sdpi. It
 * must run before directory(APPLICATION) or CACHE, since those take the folder name from main's
 * package. scale may then lower sdpi on small screens; inch converts lengths to pixels through
 * sdpi, while the screen size methods use the unscaled dpi. browse and open try the AWT Desktop
 * API first and fall back to xdg-open through command.
 */
package evlelix.core.platform;

import evlelix.core.widget.Sprite;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.util.List;

public class Utility {
    /**
     * Only its runtime package name is read, by directory.
     */
    public static Object main;
    /**
     * Put in front of every resource name and returned as the RESOURCE property; empty means
     * resources are looked up at the class-path root.
     */
    public static String prefix = "";
    
    /**
     * dpi is the measured resolution; sdpi is the resolution used for sizing through inch, and it
     * equals dpi until scale lowers it.
     */
    private static double dpi = 96.0;
    private static double sdpi = 96.0;
    
    public static void initialize(Object main) {
        Utility.main = main;
        
        // Both start from the toolkit value; if the toolkit throws, as in a headless environment,
        // both fall back to 96.
        try {sdpi = dpi = Toolkit.getDefaultToolkit().getScreenResolution();} 
        catch(Exception e) {
            dpi = 96.0;
            sdpi = 96.0;
        }
        
        // a debugger agent among the JVM arguments means development mode
        List<String> args = ManagementFactory.getRuntimeMXBean().getInputArguments();
        // Either the older -Xdebug flag or the jdwp agent counts, and the first match ends the
        // scan.
        for (String arg: args) if ((arg.startsWith("-Xdebug"))||(arg.startsWith("-agentlib:jdwp="))) {
            development = true;
            break;
        }
    }
    static boolean development = false;
    
    public static double dpi() {
        return dpi;
    }
    
    public static double dpmm() {
        // There are 25.4 mm per inch, so 96 dpi gives about 3.78 dots per mm.
        return dpi / 25.4;
    }
    
    public static void scale(double min, double max, double strength) {
        // The arguments are normalized first: a reversed range is swapped, then min is at least 2,
        // max at least 3 and max at least min+1 (3 and 3.5 become 3 and 4), and strength is
        // clamped to 0.4 through 1.
        if (min > max) {
            double x = min;
            min = max;
            max = x;
        }
        if (min<2) min = 2;
        if (max<3) max = 3;
        if (max-min<1) max = min+1;
        if (strength>1) strength = 1;
        if (strength<0.4) strength = 0.4;
        try {
            double diag = screenDiagonal();
            // The screen diagonal in inches picks the factor: at or below min it is strength, at
            // or above max it is full dpi, and in between it is linear; min 5, max 15, strength
            // 0.5 and diagonal 10 give 0.5+0.5*5/10 = 0.75, so 96 dpi becomes 72. On failure sdpi
            // keeps its previous value.
            if (diag<=min) sdpi = dpi*strength;
            else if (diag>=max) sdpi = dpi;
            else sdpi = dpi*(strength + (1-strength)*(diag - min)/(max - min));
        }
        catch(Exception e) {}
    }
    
    public static double screenWidth() {
        // Pixels divided by the unscaled dpi give inches.
        return Toolkit.getDefaultToolkit().getScreenSize().width / dpi;
    }
    
    public static double screenHeight() {
        return Toolkit.getDefaultToolkit().getScreenSize().height / dpi;
    }
    
    public static double screenDiagonal() {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        return Math.sqrt(size.width*size.width + size.height*size.height) / dpi;
    }
    
    public static int carretBlink() {
        return 500;
    }
    
    public static int inch(double inch) {
        // Rounds to the nearest pixel at the scaled resolution, so 0.5 inch at sdpi 72 is 36.
        return (int)Math.round(inch * sdpi);
    }
    
    public static int inch(double inch, int min) {
        int v = (int)Math.round(inch * sdpi);
        // The result is never below min, so very small lengths keep a usable size.
        return v > min? v: min;
    }
    
    public enum Flag {SUBPIXEL, KEYBOARD, MOUSE}
    public static boolean flag(Flag value) {
        switch (value) {
            case SUBPIXEL: return false;
            case KEYBOARD: return true; 
            case MOUSE: return true; 
            default: return false; 
        }
    }
    
    public static boolean development() {
        return development;
    }
    
    public static String os() {
        return System.getProperty("os.name");
    }
    
    public enum Property {RESOURCE, USER_NAME, USER_DIRECTORY, USER_HOME}
    public static String property(Property property) {
        switch(property) {
            case RESOURCE: return prefix;
            case USER_NAME: return System.getProperty("user.name");
            case USER_DIRECTORY: return System.getProperty("user.dir");
            case USER_HOME: return System.getProperty("user.home");
            default: return "";
        }
    }

    public enum Directory{USER, HOME, APPLICATION, CACHE}
    public static File directory(Directory subDirectory) {
        String programData;
        switch (subDirectory) {
            case USER: return new File(System.getProperty("user.dir"));
            case APPLICATION : {
                // On Windows the APPDATA folder is the base; elsewhere, or when APPDATA is unset,
                // a dot-prefixed folder named after the package is used in the home directory.
                if (System.getProperty("os.name").toLowerCase().indexOf("win")>=0) programData = System.getenv("APPDATA");
                else programData = null;
                String path;
                if (programData==null) 
                    path = System.getProperty("user.home") + File.separator + "." + main.getClass().getPackage().getName();
                else path = programData + File.separator + main.getClass().getPackage().getName();
                File result = new File(path);
                // The mkdirs result is ignored: a missing folder is created on each call, and the
                // File is returned either way.
                result.mkdirs();
                return result;
            }
            case CACHE: {
                // The recursive call creates the application directory before its cache subfolder.
                File result = new File(directory(Directory.APPLICATION), "cache");
                result.mkdirs();
                return result;
            }
            default: return new File(System.getProperty("user.home"));
        }
    } 
    
    public static InputStream resource(String name) {
        // The context class loader resolves prefix plus name; any exception, such as a missing
        // loader, yields null.
        try {return Thread.currentThread().getContextClassLoader().getResourceAsStream(prefix+name);} 
        catch(Exception e) {return null;}
    }
    
    public static void command(String[] command) {command(command, null);}
    
    public static void command(String[] command, File dir) {
        // The null environment makes the child inherit this process's environment, and a null dir
        // means the current working directory; IOException is swallowed, so failures are silent.
        try {Runtime.getRuntime().exec(command, null, dir);} 
        catch(IOException e) {}
    }
    
    public static void browse(String link) {
        if ((link!=null)&&(link.length()>0)) {
            if (Desktop.isDesktopSupported()&&Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                try {
                    Desktop.getDesktop().browse(new URI(link)); 
                    return;
                }
                catch(Exception e) {}
            // Reached when Desktop browsing is unsupported or threw; any failure of xdg-open is
            // swallowed by command.
            command(new String[]{"xdg-open", link});
       }
    }
    
    public static void open(String filename) {
        if ((filename!=null)&&(filename.length()>0)) {
            if (Desktop.isDesktopSupported()&&Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
                try {
                    Desktop.getDesktop().open(new File(filename)); 
                    return;
                }
                catch(Exception e) {}
            // Same fallback as browse, used to open the file with its associated program.
            command(new String[]{"xdg-open", filename}); 
        }
    }
    
    public static String open(Sprite.Context context, String title) {
        return dialog(context, title, FileDialog.LOAD, null, null);
    }
    
    public static String open(Sprite.Context context, String title, String directory) {
        return dialog(context, title, FileDialog.LOAD, directory, null);
    }
    
    public static String save(Sprite.Context context, String title) {
        return dialog(context, title, FileDialog.SAVE, null, null);
    }
    
    public static String save(Sprite.Context context, String title, String name) {
        return dialog(context, title, FileDialog.SAVE, null, name);
    }
    
    /**
     * Shared by the open and save overloads; directory and name are preset only when they are
     * non-null.
     */
    private static String dialog(Sprite.Context context, String title, int mode, String directory, String name) {
        FileDialog fd = new FileDialog(context.form());
        if (directory!=null) fd.setDirectory(directory);
        if (name!=null) fd.setFile(name);
        fd.setTitle(title);
        fd.setMode(mode);
        fd.setTitle(title);
        // FileDialog is modal, so setVisible blocks until the user closes it and the selection is
        // read afterwards.
        fd.setVisible(true);
        String filename = fd.getFile();
        // A null file means the dialog was cancelled; otherwise directory and name are joined with
        // a forward slash on every platform.
        return filename==null?null:fd.getDirectory()+"/"+filename;
    }
}
