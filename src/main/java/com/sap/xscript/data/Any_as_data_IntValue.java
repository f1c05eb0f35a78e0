/*
 * Narrows an Object to IntValue, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_IntValue
{
  public static IntValue cast(Object the)
  {
    if (!(the instanceof IntValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.IntValue");
    return (IntValue) the;
  }
}
