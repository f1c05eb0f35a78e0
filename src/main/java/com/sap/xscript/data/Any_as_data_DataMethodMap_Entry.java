/*
 * Narrows an Object to DataMethodMap_Entry or throws CastException; null throws too, since
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataMethodMap_Entry
{
  public static DataMethodMap_Entry cast(Object the)
  {
    if (!(the instanceof DataMethodMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataMethodMap_Entry");
    return (DataMethodMap_Entry) the;
  }
}
