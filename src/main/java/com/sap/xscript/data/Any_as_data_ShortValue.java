/*
 * Narrows an Object to ShortValue, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ShortValue
{
  public static ShortValue cast(Object the)
  {
    if (!(the instanceof ShortValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ShortValue");
    return (ShortValue) the;
  }
}
