package com.sap.xscript.json;

import com.sap.xscript.core.StringFunction;

/**
 * A normal XSON string value.
 */
public class JsonString
extends JsonElement
{
  /**
   * The empty string.
   */
  public static final JsonString empty;

  static
  {
    // A shared instance; callers must not change its value.
    empty = JsonString.of( "" );
  }

  private String _value_ = "";

  JsonString()
  {
  }

  public String getValue()
  {
    return get_value();
  }

  private String get_value()
  {
    return _value_;
  }

  /**
   * Returns a JSON string containing the given string value.
   */
  public static JsonString of( String value )
  {
    JsonString result = new JsonString();
    // The value is stored as given and is not checked for null.
    result._value_ = value;
    return result;
  }

  /**
   * Returns the JSON string representation of this value: the string is
   * converted to a JSON value representation enclosed in double quotes.
   */
  public String toString()
  {
    return StringFunction.toJSON( getValue() );
  }

  /**
   * Returns the unquoted value of a string JSON element. For a tick
   * string, the value is enclosed in '/' characters.
   */
  String unquoted()
  {
    // A plain string has no tick delimiters, so the unquoted form is the raw value.
    return get_value();
  }

  public int getType()
  {
    return JsonToken.STRING_VALUE;
  }

  /**
   * Writers check this to decide whether a string needs escaping or is written in its tick form.
   */
  boolean isTick()
  {
    return false;
  }
}
