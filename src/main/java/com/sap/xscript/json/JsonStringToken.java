package com.sap.xscript.json;

/**
 * A normal XSON string value.
 */
public class JsonStringToken
extends JsonToken
{
  /**
   * The empty string token.
   */
  static final JsonStringToken EMPTY;

  static
  {
    // Shared instance returned by the tokenizer for every empty string literal.
    EMPTY = JsonStringToken.of( "" );
  }

  private String value_ = "";

  private JsonStringToken()
  {
  }

  public String getValue()
  {
    return value_;
  }

  /**
   * Returns a JSON string containing the given string value.
   */
  public static JsonStringToken of( String value )
  {
    JsonStringToken result = new JsonStringToken();
    result.value_ = value;
    return result;
  }

  public String toString()
  {
    // Reuses the JsonString escaping so tokens print the same way as element values.
    return JsonString.of( getValue() ).toString();
  }

  public int getType()
  {
    return JsonToken.STRING_VALUE;
  }
}
