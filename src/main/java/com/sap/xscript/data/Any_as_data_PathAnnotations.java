/*
 * Narrows an Object to PathAnnotations, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_PathAnnotations
{
  public static PathAnnotations cast(Object the)
  {
    if (!(the instanceof PathAnnotations))
      throw CastException.cannotCast(the, "com.sap.xscript.data.PathAnnotations");
    return (PathAnnotations) the;
  }
}
