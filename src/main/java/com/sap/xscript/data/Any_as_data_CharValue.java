/*
 * Narrows an Object to CharValue or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_CharValue
{
  public static CharValue cast(Object the)
  {
    if (!(the instanceof CharValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.CharValue");
    return (CharValue) the;
  }
}
