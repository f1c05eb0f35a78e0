/*
 * Narrows an Object to DataTypeMap_Entry or throws CastException; null throws too, since
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataTypeMap_Entry
{
  public static DataTypeMap_Entry cast(Object the)
  {
    if (!(the instanceof DataTypeMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataTypeMap_Entry");
    return (DataTypeMap_Entry) the;
  }
}
