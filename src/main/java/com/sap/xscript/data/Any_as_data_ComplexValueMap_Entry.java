/*
 * Narrows an Object to ComplexValueMap_Entry or throws CastException; null throws too, because
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ComplexValueMap_Entry
{
  public static ComplexValueMap_Entry cast(Object the)
  {
    if (!(the instanceof ComplexValueMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ComplexValueMap_Entry");
    return (ComplexValueMap_Entry) the;
  }
}
