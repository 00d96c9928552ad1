/*
 * Holds a JSON document as a tree of nodes and converts it to and from text. Container nodes keep
 * their children in a singly linked list through each child's sibling field, and every node
 * constructor links itself into its parent by calling parent.add, so building a tree is just a
 * sequence of constructor calls. The Parser reads either a char array or a UTF-8 stream through
 * one character cursor and builds that tree by recursive descent, starting at an object or array.
 * A parse failure leaves an empty Map as root and stores the failing line in error. Output walks
 * the same tree through write, adding one tab of indentation per nesting level.
 */
package evlelix.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** JSON model and parser. */
public class JSON {
	/**
	 * Boolean leaf; set(String) stores true only for the exact text "true", so "TRUE" or "1"
	 * become false.
	 */
	public static class Bool extends Node {
		protected boolean value = false;

		public Bool(Node parent, String key) { super(parent, key); }
		public Bool(Node parent) { super(parent); }
		public Bool(Node parent, String key, boolean value) { super(parent, key); this.value = value; }
		public Bool(Node parent, boolean value) { super(parent); this.value = value; }

		@Override public boolean bool() { return value; }
		@Override public String string() { return value ? "true" : "false"; }
		@Override public void set(boolean value) { this.value = value; }
		@Override public void set(String value) { this.value = value.equals("true"); }

		@Override protected void write(String tabs, StringBuilder builder) throws IOException {
			builder.append(string());
		}
	}

	/**
	 * Numeric leaf held as a double; string() goes through Double.toString, so a stored 3 is
	 * written as 3.0.
	 */
	public static class Number extends Node {
		protected double value = 0;

		public Number(Node parent, String key) { super(parent, key); }
		public Number(Node parent) { super(parent); }
		public Number(Node parent, String key, double value) { super(parent, key); this.value = value; }
		public Number(Node parent, double value) { super(parent); this.value = value; }

		@Override public double number() { return value; }
		@Override public String string() { return Double.toString(value); }
		@Override public void set(double value) { this.value = value; }
		@Override public void set(String value) {
			// Text that does not parse, such as "abc", leaves the value as NaN rather than
			// throwing.
			try { this.value = Double.parseDouble(value); } catch (NumberFormatException e) { this.value = Double.NaN; }
		}

		@Override protected void write(String tabs, StringBuilder builder) throws IOException {
			builder.append(string());
		}
	}

	/**
	 * String leaf; number() parses on each call, so "12" gives 12.0 and "abc" gives NaN, and
	 * bool() is true only for the exact text "true".
	 */
	public static class Text extends Node {
		protected String value;

		public Text(Node parent, String key, String value) { super(parent, key); this.value = value; }
		public Text(Node parent, String value) { super(parent); this.value = value; }

		@Override public double number() { try { return Double.parseDouble(value); } catch (NumberFormatException e) { return Double.NaN; } }
		@Override public boolean bool() { return value.equals("true"); }
		@Override public String string() { return value; }
		@Override public void set(double value) { this.value = Double.toString(value); }
		@Override public void set(boolean value) { this.value = value ? "true" : "false"; }
		@Override public void set(String value) { this.value = value; }

		/**
		 * Only the quote, backslash, newline, carriage return and tab are escaped; every other
		 * character is copied as is.
		 */
		@Override protected void write(String tabs, StringBuilder builder) throws IOException {
			builder.append('"');
			for (char letter : value.toCharArray()) switch(letter) {
				case '"' : builder.append("\\\""); break;
				case '\\' : builder.append("\\\\"); break;
				case '\n' : builder.append("\\n"); break;
				case '\r' : builder.append("\\r"); break;
				case '\t' : builder.append("\\t"); break;
				default : builder.append(letter);
			}
			builder.append('"');
		}
	}

	/**
	 * Shared base of Map and Array, whose children form a singly linked list from first to last,
	 * joined by sibling.
	 */
	abstract static class Set extends Node {
		protected Node first = null, last = null;
		/**
		 * Number of children added, kept by add so elements() needs no walk of the list.
		 */
		protected int count = 0;

		private Set(JSON json) { super(json); }
		public Set(Node parent, String key) { super(parent, key); }
		public Set(Node parent) { super(parent); }

		@Override public int elements() { return count; }
		/**
		 * Each call starts a fresh walk from first, so several iterations may run at once; removal
		 * through the iterator is not supported.
		 */
		@Override public Iterator<Node> iterator() {
			return new Iterator<Node>() {
				Node cursor = first; //Pointer to current Node.

				@Override public boolean hasNext() { return (cursor != null) ? true : false; }
				// Past the end this returns null instead of throwing.
				@Override public Node next() {
					Node node = cursor;
					cursor = (cursor == null) ? null : cursor.sibling;
					return node;
				}
				@Override public void remove() throws UnsupportedOperationException { throw new UnsupportedOperationException(); }
			};
		}

