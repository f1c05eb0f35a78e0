/*
 * Narrows an Object to ChangedLink or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ChangedLink
{
  public static ChangedLink cast(Object the)
  {
    if (!(the instanceof ChangedLink))
      throw CastException.cannotCast(the, "com.sap.xscript.data.ChangedLink");
    return (ChangedLink) the;
  }
}
