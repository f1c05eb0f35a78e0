/*
 * Narrows an Object to GeographyPolygon, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyPolygon
{
  public static GeographyPolygon cast(Object the)
  {
    if (!(the instanceof GeographyPolygon))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeographyPolygon");
    return (GeographyPolygon) the;
  }
}