		/**
		 * Appends at the tail in constant time, which keeps insertion order for both output and
		 * index lookup; the first child sets both ends.
		 */
		@Override protected void add(Node newElement) {
			count += 1;
			if (first == null) {
				last = newElement;
				first = last;
			} else {
				last.sibling = newElement;
				last = newElement;
			}
		}
	}

	/**
	 * Object node whose children carry their keys; lookups are linear scans of the child list.
	 */
	public static class Map extends Set {
		private Map(JSON json) { super(json); }
		public Map(Node parent, String key) { super(parent, key); }
		public Map(Node parent) { super(parent); }

		/**
		 * A missing key yields 0, false or "" from the single-argument getters, and the given
		 * alternate from the two-argument ones.
		 */
		@Override public double number(String key) { Node node = element(key);  return (node == null) ? 0 : node.number(); }
		@Override public double number(String key, double alternate) { Node node = element(key);  return (node == null) ? alternate : node.number(); }
		@Override public boolean bool(String key) { Node node = element(key);  return (node == null) ? false : node.bool(); }
		@Override public boolean bool(String key, boolean alternate) { Node node = element(key);  return (node == null) ? alternate : node.bool(); }
		@Override public String string(String key) { Node node = element(key);  return (node == null) ? "" : node.string(); }
		@Override public String string(String key, String alternate) { Node node = element(key);  return (node == null) ? alternate : node.string(); }
		/**
		 * An existing child keeps its own type and converts the value, so set("n", "abc") on a
		 * Number child stores NaN; only a missing key creates a node of the value's type.
		 */
		@Override public void set(String key, double value) { Node node = element(key);  if (node == null) new Number(this, key, value); else node.set(value); }
		@Override public void set(String key, boolean value) { Node node = element(key);  if (node == null) new Bool(this, key, value); else node.set(value); }
		@Override public void set(String key, String value) { Node node = element(key); if (node == null) new Text(this, key, value); else node.set(value); }

		/**
		 * Keys are not unique in the list; the parser keeps duplicates and this returns the first
		 * match, so getters and set only ever reach that first one.
		 */
		@Override public Node element(String key) {
			for (Node node = first; node != null; node = node.sibling) if (node.key.equals(key)) return node;
			return null;
		}

		@Override public boolean contains(String key) { return (element(key) != null) ? true : false; }

		/**
		 * Children are written at one more tab than this map and the closing brace at this map's
		 * own indentation.
		 */
		@Override protected void write(String tabs, StringBuilder builder) throws IOException {
			builder.append("{\n");
			String tabs2 = tabs + '\t'; //Indentation for this level.

			for (Node node = first; node != null; node = node.sibling) {
				builder.append(tabs2);

				builder.append('"');
				builder.append(node.key);
				builder.append("\" : ");
				
				node.write(tabs2, builder);
				// A comma follows every entry but the last, so no trailing comma is written.
				if (node.sibling != null) builder.append(',');
				builder.append('\n');
			}

			builder.append(tabs);
			builder.append('}');
		}
	}

	/**
	 * Array node; index lookups walk the child list from first, so each costs time proportional to
	 * the index.
	 */
	public static class Array extends Set {
		private Array(JSON json) { super(json); }
		public Array(Node parent, String key) { super(parent, key); }
		public Array(Node parent) { super(parent); }

		@Override public double number(int index) { Node node = element(index);  return (node == null) ? 0 : node.number(); }
		@Override public double number(int index, double alternate) { Node node = element(index);  return (node == null) ? alternate : node.number(); }
		@Override public boolean bool(int index) { Node node = element(index);  return (node == null) ? false : node.bool(); }
		@Override public boolean bool(int index, boolean alternate) { Node node = element(index);  return (node == null) ? alternate : node.bool(); }
		@Override public String string(int index) { Node node = element(index);  return (node == null) ? "" : node.string(); }
		@Override public String string(int index, String alternate) { Node node = element(index);  return (node == null) ? alternate : node.string(); }
		@Override public void set(int index, double value) { Node node = element(index);  if (node == null) new Number(this, value); else node.set(value); }
		@Override public void set(int index, boolean value) { Node node = element(index);  if (node == null) new Bool(this, value); else node.set(value); }
		/**
		 * When no element exists at the index, the new value is appended at the end whatever the
		 * index, so set(5, "x") on a two-element array becomes index 2.
		 */
		@Override public void set(int index, String value) { Node node = element(index); if (node == null) new Text(this, value); else node.set(value); }

