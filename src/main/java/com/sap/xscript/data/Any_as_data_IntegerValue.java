/*
 * Narrows an Object to IntegerValue, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_IntegerValue
{
  public static IntegerValue cast(Object the)
  {
    if (!(the instanceof IntegerValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.IntegerValue");
    return (IntegerValue) the;
  }
}
