/*
 * Narrows an Object to ComplexValue or throws CastException; null throws too, since instanceof
 * rejects null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ComplexValue
{
  public static ComplexValue cast(Object the)
  {
    if (!(the instanceof ComplexValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ComplexValue");
    return (ComplexValue) the;
  }
}