		/**
		 * Steps forward index times; an index at or past the count runs off the list and returns
		 * null, so getters fall back to their defaults.
		 */
		@Override public Node element(int index) {
			Node node = first;
			for (; node != null && index > 0; node = node.sibling) --index;
			return node;
		}

		@Override protected void write(String tabs, StringBuilder builder) throws IOException {
			builder.append("[\n");
			String tabs2 = tabs + '\t'; //Indentation for this level.

			for (Node node = first; node != null; node = node.sibling) {
				builder.append(tabs2);

				node.write(tabs2, builder);
				if (node.sibling != null) builder.append(',');
				builder.append('\n');
			}

			builder.append(tabs);
			builder.append(']');
		}
	}

	/** Any node interface. */
	public static abstract class Node implements Iterable<Node> {
		/** Owning JSON document. */
		protected JSON json;
		/** Next sibling node. */
		protected Node sibling;
		/** Name of this node within its parent. */
		protected String key = "";

		/** Create a root node.*/
		private Node(JSON json) { this.json = json; }

		/** Normal node. */
		public Node(Node parent) { this(parent, ""); }
		/** Normal node. */
		public Node(Node parent, String key) { this.json = parent.json; this.key = key; parent.add(this); }

		public String key() { return key; }

		public boolean contains(String key) { return false; }
		public double number() { return 0; }
		public double number(String key) { return 0; }
		public double number(String key, double alternate) { return 0; }
		public double number(int index) { return 0; }
		public double number(int index, double alternate) { return 0; }
		/**
		 * The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2, and NaN gives 0.
		 */
		public int integer() { return (int) number(); }
		public int integer(String key) { return (int) number(key); }
		public int integer(String key, double alternate) { return (int) number(key,alternate); }
		public int integer(int index) { return (int) number(index); }
		public int integer(int index, double alternate) { return (int) number(index,alternate); }
		public boolean bool() { return false; }
		public boolean bool(String key) { return false; }
		public boolean bool(String key, boolean alternate) { return false; }
		public boolean bool(int index) { return false; }
		public boolean bool(int index, boolean alternate) { return false; }
		public String string() { return ""; }
		public String string(String key) { return ""; }
		public String string(String key, String alternate) { return ""; }
		public String string(int index) { return ""; }
		public String string(int index, String alternate) { return ""; }
		/**
		 * Looks among the children for one whose key equals name and returns its text; if name is
		 * empty or no child matches, this node's own text is returned, and leaf nodes have no
		 * children to search.
		 */
		public String caption(String name) {
			if (name != null && name.length() > 0) for (Node element : this) if (element.key.equals(name)) return element.string();
			return string();
		}
		public String caption(String key, String name) { Node element = element(key); return (element == null) ? "" : element.caption(name); }

		/**
		 * Returns the position of this node's text in options, for example "high" in
		 * {"low","high"} gives 1, or -1 when nothing matches.
		 */
		public int choice(String[] options) {
			String value = string();
			for (int index = 0; index < options.length; ++index) if (value.equals(options[index])) return index;
			return -1;
		}
		public int choice(String key, String[] options) { Node element = element(key); return (element == null) ? -1 : element.choice(options); }
		public int choice(int index, String[] options) { Node element = element(index); return (element == null) ? -1 : element.choice(options); }

		/**
		 * Leaf and container types override only the setters that apply to them; on other nodes
		 * these calls do nothing.
		 */
		public void set(double value) {}
		public void set(String key, double value) {}
		public void set(int index, double value) {}
		public void set(boolean value) {}
		public void set(String key, boolean value) {}
		public void set(int index, boolean value) {}
		public void set(String value) {}
		public void set(String key, String value) {}
		public void set(int index, String value) {}

		public int elements() { return 0; }
		public Node element(String key) { return null; }
		public Node element(int index) { return null; }
		/**
		 * Leaves have no children, so their iterator is empty.
		 */
		@Override public Iterator<Node> iterator() { return new Iterator<Node>() {
			@Override public boolean hasNext() { return false; }
			@Override public Node next() { return null; }
			@Override public void remove() throws UnsupportedOperationException { throw new UnsupportedOperationException(); }
		}; }

		/** Write this Node out as a String.
		@param tabs Indentation, tabs, white space at the current level. 
		@param builder StringBuilder that this JSON is added to. */
		protected abstract void write(String tabs, StringBuilder builder) throws IOException;

