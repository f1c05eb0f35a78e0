/*
 * Narrows an Object to DataMethod or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataMethod
{
  public static DataMethod cast(Object the)
  {
    if (!(the instanceof DataMethod))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataMethod");
    return (DataMethod) the;
  }
}
