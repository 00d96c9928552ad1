/*
 * Holds a tree of tags parsed from text such as a = 1, b { c: "x" }, [ d = 2 ] and offers typed
 * getters and setters over it. Each node keeps its named children in a binary search tree ordered
 * by name and its anonymous children in a linked list. Both structures are threaded through the
 * children's leftSibling and rightSibling fields. The inner Parser reads the text once, creating
 * block tags and calling set for each key-value pair. Typed readers such as integer, decimal and
 * bool fetch a named child's string value and fall back to a default when it is absent or does not
 * parse. The static language field, shared by all tags, selects which per-language child caption
 * returns.
 */
package evlelix.core.util;

import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * 
 * Árvore de tags
 * 
 */
public class Tag {
    /**
     * Carries the line number where parsing stopped, and getMessage builds its text from that
     * number alone.
     */
    static public class ParseException extends Exception {
        public static final long serialVersionUID = 0;
        protected int             line;
        public ParseException(int line) { this.line = line; }
        public int line() { return line; }
        public String getMessage() { return new java.lang.StringBuilder().append("Sintax error at line ").append(Integer.toString(line)).toString(); }
    }

    /**
     * Recursive-descent parser over a char array. actual holds the current character, with (char)
     * 0 standing for end of input, and line counts the newlines consumed by space(). Constructing
     * it parses the whole text into the given root. Anything other than whitespace left after the
     * top-level list raises ParseException, so "a=1 }" fails at the stray brace.
     */
    private class Parser {
        private char[] sequence;
        private int    pointer;
        private char   actual;
        private int    line;

        public Parser(String sequence, Tag root) throws ParseException {
            this.sequence = sequence.toCharArray();
            pointer = 0;
            line = 1;
            actual = (char) 0;
            nextchar();
            tags(root);
            space();
            if (actual != (char) 0) throw new ParseException(line);
        }

        private void nextchar() {
            actual = pointer < sequence.length? sequence[pointer++]: (char) 0;
        }

        private void space() {
            while (actual == ' ' || actual == '\t' || actual == '\r' || actual == '\n') {
                if (actual == '\n') line++;
                nextchar();
            }
        }

        /**
         * Reads either a double-quoted string or a run of letters, digits, '_', '-', '.' and '/'.
         * In a quoted string a doubled quote yields one quote, and a missing closing quote ends at
         * end of input. Returns null when neither form starts here, which callers use to detect a
         * missing name or value. An empty quoted string returns "" rather than null.
         */
        private String value() {
            boolean found = false;
            StringBuffer buffer = new StringBuffer();

            space();

            if (actual == '"') {
                found = true;
                nextchar();
                while (true) {
                    if (actual == (char) 0) break;
                    if (actual == '"') {
                        nextchar();
                        if (actual == '"') {
                            buffer.append('"');
                            nextchar();
                        } else {
                            break;
                        }
                    } else {
                        buffer.append(actual);
                        nextchar();
                    }
                }
            } else {
                /* valor literal sem aspas */
                while ((actual >= 'a' && actual <= 'z') ||
                        (actual >= 'A' && actual <= 'Z') ||
                        (actual >= '0' && actual <= '9') ||
                        actual == '_' || actual == '-' || actual == '.' || actual == '/') {
                    buffer.append(actual);
                    nextchar();
                    found = true;
                }
            }

            return found? buffer.toString(): null;
        }

