/*
 * Narrows an untyped value to GeometryCollection for nullable slots, so null passes through
 * unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_GeometryCollection {
  public static GeometryCollection cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof GeometryCollection) {
      return (GeometryCollection) o;
    } else {
      // A non-null value of any other type raises a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.GeometryCollection");
    }
  }
}
