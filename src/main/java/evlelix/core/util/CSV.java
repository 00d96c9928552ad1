package evlelix.core.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The class <code>CSV</code> is a common representation of all static methods operating with
 * flat text files with fields, commas, tabs and <code>CR/LF</code> sequences.
 * It is a working instance of the specification defined at the following address:
 * <br><br>
 * {@link http://en.wikipedia.org/wiki/Comma-separated_values}.
 */
public class CSV {
  /**
   * <code>CR/LF</code> sequence.
   */
  public static final String NEWLINE = "\r\n";


  /**
   * Receives a string and escapes
   * the necessary part of it
   * to return as a file field.
   * @param buf Input string
   * @return Output string
   */
  public static String output(String buf) {
    if (buf == null || buf.length() <= 0)
      return "";
    String text = escaping(buf);
    if (text == null)
      text = buf;
    return text;
  }


  /**
   * Adds a field to the buffer and escapes it,
   * if neccessary.
   * @param out Output buffer
   * @param buf Input string
   */
  public static void build(StringBuffer out, String buf) {
    if (buf == null || buf.length() <= 0)
      return;

    String text = escaping(buf);
    if (text == null)
      text = buf;
    out.append(text);
  }


  /**
   * Builds a row in an output buffer.
   * The method assumes that the separator is a comma.
   * Every field will be escaped if neccessary.
   * @param row Row to write
   */
  public static void build(StringBuffer out, List<String> row) {
    build(out, row, ',');
  }


  /**
   * Building a row in an output buffer.
   * Every field will be escaped if neccessary.
   * @param out A output buffer
   * @param row Row to assign
   * @param delimiter Delimiter
   */
  public static void build(StringBuffer out, List<String> row, char delimiter) {
    String column;
    boolean branch = true;
    Iterator<String> iterator = row.iterator();
    while (iterator.hasNext()) {
      column = iterator.next();
      if (branch) {
        branch = false;
      } else {
        out.append(delimiter);
      }
      build(out, column);
    }
    out.append(NEWLINE);
  }


  /**
   * Building a row in an output buffer.
   * The method assumes that the separator is a comma.
   * Every field will be escaped if neccessary.
   * @param row Row to write
   */
  public static void build(StringBuffer out, String[] row) {
    build(out, row, ',');
  }


  /**
   * Building a row in an output buffer.
   * Every field will be escaped if neccessary.
   * @param row Row to write
   * @param delimiter Delimiter
   */
  public static void build(StringBuffer out, String[] row, char delimiter) {
    boolean branch = true;
    for (String column: row) {
      if (branch) {
        branch = false;
      } else {
        out.append(delimiter);
      }
      build(out, column);
    }
    out.append(NEWLINE);
  }


  /**
   * Writes the specified string to a flat file
   * with a preceding CSV escaping if it is necessary.
   * @param out Output stream to write
   * @param text String to write
   */
  public static void write(Writer out, String text) throws IOException {
    if (text == null || text.length() <= 0)
      return;

    String buf = escaping(text);
    if (buf == null) {
      buf = text;
    }
    out.write(buf);
  }


  /**
   * Writes the row to the writer.
   * The method assumes that the separator is a comma.
   * Every field will be escaped if neccessary.
   * @param out Output stream to write
   * @param row Row to write
   */
  public static void write(Writer out, List<String> row) throws IOException {
    write(out, row, ',');
  }


  /**
   * Writes the row to the file with indicated separator.
   * Every field will be escaped if neccessary.
   * @param out Output stream to write
   * @param row Row to write
   * @param delimiter Delimiter
   */
  public static void write(Writer out, List<String> row, char delimiter) throws IOException {
    String column;
    boolean branch = true;
    Iterator<String> iterator = row.iterator();
    while (iterator.hasNext()) {
      column = iterator.next();
      if (branch) {
        branch = false;
      } else {
        out.write(delimiter);
      }
      write(out, column);
    }
    out.write(NEWLINE);
  }


  /**
   * Writes the row to the writer.
   * The method assumes that the separator is a comma.
   * Every field will be escaped if neccessary.
   * @param out Output stream to write
   * @param row Row to write
   */
  public static void write(Writer out, String[] row) throws IOException {
    write(out, row, ',');
  }


  /**
   * Writes the row to the file with indicated separator.
   * Every field will be escaped if neccessary.
   * @param out Output stream to write
   * @param row Row to write
   * @param delimiter Delimiter
   */
  public static void write(Writer out, String[] row, char delimiter) throws IOException {
    boolean branch = true;
    for (String column: row) {
      if (branch) {
        branch = false;
      } else {
        out.write(delimiter);
      }
      write(out, column);
    }
    out.write(NEWLINE);
  }


  private static String escaping(String text) {
    // Determining if the column has any spec symbols
    int l = text.length();

    int i;
    for (i = l - 1; i >= 0; i--) {
      char c = text.charAt(i);
      if (c == ',' || c == ';' || c == '"' || c == '\'' || c < ' ')
        break;
    }
    if (i < 0)
      return null;

    // Preparing the buffer
    StringBuffer b = new StringBuffer();

    // Writing a title
    b.append('\"');

    // Filtering special symbols
    for (i = 0; i < l; i++) {
      char c = text.charAt(i);
      if (c < ' ') {
        if (c == '\r' || c == '\n') {
          b.append(c);
        } else if (c == '\t') {
          b.append("    ");
        }
      } else if (c == '\"') {
        b.append("\"\"");
      } else {
        b.append(c);
      }
    }

    // Writing a term
    b.append('\"');

    return b.toString();
  }


  /**
   * Reads one line from the comma separated file to a <code>List</code> of fields (strings).
   * Tabs and semicolons are also accepted as delimiters.
   * Columns containing such symbols can be included into quotes. If this
   * symbol is necessary to be inserted into the field, it should be duplicated.<br><br>
   * E. g.:<br>
   * <code>"a ""text"" data","товар №1",4099
   * 519,"бюджет работ",15000.2
   * "СОЗДАНИЕ ""ДОКУМЕНТА"", 2015",,4223.7
   * ;;text;data;;</code><br><br>
   * will be converted to the following rows:
   * <br><br>
   * <code> [a "text" data][товар №1][4099]
   * [519][бюджет работ][15000.2]
   * [СОЗДАНИЕ "ДОКУМЕНТА", 2015][&nbsp;&nbsp;&nbsp;][4223.7]
   * [&nbsp;&nbsp;&nbsp;][&nbsp;&nbsp;&nbsp;][text][data][&nbsp;&nbsp;&nbsp;][&nbsp;&nbsp;&nbsp;]</code>
   * <br><br>
   * If row is empty (meaning that document
   * is not faulty), zero length list will
   * be returned. A <code>null</code> value will be returned
   * only in the case of the end of file.
   * The file can be read like this:
   * <br><br>
   * <code>
   * import java.io.*;
   * <br>
   * <br><code>import</code> evlelix.core.util.CSV;
   * <br>
   * <br><code>File</code> file = <code>new File</code>("C:\\filename.csv");
   * <br><br>
   * // Opening file as buffered text stream
   * <br><code>FileInputStream</code> ifs = <code>new FileInputStream</code>(file);
   * <br><code>BufferedReader</code> in = <code>new BufferedReader</code>(<code>new InputStreamReader</code>(ifs, "<code>utf-8</code>"));
   * <br>
   * <br><code>try</code> {
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;<code>List</code>&lt;<code>String</code>&gt; table = <code>CSV</code>.row(in); // First line of the document
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;table = <code>CSV</code>.row(in, ';'); // Second line of the document
   * <br>} <code>catch</code> (<code>Exception</code> e) {
   * <br>} <code>finally</code> {
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;try {
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;in.close();
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;} <code>catch</code> (Exception e2) {
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;}
   * <br>}
   * </code>
   * <br><br>
   * @param in Text stream
   * @return List of strings
   * @throws IOException in the case
   * of file reading errors.
   */
  public static List<String> row(Reader in) throws IOException {
    return new Parser(in, ',', ';', '\t').row();
  }


  /**
   * Reads one line from comma or semicolon separated file to a <code>List</code> of fields (strings).
   * The symbol to separate data fields can be specified.
   * If the indicated separator is not a comma,
   * semicolon or tab, this value will be ignored
   * and all three of them will be accepted.
   * Otherwise only the indicated separator is used.
   * @param input Text stream
   * @param delimiter Custom delimiter to use
   * @return List of strings
   * @throws IOException in the case of file reading errors
   */
  public static List<String> row(Reader input, char delimiter) throws IOException {
    Parser parser;
    if (delimiter != ',' && delimiter != ';' && delimiter != '\t') {
      parser = new Parser(input, ',', ';', '\t');
    } else {
      parser = new Parser(input, delimiter, delimiter, delimiter);
    }
    return parser.row();
  }


  /**
   * This protected class is a built-in parser for rows stored in the comma separated files.
   * Its method <code>row()</code> allows this parser to read the string data from the input <code>Reader</code>
   * and returns one row from the file.
   */
  protected static class Parser {
    protected char delimiter1;
    protected char delimiter2;
    protected char delimiter3;
    protected Reader input;
    protected ArrayList<String> row;
    protected int actual;


    protected Parser(Reader input, char delimiter1, char delimiter2, char delimiter3) {
      this.input = input;
      this.delimiter1 = delimiter1;
      this.delimiter2 = delimiter2;
      this.delimiter3 = delimiter3;
      this.row = new ArrayList<String>();
    }


    public List<String> row() throws IOException {
      // Reading file string-by-string
      next();
      if (actual < 0)
        return null;

      while (actual >= 0) {
        // Taking the field content
        row.add(field());

        // Looking for the next delimiter
        while (actual == ' ')
          next();
        if (actual == delimiter1 || actual == delimiter2 || actual == delimiter3)
          next();
        else
          break;
      }
      // Skipping non-standard symbols that are outside of CSV format
      while (actual >= 0 && actual != '\n')
        next();

      // Writing the result
      if (row.size() == 1 && row.get(0).length() == 0)
        row.clear();

      // If there is an empty row and the end of file - returning nothing
      if (actual < 0 && row.size() == 0)
        row = null;

      return row;
    }


    protected void next() throws IOException {
      actual = input.read();
    }


    /**
     * Parser for the string in a cell of the CSV file. Such string can be included into quotes.
     * @return Field content
     * @throws IOException in case of reading errors of the <code>Reader</code>
     */
    public String field() throws IOException {
      StringBuffer out = new StringBuffer();
      int skiped = 0;
      while (actual == ' ') {
        skiped++;
        next();
      }
      if (actual == '\"' || actual == '\'') {
        int quote = actual;
        next();
        for (;;) {
          if (actual < 0)
            break;
          if (actual == quote) {
            next();
            // A doubled quote stands for the quote symbol itself
            if (actual == quote) {
              out.append((char)actual);
              next();
              continue;
            }
            break;
          }
          out.append((char)actual);
          next();
        }
      } else {
        while (skiped > 0) {
          out.append(' ');
          skiped--;
        }
        while (actual >= 0 && actual != delimiter1 && actual != delimiter2 && actual != delimiter3 && actual != '\r' && actual != '\n') {
          out.append((char)actual);
          // Moving forward to the next symbol
          next();
        }
      }
      return out.toString();
    }
  }
}
