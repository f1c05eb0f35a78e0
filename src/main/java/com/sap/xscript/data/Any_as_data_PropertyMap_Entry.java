/*
 * Narrows an Object to PropertyMap_Entry, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_PropertyMap_Entry
{
  public static PropertyMap_Entry cast(Object the)
  {
    if (!(the instanceof PropertyMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.PropertyMap_Entry");
    return (PropertyMap_Entry) the;
  }
}
