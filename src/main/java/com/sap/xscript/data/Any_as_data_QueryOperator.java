/*
 * Narrows an Object to QueryOperator, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_QueryOperator
{
  public static QueryOperator cast(Object the)
  {
    if (!(the instanceof QueryOperator))
      throw CastException.cannotCast(the, "com.sap.xscript.data.QueryOperator");
    return (QueryOperator) the;
  }
}
