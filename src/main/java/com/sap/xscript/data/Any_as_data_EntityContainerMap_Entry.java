/*
 * Narrows an Object to EntityContainerMap_Entry or throws CastException; null throws too, because
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntityContainerMap_Entry
{
  public static EntityContainerMap_Entry cast(Object the)
  {
    if (!(the instanceof EntityContainerMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EntityContainerMap_Entry");
    return (EntityContainerMap_Entry) the;
  }
}
