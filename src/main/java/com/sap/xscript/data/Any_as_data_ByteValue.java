/*
 * Narrows an Object to ByteValue or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ByteValue
{
  public static ByteValue cast(Object the)
  {
    if (!(the instanceof ByteValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ByteValue");
    return (ByteValue) the;
  }
}
