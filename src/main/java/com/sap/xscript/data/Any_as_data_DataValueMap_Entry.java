/*
 * Narrows an Object to DataValueMap_Entry or throws CastException; null throws too, since
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataValueMap_Entry
{
  public static DataValueMap_Entry cast(Object the)
  {
    if (!(the instanceof DataValueMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataValueMap_Entry");
    return (DataValueMap_Entry) the;
  }
}
