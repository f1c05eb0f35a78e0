/*
 * Narrows an Object to GeographyValue, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyValue
{
  public static GeographyValue cast(Object the)
  {
    if (!(the instanceof GeographyValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeographyValue");
    return (GeographyValue) the;
  }
}
