/*
 * Fatal exception thrown by the Nullable helpers when a null is read as a value.
 */
package com.sap.xscript.core;

public class NullValueException extends FatalException
{
  protected NullValueException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public NullValueException() {
      super();
  }

      
}
