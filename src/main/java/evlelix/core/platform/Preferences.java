/*
 * Persists the inherited key/value map as an XML properties file in the application directory. The
 * constructor loads the file into the map, swallowing any failure such as a missing or unreadable
 * file, so the map then simply starts empty. save writes the whole map back, replacing the file.
 * modify does nothing, so changes reach disk only when save is called.
 */
package evlelix.core.platform;

import evlelix.core.platform.base.PreferencesBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Preferences extends PreferencesBase {
    private File file;
    
    public Preferences() {
        this("main.properties");
    }
    
    public Preferences(String filename) {
        file = new File(Utility.directory(Utility.Directory.APPLICATION), filename);
        
        Properties p = new Properties();
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            p.loadFromXML(is);
        }
        catch(Exception e) {}
        try {if (is!=null) is.close();} catch(Exception e) {}
        // Only String keys are copied; anything else the properties hold is skipped.
        for (Object o: p.keySet()) if (o instanceof String) {
            String s = (String)o;
            map.put(s, p.getProperty(s));
        }
    }
    
    @Override
    public void modify(String key) {
    }
    
    @Override
    public void save() {
        // An empty map is never written, so removing every entry leaves the old file unchanged on
        // disk.
        if (!map.isEmpty()) {
            Properties p = new Properties();
            for (String s: map.keySet()) p.setProperty(s, map.get(s));
            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                p.storeToXML(os, "", "UTF-8");
            }
            catch(Exception e) {}       
            try {if (os!=null) os.close();} catch(Exception e) {}
        }
    }
}
