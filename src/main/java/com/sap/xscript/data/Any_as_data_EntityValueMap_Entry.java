/*
 * Narrows an Object to EntityValueMap_Entry, throwing CastException for null or any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntityValueMap_Entry
{
  public static EntityValueMap_Entry cast(Object the)
  {
    if (!(the instanceof EntityValueMap_Entry))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EntityValueMap_Entry");
    return (EntityValueMap_Entry) the;
  }
}
