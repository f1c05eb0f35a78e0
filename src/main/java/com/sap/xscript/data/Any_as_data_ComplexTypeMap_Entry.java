/*
 * Narrows an Object to ComplexTypeMap_Entry or throws CastException; null throws too, since
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ComplexTypeMap_Entry
{
  public static ComplexTypeMap_Entry cast(Object the)
  {
    if (!(the instanceof ComplexTypeMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ComplexTypeMap_Entry");
    return (ComplexTypeMap_Entry) the;
  }
}
