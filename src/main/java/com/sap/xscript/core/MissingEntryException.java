/*
 * Fatal error raised when a required map entry is absent or null, as thrown by getRequired in the
 * map classes.
 */
package com.sap.xscript.core;

public class MissingEntryException extends FatalException
{
  protected MissingEntryException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public MissingEntryException() {
      super();
  }

    
  /**
   * Factory used by callers; the exception carries the message and no cause.
   */
  static public MissingEntryException withMessage(String message)
  {
    return newWithMessage(message);
  }

    
  static private MissingEntryException newWithMessage(String message)
  {
    
    MissingEntryException self = new MissingEntryException(message, null);
      
    self.setMessage(message);
    return self;
  }
  
}
