/*
 * Narrows an Object to DecimalValue or throws CastException; null throws too, since instanceof
 * rejects null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DecimalValue
{
  public static DecimalValue cast(Object the)
  {
    if (!(the instanceof DecimalValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.DecimalValue");
    return (DecimalValue) the;
  }
}