        /**
         * Parses a comma-separated list of entries into parent and stops at the first entry not
         * followed by a comma. An entry is either name = value, with ':' accepted in place of '=',
         * or an optional name followed by a braced or bracketed block. A block becomes a named or
         * anonymous child and is parsed recursively; it needs no '='. A missing name with no block
         * ends the list, which lets empty blocks and a trailing comma through. A name lacking '='
         * or lacking a value is an error.
         */
        private void tags(Tag parent) throws ParseException {
            while (true) {
                /* nome */
                String name = value();
                Tag    tag = null;
                boolean  trigger;

                /* iguador */
                space();
                // Whether a separator was seen matters only for leaf entries; blocks are accepted
                // with or without one.
                if ((trigger = actual == '=' || actual == ':')) {
                    nextchar();
                    space();
                }

                /* sintaxe */
                if (actual == '{' || actual == '[') {
                    nextchar();

                    if (name == null) {
                        /* nó anônimo */
                        tag = new Tag(parent, line);
                    } else {
                        /* nó */
                        tag = new Tag(parent, name, line);
                    }

                    tags(tag);

                    space();
                    // The closing bracket need not match the opening one: '{' may be closed by ']'
                    // and '[' by '}'.
                    if (actual != '}' && actual != ']') {
                        throw new ParseException(line);
                    } else {
                        nextchar();
                    }
                } else {
                    if (name == null) {
                        /* final */
                        break;
                    } else if (!trigger) {
                        throw new ParseException(line);
                    } else {
                        String value = value();

                        if (value == null) {
                            throw new ParseException(line);
                        } else {
                            // Going through set means a repeated key in the same block overwrites
                            // the earlier value but keeps the first entry's line.
                            parent.set(name, value, line);
                        }
                    }
                }

                /* final ou separador */
                space();
                if (actual != ',') break;
                nextchar();
            }
        }
    }
    
    /**
     * Iterable over a chain of tags linked by rightSibling. The cursor is the next field itself,
     * so all iterators taken from one instance share a position, while array() makes a new
     * instance on each call.
     */
    static class TagIterator implements Iterable<Tag> {
        Tag next;
        
        public TagIterator(Tag tag)
        { this.next = tag; }

        public Iterator<Tag> iterator()
        { return new Iterator<Tag>() {
            public boolean hasNext() { if (next != null) return true; else return false; }
            public Tag next() throws NoSuchElementException { if (next == null) throw new NoSuchElementException(); else { Tag value = next; next = next.rightSibling; return value; } }
            public void remove() throws UnsupportedOperationException { throw new UnsupportedOperationException(); }
        }; }
    }

    /**
     * Head of the anonymous-child list. Its leftSibling points at the list's last element, so
     * appends need no walk.
     */
    protected Tag annonChild; /* Filho anônimo */
    protected Tag namedChild; /* Filho nomeado */
    /**
     * In the named tree this leads to the subtree of greater names. In an anonymous list it is set
     * only on the head, where it points at the tail.
     */
    protected Tag leftSibling; /* Irmão a esquerda */
    /**
     * Next element of the anonymous list, or the subtree of smaller names in the named tree.
     */
    protected Tag rightSibling; /* Irmão a direita */
    protected int line;
    protected String value;
    protected String name;

    protected static final String DEFAULT_LANGUAGE = "en";
    /**
     * Lower-cased country code used by caption. Null means it has not been set yet or the country
     * equalled "en".
     */
    protected static String language;
    
    /**
     * Takes the locale's country, not its language, so Locale.US gives "us".
     */
    public static void locale(Locale locale) {
        language = locale.getCountry().toLowerCase();
        
        if (language.equals(DEFAULT_LANGUAGE)) {
            language = null;
        }
    }
    
    protected Tag() { value = ""; name = ""; line = 0; }

    /**
     * Parses sequence into this root tag. On failure the value, name and all child links are
     * cleared before the exception is rethrown, so no partial tree stays attached.
     */
    public Tag(String sequence) throws ParseException {
        try {
            value = "";
            name = "";
            line = 1;
            new Parser(sequence, this);
        } catch (ParseException e) {
            value = "";
            name = "";
            rightSibling = leftSibling = namedChild = annonChild = null;
            throw e;
        }
    }

    public Tag(Tag parent) {
        this(parent, 0);
    }
    
    /**
     * Appends this tag to the end of parent's anonymous list. The first child points its
     * leftSibling at itself, because it is both head and tail. Each later child is linked after
     * the current tail, and the head's leftSibling moves to it.
     */
    protected Tag(Tag parent, int line) {
        this.line = line;

        if (parent.annonChild == null) {
            parent.annonChild = leftSibling = this;
        } else {
            parent.annonChild.leftSibling.rightSibling = this;
            parent.annonChild.leftSibling = this;
        }
        
        value = "";
        name = "";
    }
    
