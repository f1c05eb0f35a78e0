package com.sap.xscript.json;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.StringList;

/**
 * A container for text output being written during conversion of a
 * JsonElement to a string representation.
 */
public abstract class JsonOutputStream
{
  /**
   * Constructs and returns a new JsonOutputStream that collects output in
   * a CharBuffer.
   */
  public static JsonOutputStream withBuffer()
  {
    return new JsonOutputStreamWithBuffer();
  }

  /**
   * Clears the content of the output stream.
   */
  public abstract void clear();

  /**
   * Responsible for writing the JSON textual representation of the given
   * JsonElement e, and any nested elements, using the
   * JsonOutputStream.write... methods.
   */
  public void writeElement( JsonElement e )
  {
    // A null element writes the JSON literal null rather than failing.
    if ( e == null )
    {
      writeVerbatim( "null" );
    }
    else
    {
      switch ( e.getType() )
      {
      case JsonElement.TYPE_BOOLEAN:
        writeVerbatim( e.toString() );
        break;

      case JsonElement.TYPE_NUMBER:
        writeVerbatim( e.toString() );
        break;

      case JsonElement.TYPE_STRING:
        JsonString js = (JsonString)e;
        // Tick strings already carry their own quoting and backslash-slash delimiters, so they are
        // written as produced by toString and not escaped again.
        if ( js.isTick() )
        {
          writeVerbatim( js.toString() );
        }
        else
        {
          writeString( js.getValue() );
        }
        break;
    
      // array
      case JsonElement.TYPE_ARRAY:
        JsonArray ja = (JsonArray)e;
        writeChar( '[' );
        boolean first = true;
        int length = ja.length();
        for ( int i=0; i<length; ++i )
        {
          JsonElement item = ja.get( i );
          if ( first )
          {
            first = false;
          }
          else
          {
            writeChar( ',' );
          }
          // Nested elements recurse, so the output depth follows the nesting depth of the input.
          writeElement( item );
        }
        writeChar( ']' );
        break;
    
      // object
      case JsonElement.TYPE_OBJECT:
        JsonObject jo = (JsonObject)e;
        writeChar( '{' );

        first = true;
        StringList keys = jo.keys();
        // Keys are sorted before writing so the same object always yields the same text regardless
        // of insertion order.
        keys.sort();

        length = keys.length();
        for ( int i=0; i<length; ++i )
        {
          String key = keys.get( i );
          JsonElement item = jo.get( key );
          if ( first )
          {
            first = false;
          }
          else
          {
            writeChar( ',' );
          }
          writeString( key );
          writeChar( ':' );
          writeElement( item );
        }
        writeChar( '}' );
        break;
      
      default:
        throw new UndefinedException();
      }
    }
  }

  private void writeEscaped( String s )
  {
    int length = s.length();
    for ( int i=0; i<length; ++i )
    {
      char c = s.charAt( i );
      switch ( c )
      {
      case '"':
        writeChar( '\\' );
        writeChar( '"' );
        break;
      case '\\':
        writeChar( '\\' );
        writeChar( '\\' );
        break;
      default:
        // Control characters below space and the range 127 to 159 are escaped; all other
        // characters, including non-ASCII ones, are written as they are.
        if ( ( c < ' ' ) || ( ( c >= 127 ) && ( c <= 159 ) ) )
        {
          switch ( c )
          {
          case '\b':
            writeChar( '\\' );
            writeChar( 'b' );
            break;

          case '\f':
            writeChar( '\\' );
            writeChar( 'f' );
            break;

          case '\n':
            writeChar( '\\' );
            writeChar( 'n' );
            break;

          case '\r':
            writeChar( '\\' );
            writeChar( 'r' );
            break;

          case '\t':
            writeChar( '\\' );
            writeChar( 't' );
            break;

          default:
            writeChar( '\\' );
            writeChar( 'u' );
            writeHex4( c );
            break;
          }
        }
        else
        {
          writeChar( c );
        }
        break;
      }
    }
  }

  /**
   * Writes exactly four hex digits, most significant first; for example 159 gives r1=0, r2=0,
   * r3=9, r4=15, written as 009F. Only values below 65536 fit, which holds for a char.
   */
  private void writeHex4( int value )
  {
    int r4 = value % 16;
    value /= 16;
    int r3 = value % 16;
    value /= 16;
    int r2 = value % 16;
    value /= 16;
    int r1 = value % 16;
    writeChar( Base16Binary.getIntAsChar( r1 ) );
    writeChar( Base16Binary.getIntAsChar( r2 ) );
    writeChar( Base16Binary.getIntAsChar( r3 ) );
    writeChar( Base16Binary.getIntAsChar( r4 ) );
  }

  /**
   * Writes a single character to the output stream. Subclasses of
   * JsonOutputStream must override this method to implement writing to that
   * stream.
   */
  public abstract void writeChar( char c );

  /**
   * Writes escaped string s into the output stream, enclosed in '"'
   * characters.
   */
  public void writeString( String s )
  {
    writeChar( '"' );
    writeEscaped( s );
    writeChar( '"' );
  }

  /**
   * Writes string s verbatim to the output stream.
   */
  public void writeVerbatim( String s )
  {
    int length = s.length();
    for ( int i=0; i<length; ++i )
    {
      writeChar( s.charAt( i ) );
    }
  }

  /**
   * Returns the length of the content written to this
   * JsonOutputStream.
   */
  public abstract int length();

  /**
   * Returns the JSON textual representation of all data written to this
   * JsonOutputStream.
   */
  public abstract String toString();
}
