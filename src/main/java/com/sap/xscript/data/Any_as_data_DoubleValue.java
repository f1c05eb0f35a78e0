/*
 * Narrows an Object to DoubleValue or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DoubleValue
{
  public static DoubleValue cast(Object the)
  {
    if (!(the instanceof DoubleValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DoubleValue");
    return (DoubleValue) the;
  }
}
