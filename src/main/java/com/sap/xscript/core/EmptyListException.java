package com.sap.xscript.core;

public class EmptyListException extends FatalException
{

  /* constructors */

  /**
   * Constructor with error message and detailed description. Called from
   * subclass.
   */
  protected EmptyListException(String _message, Throwable _detail)
  {
    // Only subclasses and the factory below pass a message and detail through this constructor.
    super(_message, _detail);
  }

  /**
   * Constructor.
   */
  public EmptyListException()
  {
  }

  /* factory methods */

  /**
   * Creates error with error message.
   */
  public static EmptyListException withMessage(String _message)
  {
    // Creates an error whose detail is always null.
    return newWithMessage(_message);
  }

  /* private declarations */

  private static EmptyListException newWithMessage(String _message)
  {
    EmptyListException result = new EmptyListException(_message, null);
    // The message is given to the superclass constructor and also set again through setMessage.
    result.setMessage(_message);
    return result;
  }
}
