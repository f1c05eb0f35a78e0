/*
 * Narrows an Object to CustomPath or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_CustomPath
{
  public static CustomPath cast(Object the)
  {
    if (!(the instanceof CustomPath))
      throw CastException.cannotCast(the, "com.sap.xscript.data.CustomPath");
    return (CustomPath) the;
  }
}
