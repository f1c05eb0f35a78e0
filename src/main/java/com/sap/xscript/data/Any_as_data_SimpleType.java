/*
 * Narrows an Object to SimpleType, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_SimpleType
{
  public static SimpleType cast(Object the)
  {
    if (!(the instanceof SimpleType))
      throw CastException.cannotCast(the, "com.sap.xscript.data.SimpleType");
    return (SimpleType) the;
  }
}
