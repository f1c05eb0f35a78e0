/*
 * Narrows an Object to Parameter, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_Parameter
{
  public static Parameter cast(Object the)
  {
    if (!(the instanceof Parameter))
      throw CastException.cannotCast(the, "com.sap.xscript.data.Parameter");
    return (Parameter) the;
  }
}
