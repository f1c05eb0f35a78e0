/*
 * Narrows an Object to SelectItem, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_SelectItem
{
  public static SelectItem cast(Object the)
  {
    if (!(the instanceof SelectItem))
      throw CastException.cannotCast(the, "com.sap.xscript.data.SelectItem");
    return (SelectItem) the;
  }
}
