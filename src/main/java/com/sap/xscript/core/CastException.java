package com.sap.xscript.core;

/**
 * Arises when an exception occurs during a cast operation.
 * xdocumentation CastException extends com.sap.xscript.core.CastException;
 * @xcategory FinalType
 * @xschema schema
 */
public class CastException extends FatalException {

  /**
   * Leaves the message to setMessage in newWithMessage rather than relying on the super constructor alone.
   */
  protected CastException(String message, Throwable cause) {
    super(message, cause);
  }

  public CastException() {
  }

  public static CastException cannotCast(Object value, String type) {
    if (value == null) {
      // The type name is quoted in the message; a null value reports no runtime class.
      return withMessage(CharBuffer.join3("Cannot cast null value to type '", type, "'."));
    }
    // The runtime class of value comes from ClassName.of, and the target type is given as passed.
    return withMessage(CharBuffer.join5("Cannot cast value of type '", ClassName.of(value), "' to value of type '", type, "'."));
  }

  public static CastException withMessage(String message) {
    return newWithMessage(message);
  }

  private static CastException newWithMessage(String message) {
    // The cause is always null for exceptions built here.
    CastException result = new CastException(message, null);
    result.setMessage(message);
    return result;
  }

}
