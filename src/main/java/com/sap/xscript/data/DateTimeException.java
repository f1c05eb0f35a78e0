/*
 * The error that DateTimeParser.badValue throws, with no message, when date or time text fails to
 * parse.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ExceptionBase;

class DateTimeException extends ExceptionBase {

  protected DateTimeException(final String message, final Throwable cause){
    super(message, cause);
  }

  public DateTimeException(){
  }
}
