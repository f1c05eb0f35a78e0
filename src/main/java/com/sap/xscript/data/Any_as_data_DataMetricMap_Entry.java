/*
 * Narrows an Object to DataMetricMap_Entry or throws CastException; null throws too, since
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataMetricMap_Entry
{
  public static DataMetricMap_Entry cast(Object the)
  {
    if (!(the instanceof DataMetricMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataMetricMap_Entry");
    return (DataMetricMap_Entry) the;
  }
}
