/*
 * Narrows an Object to QueryOperatorCall, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_QueryOperatorCall
{
  public static QueryOperatorCall cast(Object the)
  {
    if (!(the instanceof QueryOperatorCall))
      throw CastException.cannotCast(the, "com.sap.xscript.data.QueryOperatorCall");
    return (QueryOperatorCall) the;
  }
}
