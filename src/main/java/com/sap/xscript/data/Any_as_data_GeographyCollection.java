/*
 * Narrows an Object to GeographyCollection, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyCollection
{
  public static GeographyCollection cast(Object the)
  {
    if (!(the instanceof GeographyCollection))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeographyCollection");
    return (GeographyCollection) the;
  }
}
