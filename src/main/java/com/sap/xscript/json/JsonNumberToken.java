/*
 * Number token that keeps the number as text. readElement turns it into a JsonNumber with the same
 * text.
 */
package com.sap.xscript.json;

public class JsonNumberToken extends JsonToken {
  /**
   * Ready-made tokens for the single digits. of does not reuse them, so only code that names these
   * constants gets them.
   */
  static final JsonNumberToken ZERO = JsonNumberToken.create("0");
  static final JsonNumberToken ONE = JsonNumberToken.create("1");
  static final JsonNumberToken TWO = JsonNumberToken.create("2");
  static final JsonNumberToken THREE = JsonNumberToken.create("3");
  static final JsonNumberToken FOUR = JsonNumberToken.create("4");
  static final JsonNumberToken FIVE = JsonNumberToken.create("5");
  static final JsonNumberToken SIX = JsonNumberToken.create("6");
  static final JsonNumberToken SEVEN = JsonNumberToken.create("7");
  static final JsonNumberToken EIGHT = JsonNumberToken.create("8");
  static final JsonNumberToken NINE = JsonNumberToken.create("9");

  private String value_ = "";

  private JsonNumberToken() {
    super();
  }

  private static JsonNumberToken create(String value) {
    JsonNumberToken result = new JsonNumberToken();
    result.value_ = value;
    return result;
  }

  public String getValue() {
    return this.value_;
  }

  public static JsonNumberToken of(String value) {
    return JsonNumberToken.create(value);
  }

  /**
   * Goes through JsonNumber.of only to reach its toString, which returns the same text.
   */
  public String toString() {
    return JsonNumber.of(this.getValue()).toString();
  }

  /**
   * Returns the same code as JsonNumber.getType.
   */
  public int getType() {
    return 2;
  }
}
