/*
 * Narrows an Object to GeometryMultiLineString, throwing CastException for null or any other
 * runtime type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryMultiLineString
{
  public static GeometryMultiLineString cast(Object the)
  {
    if (!(the instanceof GeometryMultiLineString))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeometryMultiLineString");
    return (GeometryMultiLineString) the;
  }
}
