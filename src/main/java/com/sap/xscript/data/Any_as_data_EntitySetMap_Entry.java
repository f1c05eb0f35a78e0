/*
 * Narrows an Object to EntitySetMap_Entry or throws CastException; null throws too, since
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntitySetMap_Entry
{
  public static EntitySetMap_Entry cast(Object the)
  {
    if (!(the instanceof EntitySetMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EntitySetMap_Entry");
    return (EntitySetMap_Entry) the;
  }
}
