/*
 * Narrows an Object to EnumType, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EnumType
{
  public static EnumType cast(Object the)
  {
    if (!(the instanceof EnumType))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EnumType");
    return (EnumType) the;
  }
}
