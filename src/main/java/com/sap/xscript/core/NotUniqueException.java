/*
 * Fatal exception for a uniqueness conflict, normally created through withMessage.
 */
package com.sap.xscript.core;

public class NotUniqueException extends FatalException
{
  protected NotUniqueException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public NotUniqueException() {
      super();
  }

    
  /**
   * Builds the exception with the given message and a null cause, then also sets that message on
   * it.
   */
  static public NotUniqueException withMessage(String message)
  {
    return newWithMessage(message);
  }

    
  static private NotUniqueException newWithMessage(String message)
  {
    
    NotUniqueException self = new NotUniqueException(message, null);
      
    self.setMessage(message);
    return self;
  }
  
}
