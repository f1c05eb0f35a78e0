/*
 * Narrows an Object to GeographyLineString, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyLineString
{
  public static GeographyLineString cast(Object the)
  {
    if (!(the instanceof GeographyLineString))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GeographyLineString");
    return (GeographyLineString) the;
  }
}
