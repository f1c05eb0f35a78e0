/*
 * Narrows an Object to GeometryPolygon, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryPolygon
{
  public static GeometryPolygon cast(Object the)
  {
    if (!(the instanceof GeometryPolygon))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeometryPolygon");
    return (GeometryPolygon) the;
  }
}
