/*
 * Narrows an Object to DataSchema or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DataSchema
{
  public static DataSchema cast(Object the)
  {
    if (!(the instanceof DataSchema))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DataSchema");
    return (DataSchema) the;
  }
}
