/*
 * Narrows an Object to QueryTokenList, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_QueryTokenList
{
  public static QueryTokenList cast(Object the)
  {
    if (!(the instanceof QueryTokenList))
      throw CastException.cannotCast(the, "com.sap.xscript.data.QueryTokenList");
    return (QueryTokenList) the;
  }
}
