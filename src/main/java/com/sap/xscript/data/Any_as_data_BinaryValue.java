/*
 * Narrows an Object to BinaryValue or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_BinaryValue
{
  public static BinaryValue cast(Object the)
  {
    if (!(the instanceof BinaryValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.BinaryValue");
    return (BinaryValue) the;
  }
}