    public Tag(Tag parent, String key) {
        this(parent, key, 0);
    }

    /**
     * Adds this tag to parent's named tree. If a sibling with the same name already exists, insert
     * leaves the tree unchanged and the new tag cannot be reached from parent.
     */
    protected Tag(Tag parent, String key, int line) {
        this.name = key;
        this.line = line;
        this.value = "";

        if (parent.namedChild == null) {
            parent.namedChild = this;
        } else {
            parent.namedChild.insert(this);
        }
    }

    /**
     * Descends by name: a name greater than this one goes to leftSibling, a smaller one to
     * rightSibling, and an equal name is not added.
     */
    protected void insert(Tag sibling) {
        int compare;

        /* add */
        if ((compare = name.compareTo(sibling.name)) != 0) {
            if (compare < 0) {
                if (leftSibling == null) {
                    leftSibling = sibling;
                } else {
                    leftSibling.insert(sibling);
                }
            } else {
                if (rightSibling == null) {
                    rightSibling = sibling;
                } else {
                    rightSibling.insert(sibling);
                }
            }
        }
    }

    /**
     * Uses the same ordering as insert. The reference comparison only skips compareTo when the
     * very same String object is passed.
     */
    protected Tag searchSibling(String key) {
        int compare;

        if (name == key) {
            compare = 0;
        } else {
            compare = name.compareTo(key);
        }

        if (compare == 0) {
            return this;
        } else {
            if (compare < 0) {
                return leftSibling == null ? null : leftSibling.searchSibling(key);
            } else {
                return rightSibling == null ? null : rightSibling.searchSibling(key);
            }
        }
    }

    protected Tag search(String key) {
        return namedChild == null ? null : namedChild.searchSibling(key);
    }

    public int line() { return line; }

    /**
     * Returns a named child only when its value is empty, as with tags created by a block. After
     * "a = 1", tag("a") gives null.
     */
    public Tag tag(String key) {
        Tag find = search(key);

        return find == null ||
                find.value.length() > 0? null:
                    find;
    }

    /**
     * Visits only the anonymous children, in the order they were added.
     */
    public Iterable<Tag> array() { return new TagIterator(annonChild); }

    /**
     * Counts any named child, whether it holds a value or a block.
     */
    public boolean contains(String key) {
        if (search(key) != null) {
            return true;
        } else {
            return false;
        }
    }

    public void set(String key, String value) { set(key, value, 0); }

    /**
     * An existing child keeps its line and its children and has only its value replaced. Otherwise
     * a named child is created at the given line.
     */
    protected void set(String key, String value, int line) {
        /* elemento */
        Tag tag = search(key);

        if (tag == null) {
            tag = new Tag(this, key, line);
        }

        /* código */
        tag.value = value;
    }

    public String string(String key) {
        return string(key, "");
    }

    /**
     * A child created by a block yields its empty value, not def.
     */
    public String string(String key, String def) {
        /* elemento */
        Tag tag = search(key);

        /* código */
        return tag == null? def: tag.value;
    }

    public String caption(String key) {
        return caption(key, language, "");
    }

    public String caption(String key, String def) {
        return caption(key, language, def);
    }
    
    /**
     * When the shared language is null it is first set from the default locale, and a null country
     * then takes that language. A child without named children answers with its own value, or def
     * when that value is empty. A child with named children is read per language: the child named
     * country, else the one named "en", else def. For title { en: "Open", br: "Abrir" }, language
     * "br" gives "Abrir" and "us" gives "Open".
     */
    public String caption(String key, String country, String def) {
        if (language == null) locale(Locale.getDefault());
        if (country == null) country = language;
        
        /* elemento */
        Tag tag = search(key);

        if (tag == null) {
            /* código */
            return def;
        } else if (tag.namedChild == null) {
            /* código */
            return tag.value.length() == 0? def: tag.value;
        } else {
            /* elemento */
            Tag caption = tag.search(country);

            if (caption == null) {
                /* elemento */
                caption = tag.search(DEFAULT_LANGUAGE);
            }

            /* código */
            return caption == null? def: caption.value;
        }
    }

