/*
 * Narrows an Object to ErrorResponse, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ErrorResponse
{
  public static ErrorResponse cast(Object the)
  {
    if (!(the instanceof ErrorResponse))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ErrorResponse");
    return (ErrorResponse) the;
  }
}
