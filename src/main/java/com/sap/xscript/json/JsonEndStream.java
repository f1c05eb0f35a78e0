/*
 * Singleton token marking the end of input; its text is "(end-of-stream)".
 */
package com.sap.xscript.json;

class JsonEndStream extends JsonToken {
  public static final JsonToken TOKEN = new JsonEndStream();

  private JsonEndStream() {
    super();
  }

  public int getType() {
    return 10;
  }

  public String toString() {
    return "(end-of-stream)";
  }
}
