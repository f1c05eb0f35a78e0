/*
 * Narrows an Object to GeographyMultiLineString, throwing CastException for null or any other
 * runtime type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyMultiLineString
{
  public static GeographyMultiLineString cast(Object the)
  {
    if (!(the instanceof GeographyMultiLineString))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeographyMultiLineString");
    return (GeographyMultiLineString) the;
  }
}
