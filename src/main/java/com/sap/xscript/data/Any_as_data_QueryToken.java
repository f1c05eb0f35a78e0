/*
 * Narrows an Object to QueryToken, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_QueryToken
{
  public static QueryToken cast(Object the)
  {
    if (!(the instanceof QueryToken))
      throw CastException.cannotCast(the, "com.sap.xscript.data.QueryToken");
    return (QueryToken) the;
  }
}
