/*
 * Casts an object to UnsignedShort; null or any non-UnsignedShort object raises a CastException
 * naming that type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_UnsignedShort
{
  public static UnsignedShort cast(Object the)
  {
    if (!(the instanceof UnsignedShort))
      throw CastException.cannotCast(the, "com.sap.xscript.data.UnsignedShort");
    return (UnsignedShort) the;
  }
}
