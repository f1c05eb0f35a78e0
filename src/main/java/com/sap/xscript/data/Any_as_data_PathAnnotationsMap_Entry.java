/*
 * Narrows an Object to PathAnnotationsMap_Entry, throwing CastException for null or any other
 * runtime type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_PathAnnotationsMap_Entry
{
  public static PathAnnotationsMap_Entry cast(Object the)
  {
    if (!(the instanceof PathAnnotationsMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.PathAnnotationsMap_Entry");
    return (PathAnnotationsMap_Entry) the;
  }
}
