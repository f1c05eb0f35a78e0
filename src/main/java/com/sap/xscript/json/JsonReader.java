package com.sap.xscript.json;

/**
 * A static helper class for reading JSON/XSON data structures from string
 * input.
 */
public abstract class JsonReader
{
  /**
   * Parses the given string and returns the parsed JSON data structure.
   */
  public static JsonElement read( String text )
  {
    // Parsing is delegated entirely to JsonElement.parse.
    return JsonElement.parse( text );
  }
}
