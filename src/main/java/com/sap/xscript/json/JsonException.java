/*
 * Builds JSON format errors through static factories. One builds from a message, one wraps a
 * runtime cause, and one reports a value that cannot be parsed as a given type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.DataFormatException;

public class JsonException extends DataFormatException {
  protected JsonException(String message, Throwable cause) {
    super(message, cause);
  }

  public JsonException() {
  }

  /**
   * Appends the longer hint only when the type starts with "integer" and the value contains a '.'.
   * For value "1.5" and type "integer", the message gets the metadata advice; for "15", it ends
   * after the quoted type.
   */
  public static JsonException cannotParse(String value, String type) {
    return JsonException.withMessage(
        CharBuffer.join6(
            "Cannot parse value '",
            value,
            "' as type '",
            type,
            "'.",
            StringFunction.startsWith(type, "integer") && StringFunction.includes(value, ".")
                ? CharBuffer.join3(
                    " Please check the OData service metadata for definitions (e.g. Property, Parameter or ReturnType)"
                        + " with Type=\"Edm.Decimal\" and Scale=\"0\"",
                    " (or unspecified scale, which defaults to zero). For decimal-typed definitions with zero scale,"
                        + " data values with a decimal point are not valid.",
                    " Most likely, this exception is due to incorrect service metadata."
                        + " Please report this issue to the service developer.")
                : ""));
  }

  public static JsonException withCause(RuntimeException cause) {
    return JsonException.fromCause(cause);
  }

  /**
   * The argument becomes the message text as it is; nothing is formatted into it.
   */
  public static JsonException withMessage(String format) {
    return JsonException.fromMessage(format);
  }

  /**
   * The message stays null. The cause is passed to the constructor and is also set again through
   * setCause.
   */
  private static JsonException fromCause(RuntimeException cause) {
    JsonException e = new JsonException(null, cause);
    e.setCause(cause);
    return e;
  }

  private static JsonException fromMessage(String format) {
    JsonException e = new JsonException(format, null);
    e.setMessage(format);
    return e;
  }
}
