/*
 * Casts an object to StructureType, throwing a CastException naming that type for null or any
 * other object.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_StructureType
{
  public static StructureType cast(Object the)
  {
    if (!(the instanceof StructureType))
      throw CastException.cannotCast(the, "com.sap.xscript.data.StructureType");
    return (StructureType) the;
  }
}
