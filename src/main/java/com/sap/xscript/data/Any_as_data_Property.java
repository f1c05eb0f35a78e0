/*
 * Narrows an Object to PropertyInfo, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_Property
{
  public static PropertyInfo cast(Object the)
  {
    if (!(the instanceof PropertyInfo))
      throw CastException.cannotCast(the, "com.sap.xscript.data.PropertyInfo");
    return (PropertyInfo) the;
  }
}
