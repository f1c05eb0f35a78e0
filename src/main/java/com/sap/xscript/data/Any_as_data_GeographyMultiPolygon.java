/*
 * Narrows an Object to GeographyMultiPolygon, throwing CastException for null or any other runtime
 * type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyMultiPolygon
{
  public static GeographyMultiPolygon cast(Object the)
  {
    if (!(the instanceof GeographyMultiPolygon))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeographyMultiPolygon");
    return (GeographyMultiPolygon) the;
  }
}
