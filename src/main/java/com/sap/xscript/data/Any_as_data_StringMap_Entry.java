/*
 * Casts an object to StringMap_Entry, throwing a CastException naming that type otherwise; null
 * also fails the check.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_StringMap_Entry
{
  public static StringMap_Entry cast(Object the)
  {
    if (!(the instanceof StringMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.StringMap_Entry");
    return (StringMap_Entry) the;
  }
}
