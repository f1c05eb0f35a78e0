/*
 * Narrows an Object to ExpandItem, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ExpandItem
{
  public static ExpandItem cast(Object the)
  {
    if (!(the instanceof ExpandItem))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ExpandItem");
    return (ExpandItem) the;
  }
}
