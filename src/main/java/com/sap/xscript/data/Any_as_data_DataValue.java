/*
 * Narrows an Object to DataValue or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataValue
{
  public static DataValue cast(Object the)
  {
    if (!(the instanceof DataValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataValue");
    return (DataValue) the;
  }
}
