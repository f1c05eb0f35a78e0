/*
 * Narrows an Object to ExpectedItem, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ExpectedItem
{
  public static ExpectedItem cast(Object the)
  {
    if (!(the instanceof ExpectedItem))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ExpectedItem");
    return (ExpectedItem) the;
  }
}
