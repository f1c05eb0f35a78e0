/*
 * Narrows an Object to GuidValue, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GuidValue
{
  public static GuidValue cast(Object the)
  {
    if (!(the instanceof GuidValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.GuidValue");
    return (GuidValue) the;
  }
}
