/*
 * Narrows an Object to AnyMap_Entry or throws CastException; null throws too, since instanceof
 * rejects null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_AnyMap_Entry
{
  public static AnyMap_Entry cast(Object the)
  {
    if (!(the instanceof AnyMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.AnyMap_Entry");
    return (AnyMap_Entry) the;
  }
}
