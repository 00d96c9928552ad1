package evlelix.coach.utils;

import evlelix.core.widget.Environment;
import evlelix.core.widget.skin.Box;

import java.util.HashMap;

public class LanguageDefinition {

    protected static final double FLAG_SIZE = 0.32;
    protected String code;
    protected String name;
    protected String order = "";
    protected Box flag;
    protected HashMap<String, String> captionz;
    
    protected LanguageDefinition() {
        name = "";
        code = "";
        flag = Box.empty();
        captionz = new HashMap<>();
    }
    
    // Valid definitions always have a language code and name
    protected boolean valid() {
        return (code.length() != 0) && (name.length() != 0);
    }
    
    protected void load(String key, String value) {
        // Put all the captions in the map
        captionz.put(key, value);
        
        // Also set some extra properties
        if (key.equals("language_code")) {
            code = value;
        }
        if (key.equals("language_name_native")) {
            name = value;
            if (order.length() == 0) {
                order = value.toLowerCase();
            }
        }
        if (key.equals("language_order") && (value.length() > 0)) { 
            order = value.toLowerCase();
        }
        if (key.equals("language_flag")) {
            flag = Box.icon("flag/" +value +".png", 0, FLAG_SIZE);
        }
    }

    // Load missing properties from the provided definition, invariably English
    public void fault(LanguageDefinition _default) {
        if (_default != this) {
            for (String key : _default.captionz.keySet()) {
                String have = captionz.get(key);
                if ((have == null) || (have.trim().length() == 0)) {
                    captionz.put(key, _default.captionz.get(key));
                }
            }
        }
    }
    
    // Update the Environment class with the captions and other values for this language
    public void apply() {
        Environment.captions(captionz);
    }
}
