/*
 * Narrows an Object to PointCoordinates, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_PointCoordinates
{
  public static PointCoordinates cast(Object the)
  {
    if (!(the instanceof PointCoordinates))
      throw CastException.cannotCast(the, "com.sap.xscript.data.PointCoordinates");
    return (PointCoordinates) the;
  }
}
