/*
 * Narrows an Object to EnumTypeMap_Entry, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EnumTypeMap_Entry
{
  public static EnumTypeMap_Entry cast(Object the)
  {
    if (!(the instanceof EnumTypeMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EnumTypeMap_Entry");
    return (EnumTypeMap_Entry) the;
  }
}
