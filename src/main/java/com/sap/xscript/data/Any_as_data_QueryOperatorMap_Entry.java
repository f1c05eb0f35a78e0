/*
 * Narrows an Object to QueryOperatorMap_Entry, throwing CastException for null or any other
 * runtime type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_QueryOperatorMap_Entry
{
  public static QueryOperatorMap_Entry cast(Object the)
  {
    if (!(the instanceof QueryOperatorMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.QueryOperatorMap_Entry");
    return (QueryOperatorMap_Entry) the;
  }
}
