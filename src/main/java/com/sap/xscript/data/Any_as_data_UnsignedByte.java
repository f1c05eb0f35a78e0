/*
 * Casts an object to UnsignedByte; null or any non-UnsignedByte object raises a CastException
 * naming that type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_UnsignedByte
{
  public static UnsignedByte cast(Object the)
  {
    if (!(the instanceof UnsignedByte))
      throw CastException.cannotCast(the, "com.sap.xscript.data.UnsignedByte");
    return (UnsignedByte) the;
  }
}
