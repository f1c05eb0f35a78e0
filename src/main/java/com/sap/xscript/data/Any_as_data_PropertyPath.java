/*
 * Narrows an Object to PropertyPath, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_PropertyPath
{
  public static PropertyPath cast(Object the)
  {
    if (!(the instanceof PropertyPath))
      throw CastException.cannotCast(the, "com.sap.xscript.data.PropertyPath");
    return (PropertyPath) the;
  }
}
