/*
 * Narrows an Object to EntityType or throws CastException; null throws too, since instanceof
 * rejects it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntityType
{
  public static EntityType cast(Object the)
  {
    if (!(the instanceof EntityType))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EntityType");
    return (EntityType) the;
  }
}
