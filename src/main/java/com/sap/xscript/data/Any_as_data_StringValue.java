/*
 * Casts an object to StringValue; any other object, or null, raises a CastException naming
 * StringValue.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_StringValue
{
  public static StringValue cast(Object the)
  {
    if (!(the instanceof StringValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.StringValue");
    return (StringValue) the;
  }
}
