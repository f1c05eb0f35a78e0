/*
 * Narrows an Object to DataValueList or throws CastException; null throws too, since instanceof
 * rejects null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataValueList
{
  public static DataValueList cast(Object the)
  {
    if (!(the instanceof DataValueList))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataValueList");
    return (DataValueList) the;
  }
}
