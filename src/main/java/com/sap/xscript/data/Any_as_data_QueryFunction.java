/*
 * Narrows an Object to QueryFunction, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_QueryFunction
{
  public static QueryFunction cast(Object the)
  {
    if (!(the instanceof QueryFunction))
      throw CastException.cannotCast(the, "com.sap.xscript.data.QueryFunction");
    return (QueryFunction) the;
  }
}
