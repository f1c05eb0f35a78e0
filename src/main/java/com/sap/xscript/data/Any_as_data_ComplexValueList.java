/*
 * Narrows an Object to ComplexValueList or throws CastException; null throws too, since instanceof
 * is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ComplexValueList
{
  public static ComplexValueList cast(Object the)
  {
    if (!(the instanceof ComplexValueList))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ComplexValueList");
    return (ComplexValueList) the;
  }
}
