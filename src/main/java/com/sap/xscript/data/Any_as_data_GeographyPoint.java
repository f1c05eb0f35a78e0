/*
 * Narrows an Object to GeographyPoint, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyPoint
{
  public static GeographyPoint cast(Object the)
  {
    if (!(the instanceof GeographyPoint))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeographyPoint");
    return (GeographyPoint) the;
  }
}
