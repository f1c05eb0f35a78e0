/*
 * Narrows an Object to LocalTime, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_LocalTime
{
  public static LocalTime cast(Object the)
  {
    if (!(the instanceof LocalTime))
      throw CastException.cannotCast(the, "com.sap.xscript.data.LocalTime");
    return (LocalTime) the;
  }
}
