/*
 * Singleton token for the JSON literal null; the private constructor keeps TOKEN the only
 * instance.
 */
package com.sap.xscript.json;

class JsonNullValue extends JsonToken {
  public static final JsonToken TOKEN = new JsonNullValue();

  private JsonNullValue() {
    super();
  }

  public int getType() {
    return 0;
  }

  public String toString() {
    return "null";
  }
}
