/*
 * Narrows an Object to LineStringCoordinates, throwing CastException for null or any other runtime
 * type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_LineStringCoordinates
{
  public static LineStringCoordinates cast(Object the)
  {
    if (!(the instanceof LineStringCoordinates))
      throw CastException.cannotCast(the, "com.sap.xscript.data.LineStringCoordinates");
    return (LineStringCoordinates) the;
  }
}
