/*
 * Narrows an Object to SortItem, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_SortItem
{
  public static SortItem cast(Object the)
  {
    if (!(the instanceof SortItem))
      throw CastException.cannotCast(the, "com.sap.xscript.data.SortItem");
    return (SortItem) the;
  }
}
