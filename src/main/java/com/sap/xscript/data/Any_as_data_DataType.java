/*
 * Narrows an Object to DataType or throws CastException; null throws too, since instanceof rejects
 * it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataType
{
  public static DataType cast(Object the)
  {
    if (!(the instanceof DataType))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataType");
    return (DataType) the;
  }
}
