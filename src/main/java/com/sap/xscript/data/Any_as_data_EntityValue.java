/*
 * Narrows an Object to EntityValue or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntityValue
{
  public static EntityValue cast(Object the)
  {
    if (!(the instanceof EntityValue))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EntityValue");
    return (EntityValue) the;
  }
}
