/*
 * Narrows an Object to GeometryPoint, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryPoint
{
  public static GeometryPoint cast(Object the)
  {
    if (!(the instanceof GeometryPoint))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeometryPoint");
    return (GeometryPoint) the;
  }
}
