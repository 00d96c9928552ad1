package evlelix.core.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * This parser supports quoting and nesting. It is as an improved java Tokenizer. Not a full parser with expressions or attributes.
 */

public class Parser
 {
 private String source;
 private BufferedReader reader;
 private char[] sequence;
 private int pointer;
 private char actual;
 private int line;

 /**
  * @param content
  *         Constructor enabling parsing of text Strings
  */
 public Parser(String content)
  {
  this(null, content);
  }

 /**
  * @param sourceName
  *         Constructor enabling parsing of text with a name.
  * @param content
  *         Text to be parsed
  */
 public Parser(String sourceName, String content)
  {
  source = sourceName;
  sequence = content.toCharArray();
  pointer = 0;
  line = 1;
  actual = '\0';
  reader = null;
  // Loads the first character into actual; empty content leaves it at '\0', which every method
  // treats as end of input.
  nextchar();
  }

 /**
  * @param contentStream
  *         Constructor enabling parsing of an input stream. A stream parser sequence cannot right back.
  */
 public Parser(InputStream contentStream)
  {
  this(null, contentStream);
  }

 /**
  * @param sourceName
  *         Constructor enabling parsing of content with a name. A stream parser sequence cannot right back.
  * @param contentStream
  *         Text to be parsed
  */
 public Parser(String sourceName, InputStream contentStream)
  {
  // A null stream leaves reader null, so the parser reads as empty.
  if ( contentStream != null )
   reader = new BufferedReader( new InputStreamReader( contentStream, StandardCharsets.UTF_8 ) );
  source = sourceName;
  pointer = 0;
  line = 1;
  nextchar();
  }

 /**
  * @param contentReader
  *         Constructor enabling parsing of responses from a Bufferedreader
  */
 public Parser(BufferedReader contentReader)
  {
  this(null, contentReader);
  }

 /**
  * @param sourceName
  *         Constructor enabling parsing of contenet from a reader with a name.
  * @param contentReader
  *         Content to be parsed
  */
 public Parser(String sourceName, BufferedReader contentReader)
  {
  reader = contentReader;
  source = sourceName;
  pointer = 0;
  line = 1;
  nextchar();
  }

 private void nextchar()
  {
  String str;
  if ( sequence != null && pointer < sequence.length )
   actual = sequence[pointer++];
  else if ( reader == null )
   actual = '\0';
  else
   try
    {
    do
     {
     str = reader.readLine();
     // readLine strips the line terminator, so "\n" is put back for space() to count lines and for
     // unquoted values to stop at line end.
     sequence = str == null ? null : ( str + "\n" ).toCharArray();
     }
    while( sequence != null && sequence.length == 0 );
    // At end of stream, close() releases the reader and sets actual to '\0'.
    if ( sequence == null )
     {
     close();
     return;
     }
    actual = sequence[0];
    pointer = 1;
    return;
    }
   catch(Exception e)
    {
    // A read failure is treated like end of input.
    close();
    }
  }

 private void space()
  {
  while( actual == ' ' || actual == '\t' || actual == '\r' || actual == '\n' )
   {
   // Only line feeds skipped as whitespace are counted; those inside a quoted value do not advance
   // line.
   if ( actual == '\n' )
    line++;
   nextchar();
   }
  }

 /**
  * @return Next name consisting of letter, numbers, '_', '-', '/' and '.'
  */
 public String token()
  {
  StringBuffer sb = new StringBuffer();
  space();
  while( ( actual >= 'a' && actual <= 'z' ) || ( actual >= 'A' && actual <= 'Z' ) || ( actual >= '0' && actual <= '9' ) || actual == '_' || actual == '.'
      || actual == '/' || actual == '-' )
   {
   sb.append( actual );
   nextchar();
   }
  // Returns an empty string when the next character cannot start a token.
  return sb.toString();
  }

 /**
  * @return Following value or quoted expression, or null. Value is delimited by ' ', '{', '}', TAB, CR, LF or '\0'.
  */
 public String value()
  {
  StringBuffer sb = new StringBuffer();
  space();
  // Returns null without consuming anything but whitespace when no = or : follows.
  if ( actual != '=' && actual != ':' ) // use = or :
   return null;
  nextchar();
  space();
  if ( actual == '"' )
   {
   nextchar();
   while( true )
    if ( actual == '"' )
     {
     nextchar();
     // A doubled quote inside quotes yields one quote, so "a""b" gives a"b.
     if ( actual == '"' ) // Quote escaped with a "
      {
      sb.append( '"' );
      nextchar();
      }
     else
      break;
     }
    else if ( actual == '\0' ) // Unterminated quote
     break;
    else
     {
     sb.append( actual );
     nextchar();
     }
   }
  else
   while( actual != ' ' && actual != '{' && actual != '}' && actual != '\t' && actual != '\r' && actual != '\n' && actual != '\0' )
    {
    sb.append( actual );
    nextchar();
    }
  return sb.toString();
  }

 /**
  * @return True if next character is "{" and consume it.
  */
 public boolean dig()
  {
  space();
  if ( actual == '{' )
   {
   nextchar();
   return true;
   }
  return false;
  }

 /**
  * @return True if next character is "}" and consume it.
  */
 public boolean back()
  {
  space();
  if ( actual == '}' )
   {
   nextchar();
   return true;
   }
  return false;
  }

 /**
  * Skip whole string
  */
 public void skip()
  {
  // Drops the rest of the current buffer; for a stream that is the current line, and the character
  // already in actual is kept.
  pointer = sequence.length;
  }

 /**
  * @return True if end of parsed content
  */
 public boolean end()
  {
  if ( actual == '\0' )
   return true;
  space();
  if ( actual == '\0' )
   return true;
  return false;
  }

 /**
  * @return Current line position in parsed text
  */
 public int line()
  {
  return line;
  }

 /**
  * @return Source name associated to text.
  */
 public String source()
  {
  return source == null ? "" : source;
  }

 /**
  * @return Actual pointer position
  */
 public int position()
  {
  // Index into the current buffer, which for a stream is the current line only.
  return pointer;
  }

 /**
  * Close resources.
  */
 public void close()
  {
  try
   {
   if ( reader != null )
    reader.close();
   }
  catch(Exception e)
   {
   }
  reader = null;
  sequence = null;
  pointer = 0;
  actual = '\0';
  }

 /**
  * SyntaxException error to be thrown on any parse problem.
  */
 public static class SyntaxException extends Exception
  {
  private static final long serialVersionUID = 1L;

  public Parser parser;

  /**
   * @param parser
   *         Parser has been processing the error, this Exception creates and close it.
   */
  public SyntaxException(Parser parser)
   {
   // The message is "source [line]", or "? [line]" without a source; the parser is closed, so
   // later reads see end of input.
   super( ( parser.source == null ? "? [" : parser.source + " [" ) + Integer.toString( parser.line ) + "]" );
   parser.close();
   this.parser = parser;
   }

  /**
   * @return Parser that has thrown this Exception
   */
  public Parser parser()
   {
   return parser;
   }

  /**
   * @return Line of error
   */
  public int line()
   {
   return parser.line;
   }

  /**
   * @return Source of error
   */
  public String source()
   {
   return parser.source;
   }
  }
 }
