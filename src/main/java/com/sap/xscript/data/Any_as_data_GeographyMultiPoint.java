/*
 * Narrows an Object to GeographyMultiPoint, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyMultiPoint
{
  public static GeographyMultiPoint cast(Object the)
  {
    if (!(the instanceof GeographyMultiPoint))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeographyMultiPoint");
    return (GeographyMultiPoint) the;
  }
}
