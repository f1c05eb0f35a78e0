/*
 * Narrows an Object to SimpleTypeMap_Entry, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_SimpleTypeMap_Entry
{
  public static SimpleTypeMap_Entry cast(Object the)
  {
    if (!(the instanceof SimpleTypeMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.SimpleTypeMap_Entry");
    return (SimpleTypeMap_Entry) the;
  }
}
