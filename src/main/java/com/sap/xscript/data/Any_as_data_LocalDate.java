/*
 * Narrows an Object to LocalDate, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_LocalDate
{
  public static LocalDate cast(Object the)
  {
    if (!(the instanceof LocalDate))
      throw CastException.cannotCast(the, "com.sap.xscript.data.LocalDate");
    return (LocalDate) the;
  }
}
