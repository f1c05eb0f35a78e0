/*
 * Narrows an Object to ComplexType or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ComplexType
{
  public static ComplexType cast(Object the)
  {
    if (!(the instanceof ComplexType))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ComplexType");
    return (ComplexType) the;
  }
}
