/*
 * Fatal exception type with a no-argument constructor and a message-and-cause constructor for
 * subclasses.
 */
package com.sap.xscript.core;

public class NotImplementedException extends FatalException
{
  protected NotImplementedException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public NotImplementedException() {
      super();
  }

      
}
