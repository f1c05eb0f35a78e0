/*
 * Narrows an Object to LongValue, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_LongValue
{
  public static LongValue cast(Object the)
  {
    if (!(the instanceof LongValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.LongValue");
    return (LongValue) the;
  }
}
