/*
 * Narrows an Object to GeometryMultiPolygon, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryMultiPolygon
{
  public static GeometryMultiPolygon cast(Object the)
  {
    if (!(the instanceof GeometryMultiPolygon))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeometryMultiPolygon");
    return (GeometryMultiPolygon) the;
  }
}
