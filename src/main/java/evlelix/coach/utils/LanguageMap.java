/*
 * Reads the tab-separated languages.csv, where each row is one key and each column after the first
 * belongs to one language, building one LanguageDefinition per column. After reading, the en
 * definition fills gaps in every definition through fault, and the list is sorted by each
 * definition's order. choices lists the valid definitions for a Chooser, and apply activates one
 * by its code.
 */
package evlelix.coach.utils;

import evlelix.core.platform.Utility;
import evlelix.core.widget.Chooser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LanguageMap {
    
    protected ArrayList<LanguageDefinition> languages;
    
    public LanguageMap() {
        languages = new ArrayList<>();
        try {
            // A missing resource leaves the list empty; an IOException stops reading but keeps the
            // definitions loaded so far.
            InputStream stream = Utility.resource("languages.csv");
            if (stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF8"));
                String line;
                // Example row "name", tab, "English", tab, "Deutsch": the first cell sets code to
                // "name", "English" goes to definition 0 inside the loop, and the leftover
                // "Deutsch" goes to definition 1 after the loop. A row with no tab is skipped, and
                // a trailing tab gives the last column an empty value.
                while ((line = reader.readLine()) != null) {
                    // Read the individual cells, from the first one, tab separated
                    String code = "";
                    String value = "";
                    int index = 0; // Current index in the string
                    int position = -1; // index of the next tab character
                    while ((position = line.indexOf('\t')) >= 0) {
                        value = line.substring(0, position);
                        line = line.substring(position + 1);
                        if (index == 0) {
                            code = value.trim().toLowerCase();
                        } else {
                            load(index - 1, code, value);
                        }
                        index++;
                    }
                    
                    // Check for final entry
                    if (index > 0) {
                        load(index - 1, code, line);
                    }
                }
                reader.close();
            }
        } catch (IOException exception) {
        }
        
        // Just in case the csv is bad, load missing entries from English definition
        for (LanguageDefinition language : languages) {
            if (language.code.equals("en")) {
                for (LanguageDefinition other : languages) {
                    other.fault(language);
                }
                break;
            }
        }
        
        // Order based on the sort key of each language
        Collections.sort(languages, new Comparator<LanguageDefinition>() {
            @Override
            public int compare(LanguageDefinition a, LanguageDefinition b) {
                return a.order.compareTo(b.order);
            }   
        });
    }
    
    /**
     * The column index picks the definition, and a new definition is created when the column is
     * new. Columns are visited left to right, so index never jumps past the list size.
     */
    private void load(int index, String code, String value) {
        LanguageDefinition language;
        if (index < languages.size()) {
            language = languages.get(index);
        } else {
            language = new LanguageDefinition();
            languages.add(language);
        }
        language.load(code, value);
    }
    
    public Chooser.Content choices() {
        Chooser.Content content = new Chooser.Content();
        for (LanguageDefinition language : languages) {
            if (language.valid()) {
                content.add(language.code, language.name, language.flag);
            }
        }
        return content;
    }

    /**
     * Matches the first definition with exactly this code. code must not be null, because equals
     * is called on it, and the method returns false with nothing changed when no code matches.
     */
    public boolean apply(String code) {
        for (LanguageDefinition language : languages) {
            if (code.equals(language.code)) {
                language.apply();
                return true;
            }
        }
        return false;
    }
}
