/*
 * Narrows an Object to QueryFilter, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_QueryFilter
{
  public static QueryFilter cast(Object the)
  {
    if (!(the instanceof QueryFilter))
      throw CastException.cannotCast(the, "com.sap.xscript.data.QueryFilter");
    return (QueryFilter) the;
  }
}
