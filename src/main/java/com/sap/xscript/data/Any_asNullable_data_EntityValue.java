/*
 * Narrows an untyped value to EntityValue for nullable use, so null is returned as null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_EntityValue {
  public static EntityValue cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof EntityValue) {
      return (EntityValue) o;
    } else {
      // A non-null value of another type throws a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.EntityValue");
    }
  }
}
