/*
 * Narrows an Object to FloatValue, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_FloatValue
{
  public static FloatValue cast(Object the)
  {
    if (!(the instanceof FloatValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.FloatValue");
    return (FloatValue) the;
  }
}
