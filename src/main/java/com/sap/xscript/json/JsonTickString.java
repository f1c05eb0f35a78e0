package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;

/**
 * A tick XSON string value. A tick string is written as a JSON string
 * whose content is delimited by backslash-forward-slash sequences.
 */
class JsonTickString
extends JsonString
{
  private String tick;

  private JsonTickString()
  {
    tick = "";
  }

  /**
   * Returns the value of the tick string element.
   */
  public String getValue()
  {
    return tick;
  }

  /**
   * Returns a tick XSON string value containing the given string as tick.
   */
  public static JsonTickString ofTick( String value )
  {
    return newWithTick( value );
  }

  /**
   * Returns the string converted to JSON/XSON data, where the tick is
   * enclosed by '\/' and '\/' inside the double quotes.
   */
  public String toString()
  {
    // For example the tick abc is written as "\/abc\/", so the content is not escaped.
    return CharBuffer.join3( "\"\\/", tick, "\\/\"" );
  }

  /**
   * Returns the tick value enclosed in '/' characters.
   */
  String unquoted()
  {
    // For example the tick abc gives /abc/.
    return CharBuffer.join3( "/", getValue(), "/" );
  }

  private static JsonTickString newWithTick( String value )
  {
    JsonTickString result = new JsonTickString();
    result.tick = value;
    return result;
  }

  boolean isTick()
  {
    return true;
  }
}
