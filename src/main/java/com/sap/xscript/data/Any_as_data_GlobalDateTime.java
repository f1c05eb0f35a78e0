/*
 * Narrows an Object to GlobalDateTime, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GlobalDateTime
{
  public static GlobalDateTime cast(Object the)
  {
    if (!(the instanceof GlobalDateTime))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GlobalDateTime");
    return (GlobalDateTime) the;
  }
}
