/*
 * Exception type with no members of its own, built through ExceptionBase constructors.
 */
package com.sap.xscript.core;

class StackDumpException extends ExceptionBase {

  protected StackDumpException(String message, Throwable initializer) {
    super(message, initializer);
  }
  
  public StackDumpException() {
    super();
  }

}
