/*
 * Narrows an Object to EntityTypeMap_Entry or throws CastException; null throws too, since
 * instanceof is false for null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntityTypeMap_Entry
{
  public static EntityTypeMap_Entry cast(Object the)
  {
    if (!(the instanceof EntityTypeMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EntityTypeMap_Entry");
    return (EntityTypeMap_Entry) the;
  }
}