    /**
     * Writes lowercase hex after 0x, and negatives keep their sign. For example -1 gives "0x-1",
     * which integer reads back as -1.
     */
    public void hex(String key, int integer) {
        set(key, new java.lang.StringBuilder().append("0x").append(Integer.toString(integer, 16)).toString());
    }
    
    public void set(String key, int integer) {
        Tag tag = search(key);

        if (tag == null) {
            tag = new Tag(this, key);
            tag.value = Integer.toString(integer);
        } else {
            String value = tag.value;

            if (value.length() == 0) {
                tag.value = Integer.toString(integer);
            } else {
                /* Havendo espaços iniciais não é possível pegar o primeiro índice como referência */
                int index;
                for (index = 0; index < value.length() && value.charAt(index) == ' '; ++index);
                
                if (value.length() > index + 2 && 
                        value.charAt(index) == '0' &&
                        (value.charAt(index + 1) == 'x' || value.charAt(index + 1) == 'X')) {
                    tag.value = new java.lang.StringBuilder().append("0x").append(Integer.toString(integer, 16)).toString();
                } else {
                    tag.value = Integer.toString(integer);
                }
            }
        }
    }

    public int integer(String key) {
        return integer(key, 0);
    }

    /**
     * An out-of-range value gives def and is not clamped. For example "20" with min 1 and max 10
     * returns def.
     */
    public int integer(String key, int def, int min, int max) {
        int value = integer(key, def);

        if (min <= value && value <= max) {
            return value;
        } else {
            return def;
        }
    }

    /**
     * Leading spaces are skipped, and a 0x or 0X prefix followed by at least one character selects
     * base 16, so "  0x1F" gives 31. Other text is parsed as decimal. Trailing spaces, a bare
     * "0x", numbers beyond int range and other unparsable text all return def through the caught
     * NumberFormatException.
     */
    public int integer(String key, int def) {
        try {
            /* elemento */
            Tag tag = search(key);

            if (tag == null) {
                return def;
            }

            /* presente */
            String value = tag.value;

            if (value.length() == 0) {
                return def;
            }
            
            /* Havendo espaços iniciais não é possível pegar o primeiro índice como referência */
            int index;
            for (index = 0; index < value.length() && value.charAt(index) == ' '; ++index);
            
            /* considera o código hex. do java: 0x00000 ou 0X0000 */
            if (value.length() > index + 2 && 
                    value.charAt(index) == '0' &&
                    (value.charAt(index + 1) == 'x' || value.charAt(index + 1) == 'X')) {
                return Integer.parseInt(value.substring(index + 2), 16);
            }
            
            /* remove os espaços iniciais */
            if (index > 0) {
                value = value.substring(index);
            }

            /* decimal padrão */
            return Integer.parseInt(value);
            
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * NaN is stored as an empty value, which decimal reads back as def.
     */
    public void set(String key, double real) {
        set(key, Double.isNaN(real)? "": Double.toString(real));
    }

    public double decimal(String key) {
        return decimal(key, 0);
    }

    /**
     * A stored "NaN" parses to NaN, fails both comparisons and so also returns def.
     */
    public double decimal(String key, double def, double min, double max) {
        double value = decimal(key, def);

        if (min <= value && value <= max) {
            return value;
        } else {
            return def;
        }
    }

    /**
     * Double.parseDouble accepts surrounding whitespace and exponent forms such as "1e3". Any
     * other unparsable text returns def.
     */
    public double decimal(String key, double def) {
        try {
            /* elemento */
            Tag tag = search(key);

            if (tag == null) {
                return def;
            }

            /* presente */
            if (tag.value.length() == 0) {
                return def;
            }

            return Double.parseDouble(tag.value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void set(String key, boolean bool) {
        set(key, bool? "true": "false");
    }

    /**
     * The match ignores case, so "TRUE" reads as true. A missing key reads as empty text and, like
     * any other word, returns def.
     */
    public boolean bool(String key, boolean def) {
        String value = string(key).toLowerCase();

        if (value.equals("true"))
            return true;
        else if (value.equals("false"))
            return false;
        else
            return def;
    }
}
