/*
 * Narrows an Object to GeometryValue, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryValue
{
  public static GeometryValue cast(Object the)
  {
    if (!(the instanceof GeometryValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeometryValue");
    return (GeometryValue) the;
  }
}
