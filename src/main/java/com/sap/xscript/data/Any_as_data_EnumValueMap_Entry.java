/*
 * Narrows an Object to EnumValueMap_Entry, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EnumValueMap_Entry
{
  public static EnumValueMap_Entry cast(Object the)
  {
    if (!(the instanceof EnumValueMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EnumValueMap_Entry");
    return (EnumValueMap_Entry) the;
  }
}
