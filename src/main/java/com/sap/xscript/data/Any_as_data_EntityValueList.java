/*
 * Narrows an Object to EntityValueList or throws CastException; null throws too, since instanceof
 * rejects null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntityValueList
{
  public static EntityValueList cast(Object the)
  {
    if (!(the instanceof EntityValueList))
      throw CastException.cannotCast(the, "com.sap.xscript.data.EntityValueList");
    return (EntityValueList) the;
  }
}
