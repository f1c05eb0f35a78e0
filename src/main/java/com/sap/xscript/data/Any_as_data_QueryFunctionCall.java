/*
 * Narrows an Object to QueryFunctionCall, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_QueryFunctionCall
{
  public static QueryFunctionCall cast(Object the)
  {
    if (!(the instanceof QueryFunctionCall))
      throw CastException.cannotCast(the, "com.sap.xscript.data.QueryFunctionCall");
    return (QueryFunctionCall) the;
  }
}
