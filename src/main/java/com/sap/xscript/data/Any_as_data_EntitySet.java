/*
 * Narrows an Object to EntitySet or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntitySet
{
  public static EntitySet cast(Object the)
  {
    if (!(the instanceof EntitySet))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EntitySet");
    return (EntitySet) the;
  }
}
