/*
 * Narrows an Object to GeometryMultiPoint, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryMultiPoint
{
  public static GeometryMultiPoint cast(Object the)
  {
    if (!(the instanceof GeometryMultiPoint))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeometryMultiPoint");
    return (GeometryMultiPoint) the;
  }
}
