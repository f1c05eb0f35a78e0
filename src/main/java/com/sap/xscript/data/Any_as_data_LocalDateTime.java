/*
 * Narrows an Object to LocalDateTime, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_LocalDateTime
{
  public static LocalDateTime cast(Object the)
  {
    if (!(the instanceof LocalDateTime))
      throw CastException.cannotCast(the, "com.sap.xscript.data.LocalDateTime");
    return (LocalDateTime) the;
  }
}