		/**
		 * Containers override this to link the child in; on a leaf a child is created but not
		 * attached anywhere.
		 */
		protected void add(Node node) {}
	}

	/** Parse and store string as a JSON object. */
	protected class Parser {
		/**
		 * Characters waiting to be read: the whole input for text, or the current line plus an
		 * appended newline for a stream.
		 */
		private char[] sequence;
		private BufferedReader reader;
		/**
		 * Character under examination; 0 marks the end of input and stops every scanning loop.
		 */
		private char actual;
		/**
		 * Holds the index of the next character to load, one past actual.
		 */
		private int pointer; //Index of current character being examined.
		private int line;

		/**
		 * Locked on the parser so next cannot read a reader that is being closed; resetting the
		 * fields makes later next calls report end of input.
		 */
		public void close() { synchronized(Parser.this) { try { if (reader != null) reader.close(); } catch (Exception e) {} reader = null; sequence = null; pointer = 0; actual = 0; } }
		private void next() throws IOException {
			//Read current character.
			if (sequence == null || pointer >= sequence.length) {
				//Read next line of text, if it exists.
				BufferedReader input; synchronized(Parser.this) {input = reader;}
				
				// With text input there is no reader, so running off the char array is the end of
				// input.
				if (input == null) actual = 0;
				else {
					// readLine drops line terminators, so one newline is added back to keep line
					// counting and string checks working, and an empty line still gives a
					// one-character buffer.
					String text = input.readLine();
						if (text == null) {
							close();
						actual = 0;
					} else {
						sequence = (text += '\n').toCharArray();
						actual = sequence[0];
							pointer = 1;
					}
				}
			} else actual = sequence[pointer++];
		}
		/**
		 * Skips whitespace, counting newlines so error() can report the line where parsing
		 * stopped.
		 */
		private void space() throws IOException {
			for (; actual == ' ' || actual == '\t' || actual == '\r' || actual == '\n'; next())
				if (actual == '\n') ++line;
		}
		/**
		 * Requires that only whitespace follows the root value.
		 */
		private void end() throws IOException { space(); if (actual != 0) throw new IOException(); }
		private void symbol(char symbol) throws IOException { space(); if (actual != symbol) throw new IOException(); next(); }
		/**
		 * Returns null when the next token is not a quote, letting callers fall back to value()
		 * for bare words and numbers.
		 */
		private String string() throws IOException {
			space();
			if (actual != '"') return null;

			StringBuffer text = new StringBuffer();
			for (next();;) {
				// A string may not cross a line or run into the end of input.
				if (actual == 0 || actual == '\r' || actual == '\n') throw new IOException();
				if (actual != '\\') {
					if (actual == '"') break;
					else text.append(actual);
				} else {
					next();
					switch (actual) {
						case '\\' : text.append('\\'); break;
						case '"' : text.append('"'); break;
						case '\'' : text.append('\''); break;
						case 'n' : text.append('\n'); break;
						case 'r' : text.append('\r'); break;
						case 't' : text.append('\t'); break;
						case '/' : text.append('/'); break;
						case 'b' : text.append('\b'); break;
						case 'f' : text.append('\f'); break;
						case 'u' : int code = 0; for (int i = 0; i < 4; i++) { next(); code = code * 16 + Character.digit(actual, 16); } text.append((char) code); break;
					}
				}
				next();
			}
				// Moves past the closing quote that ended the loop.
				next();
			return text.toString();
		}
		/** Read a number or atom */
		private String value() throws IOException {
			space();

			StringBuffer text = new StringBuffer();
			// Gathers a bare token of letters, digits and - + . #, so 1e5, true, null and unquoted
			// keys all come through here; an empty result means no token was there.
			while ((actual >= '0' && actual <= '9') || (actual >= 'a' && actual <= 'z') || (actual >= 'A' && actual <= 'Z') || actual == '-' || actual == '+' || actual == '.' || actual == '#') {
				text.append(actual);
				next();
			}

			return text.toString();
		}
		/**
		 * Parses one object or array starting at the current character and attaches it to parent,
		 * or makes it the root when parent is null.
		 */
		private Node array(Node parent, String parentKey) throws IOException {
			String key = "";
			// Stays true for arrays, whose elements need no key, and is recomputed for each map
			// entry.
			boolean setKey = true;

			//Set end symbol and create JSON element.
			char symbol;
			boolean mapping;
			Set element;
			space();
			switch (actual) {
				case '[' : symbol = ']'; mapping = false;
					// The root uses the private constructor so it is not linked to any parent.
					element = (parent == null) ? new Array(JSON.this) : new Array(parent, parentKey);
					break;
				case '{' : symbol = '}'; mapping = true;
					element = (parent == null) ? new Map(JSON.this) : new Map(parent, parentKey);
					break;
				default : throw new IOException();
			} next(); space();

			//Add content to JSON element.
			while (actual != symbol) {
				// Input ending before the closing bracket is an error.
				space(); if (actual == 0) throw new IOException();

				if (mapping) {
					// Map keys may be quoted or bare.
					if ((key = string()) == null) key = value();
					if (key.length() == 0) throw new IOException();
					space();

					// Without a colon only a nested object or array may follow the key; any other
					// value throws below.
					setKey = (actual == ':');
					if (setKey) { next(); space(); }
				}

				// Nested containers recurse and attach themselves to element under the current
				// key.
				if (actual == '{' || actual == '[') array(element, key);
				else if (setKey) {
					String text;
					if ((text = string()) == null) {
						text = value();
						if (text.length() == 0) throw new IOException();
						// Bare words become Bool, a null node whose getters give the base
						// defaults, Number, or Text when Double.parseDouble fails, so 42 is a
						// Number and abc is Text.
						if (text.equals("true")) new Bool(element, key, true);
						else if (text.equals("false")) new Bool(element, key, false);
						else if (text.equals("null")) new Node(element, key) { @Override protected void write(String tabs, StringBuilder builder) throws IOException { builder.append("null"); } };
						else try { new Number(element, key, Double.parseDouble(text)); } catch (NumberFormatException e) { new Text(element, key, text); }
					} else new Text(element, key, text);
				}  else throw new IOException();
				space();

				// Any run of commas is skipped, so [1,,2] and a trailing comma are accepted, and
				// since commas are not required [1 2] parses too.
				while (actual == ',') { next(); space(); }
			}

			// The loop stops only on the closing symbol, so this check always matches and steps
			// past it.
			symbol(symbol);
			return element;
		}

