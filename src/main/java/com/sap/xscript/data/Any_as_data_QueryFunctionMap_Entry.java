/*
 * Narrows an Object to QueryFunctionMap_Entry, throwing CastException for null or any other
 * runtime type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_QueryFunctionMap_Entry
{
  public static QueryFunctionMap_Entry cast(Object the)
  {
    if (!(the instanceof QueryFunctionMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.QueryFunctionMap_Entry");
    return (QueryFunctionMap_Entry) the;
  }
}
