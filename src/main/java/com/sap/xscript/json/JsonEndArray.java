/*
 * Singleton token for ']'; the private constructor leaves TOKEN as its only instance.
 */
package com.sap.xscript.json;

class JsonEndArray extends JsonToken {
  public static final JsonToken TOKEN = new JsonEndArray();

  private JsonEndArray() {
    super();
  }

  public int getType() {
    return 7;
  }

  public String toString() {
    return "]";
  }
}