		/** Convert text input into a new Tree.
		@param sequence Characters to be parsed.
		@param stream File descriptor to read from, overrides the sequence.
		@return Line number of an error, or -1 if no error occurred. */
		private int parse(char[] sequence, InputStream stream) {
			// A stream replaces the char array once the array runs out, since sequence is null and
			// next then reads lines from the reader.
			this.sequence = sequence;
			this.reader = (stream == null) ? null : new BufferedReader( new InputStreamReader(stream, StandardCharsets.UTF_8) );
			// Starting on a space makes the first space() call load the first real character.
			pointer = 0; actual = ' ';
			line = 1;

			try {
				root = array(null, "");
				// Anything but whitespace after the root is an error.
				end();
			} catch (IOException e) {
				// On failure the partly built tree is dropped for an empty Map, so callers still
				// get a usable root.
				root = new Map(JSON.this);
				close();
				return line;
			}

			close();
			return -1;
		}
	}

	/** External JSON envelope. */
	protected Node root;
	/** Line number of a parsing error, or -1 if no error. */
	protected int error;

	/** Create an empty json. */
	public JSON() { root = new Map(this); error = -1; }

	/** Create a Json from a string.
	@param text JSON formatted String. */
	public JSON(String text) { error = new Parser().parse(text.toCharArray(), null); }

	/** Create a Json from a input stream. Stream must be UTF-8 (8bit unicode) encoded.
	@param file Open stream to read from. */
	public JSON(InputStream file) { error = (new Parser()).parse(null, file); }

	/** Determine if this JSON was read without errors.
	@return True if the JSON was read without errors. */
	public boolean valid() { if (error < 0) return true; else return false; }

	/** Line number where parsing failed.
	@return Line number of the parsing error, or -1 if there was none. */
	public int error() { return error; }

	/** Outer JSON envelope. */
	public JSON.Node root() { return root; }

	/** Generate String representing this JSON value.
	@return String version of this array (or object) JSON. */
	public String string() {
		StringBuilder.MemoryBuilder builder = new StringBuilder.MemoryBuilder();
		// The root writes itself recursively starting with no indentation.
		try { root.write("", builder); } catch(IOException e) {} // Given that we are writing to memory, no exception will occur.

		return builder.string();
	}

	/** Write the JSON to a stream.
	@param stream OutputStream to write this JSON out to.
	@throws IOException Writing failure. The stream may have corrupt data written to it.*/
	public void write(OutputStream stream) throws IOException {
		StringBuilder.StreamBuilder builder = new StringBuilder.StreamBuilder(stream);
		root.write("", builder);
		// Flushes so buffered output reaches the stream before returning.
		builder.writer.flush();
	}
}
