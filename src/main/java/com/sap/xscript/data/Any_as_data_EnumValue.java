/*
 * Narrows an Object to EnumValue, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EnumValue
{
  public static EnumValue cast(Object the)
  {
    if (!(the instanceof EnumValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EnumValue");
    return (EnumValue) the;
  }
}
