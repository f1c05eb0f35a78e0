/*
 * Signals malformed Atom data; the static factories fill the message or the cause both through the
 * constructor and through the inherited setters.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.DataFormatException;

public class AtomException extends DataFormatException {
  /**
   * Builds a parse failure message. When the type starts with 'integer' and the value contains a
   * dot, e.g. '1.5' as 'integer', a hint about zero-scale decimal definitions in the service
   * metadata is appended; otherwise the hint is empty.
   */
  public static AtomException cannotParse(String value, String type) {
    String hint = "";
    if (StringFunction.startsWith(type, "integer") && StringFunction.includes(value, ".")) {
      hint = CharBuffer.join3(
        " Please check the OData service metadata for definitions (e.g. Property, Parameter or ReturnType) with Type=\"Edm.Decimal\" and Scale=\"0\"",
        " (or unspecified scale, which defaults to zero). For decimal-typed definitions with zero scale, data values with a decimal point are not valid.",
        " Most likely, this exception is due to incorrect service metadata. Please report this issue to the service developer."
      );
    }
    return AtomException.withMessage(CharBuffer.join6("Cannot parse value '", value, "' as type '", type, "'.", hint));
  }

  public static AtomException withCause(RuntimeException cause) {
    return newWithCause(cause);
  }

  public static AtomException withMessage(String message) {
    return newWithMessage(message);
  }

  protected AtomException(String message, Throwable cause) {
    super(message, cause);
  }

  public AtomException() {
  }

  /**
   * The message stays null here; only the cause is recorded.
   */
  private static AtomException newWithCause(RuntimeException cause) {
    final AtomException result;
    result = new AtomException(null, cause);
    result.setCause(cause);
    return result;
  }

  /**
   * The cause stays null here; only the message is recorded.
   */
  private static AtomException newWithMessage(String message) {
    final AtomException result;
    result = new AtomException(message, null);
    result.setMessage(message);
    return result;
  }
}
