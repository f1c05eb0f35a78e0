/*
 * Narrows an Object to DataPath or throws CastException; null throws too, since instanceof rejects
 * it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataPath
{
  public static DataPath cast(Object the)
  {
    if (!(the instanceof DataPath))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataPath");
    return (DataPath) the;
  }
}
