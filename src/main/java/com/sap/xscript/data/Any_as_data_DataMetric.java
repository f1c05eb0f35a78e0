/*
 * Narrows an Object to DataMetric or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataMetric
{
  public static DataMetric cast(Object the)
  {
    if (!(the instanceof DataMetric))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataMetric");
    return (DataMetric) the;
  }
}
