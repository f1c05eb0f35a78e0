/*
 * Narrows an Object to BooleanValue or throws CastException; null throws too, since instanceof
 * rejects null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_BooleanValue
{
  public static BooleanValue cast(Object the)
  {
    if (!(the instanceof BooleanValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.BooleanValue");
    return (BooleanValue) the;
  }
}
