/*
 * Singleton token for '}'; the private constructor leaves TOKEN as its only instance.
 */
package com.sap.xscript.json;

class JsonEndObject extends JsonToken {
  public static final JsonToken TOKEN = new JsonEndObject();

  private JsonEndObject() {
    super();
  }

  public int getType() {
    return 9;
  }

  public String toString() {
    return "}";
  }
}
