/*
 * Narrows an Object to DataSchemaMap_Entry or throws CastException; null throws too, since
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataSchemaMap_Entry
{
  public static DataSchemaMap_Entry cast(Object the)
  {
    if (!(the instanceof DataSchemaMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataSchemaMap_Entry");
    return (DataSchemaMap_Entry) the;
  }
}
