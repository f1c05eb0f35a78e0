package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;

/**
 * Static helper class for pretty printing JSON/XSON data: nested arrays
 * and objects are printed multi-line, with nesting indicated by
 * indentation.
 */
public abstract class JsonPretty
{
  /**
   * Returns true, if the given element is a JSON array whose elements are
   * all simple values.
   */
  private static boolean allBasic( JsonElement element )
  {
    // Returns false for anything that is not an array, so objects and simple values never count as
    // all basic.
    if ( element instanceof JsonArray )
    {
      JsonArray array = (JsonArray)element;
      int length = array.length();
      for ( int i=0; i<length; ++i )
      {
        JsonElement item = array.get( i );
        if ( item instanceof JsonArray )
        {
          return false;
        }
        if ( item instanceof JsonObject )
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Returns true, if the given element is an empty array or object.
   */
  private static boolean isEmpty( JsonElement element )
  {
    if ( element instanceof JsonArray )
    {
      JsonArray array = (JsonArray)element;
      return array.length() == 0;
    }
    if ( element instanceof JsonObject )
    {
      JsonObject object = (JsonObject)element;
      return object.size() == 0;
    }
    return false;
  }

  /**
   * Prints the given JSON data structure to a string in a human-readable
   * format.
   */
  public static String print( JsonElement element )
  {
    return print( element, 0 );
  }

  /**
   * Prints the given JSON data structure to a string in a human-readable
   * format, indenting all lines by the given number of space characters.
   */
  public static String print( JsonElement element, int indent )
  {
    // Only the first line receives the leading indent here; write indents the following lines
    // itself.
    return CharBuffer.join2( StringFunction.repeat( " ", indent ), write( element, indent ) );
  }

  /**
   * Writes the given JSON data structure to a string in a human-readable
   * format, without indentation.
   */
  private static String write( JsonElement element )
  {
    return write( element, 0 );
  }

  /**
   * Writes the given JSON data structure to a string in a human-readable
   * format, with respect to the given indentation depth.
   */
  private static String write( JsonElement element, int indent )
  {
    if ( element instanceof JsonArray )
    {
      JsonArray array = (JsonArray)element;
      CharBuffer buffer = new CharBuffer();
      // Arrays holding only simple values are kept on one line, for example [1, 2, "a"].
      if ( allBasic( array ) )
      {
        buffer.add( '[' );
        boolean first = true;
        int length = array.length();
        for ( int i=0; i<length; ++i )
        {
          JsonElement subitem = array.get( i );
          if ( first )
          {
            first = false;
          }
          else
          {
            buffer.append( ", " );
          }
          // Simple values are printed with their JSON form, and null items print through
          // NullableObject.
          buffer.append( NullableObject.toString( subitem ) );
        }
        buffer.add( ']' );
      }
      else
      {
        String prefix = StringFunction.repeat( " ", indent );
        String nextIndent = CharBuffer.join2( prefix, "  " );
        buffer.add( '[' );
        boolean first = true;
        int length = array.length();
        for ( int i=0; i<length; ++i )
        {
          JsonElement subitem = array.get( i );
          if ( first )
          {
            first = false;
          }
          else
          {
            buffer.append( "," );
          }
          buffer.append( "\n" );
          buffer.append( nextIndent );
          // Each nesting level adds two spaces to the indentation.
          buffer.append( write( subitem, indent+2 ) );
        }
        buffer.append( "\n" );
        buffer.append( prefix );
        buffer.add( ']' );
      }
      return buffer.toString();
    }
    if ( element instanceof JsonObject )
    {
      JsonObject object = (JsonObject)element;
      // Empty objects print as {} instead of an opening and closing brace on separate lines.
      if ( object.size() == 0 )
      {
        return "{}";
      }
      String prefix = StringFunction.repeat( " ", indent );
      String nextIndent = CharBuffer.join2( prefix, "  " );
      CharBuffer buffer = new CharBuffer();
      buffer.add( '{' );
      boolean first = true;
      StringList elementNames = object.keys();
      // Keys are sorted so the output order does not depend on insertion order.
      elementNames.sort();
      int length = elementNames.length();
      for ( int i=0; i<length; ++i )
      {
        String elementName = elementNames.get( i );
        JsonElement element2 = object.get( elementName );
        if ( first )
        {
          first = false;
        }
        else
        {
          buffer.append( "," );
        }
        buffer.add( '\n' );
        buffer.append( nextIndent );
        buffer.append( StringFunction.toJSON( elementName ) );
        if ( ( element2 instanceof JsonArray ) || ( element2 instanceof JsonObject ) )
        {
          // One-line arrays and empty containers stay on the same line as their key; other
          // containers start on the next line at the key's indentation.
          if ( allBasic( element2 ) || isEmpty( element2 )  )
          {
            buffer.append( ": " );
          }
          else
          {
            buffer.append( ":\n" );
            buffer.append( nextIndent );
          }
        }
        else
        {
          buffer.append( ": " );
        }
        buffer.append( write( element2, indent+2 ) );
      }
      buffer.append( "\n" );
      buffer.append( prefix );
      buffer.add( '}' );
      return buffer.toString();
    }
    return NullableObject.toString( element );
  }
}
