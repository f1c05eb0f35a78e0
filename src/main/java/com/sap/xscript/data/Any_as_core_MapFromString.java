/*
 * Narrows an Object to MapFromString, throwing CastException otherwise; null also throws, because
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.MapFromString;

abstract class Any_as_core_MapFromString
{
  public static MapFromString cast(Object the)
  {
    if (!(the instanceof MapFromString))
      throw CastException.cannotCast(the, "com.sap.xscript.core.MapFromString");
    return (MapFromString) the;
  }
}
