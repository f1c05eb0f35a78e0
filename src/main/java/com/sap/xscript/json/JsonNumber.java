/*
 * Holds a JSON number as its source text, so "1.50" keeps both digits and toString returns it
 * unchanged. of always builds a new instance and never returns zero.
 */
package com.sap.xscript.json;

public class JsonNumber extends JsonElement {
  public static final JsonNumber zero = create("0");

  private String value_ = "";

  private JsonNumber() {
    super();
  }

  private static JsonNumber create(String value) {
    JsonNumber result = new JsonNumber();
    result.value_ = value;
    return result;
  }

  public String getValue() {
    return this.value_;
  }

  public static JsonNumber of(String value) {
    return JsonNumber.create(value);
  }

  public String toString() {
    return this.getValue();
  }

  public int getType() {
    return 2;
  }
}
