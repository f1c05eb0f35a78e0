/*
 * Narrows an Object to GeometryCollection, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryCollection
{
  public static GeometryCollection cast(Object the)
  {
    if (!(the instanceof GeometryCollection))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeometryCollection");
    return (GeometryCollection) the;
  }
}
