/*
 * Narrows an Object to EntityContainer or throws CastException; null throws too, since instanceof
 * rejects null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntityContainer
{
  public static EntityContainer cast(Object the)
  {
    if (!(the instanceof EntityContainer))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EntityContainer");
    return (EntityContainer) the;
  }
}
