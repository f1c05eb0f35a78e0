/*
 * Narrows an Object to GeometryLineString, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryLineString
{
  public static GeometryLineString cast(Object the)
  {
    if (!(the instanceof GeometryLineString))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeometryLineString");
    return (GeometryLineString) the;
  }
}
