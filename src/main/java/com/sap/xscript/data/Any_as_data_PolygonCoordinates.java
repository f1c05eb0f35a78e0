/*
 * Narrows an Object to PolygonCoordinates, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_PolygonCoordinates
{
  public static PolygonCoordinates cast(Object the)
  {
    if (!(the instanceof PolygonCoordinates))
      throw CastException.cannotCast(the, "com.sap.xscript.data.PolygonCoordinates");
    return (PolygonCoordinates) the;
  }
}
