package com.sap.xscript.json;

import com.sap.xscript.core.NullableObject;

/**
 * A static helper class for writing JSON/XSON data structures (given as
 * JsonElement instances) to a string representation.
 */
public abstract class JsonWriter
{
  /**
   * Writes the given JSON data structure to a JSON string representation.
   */
  public static String write( JsonElement element )
  {
    // A null element is written through NullableObject and does not throw.
    return NullableObject.toString( element );
  }
}
