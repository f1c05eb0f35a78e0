/*
 * Narrows an untyped value to GeometryMultiPolygon for nullable slots, so null passes through
 * unchanged and instances come back as is.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_GeometryMultiPolygon {
  public static GeometryMultiPolygon cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof GeometryMultiPolygon) {
      return (GeometryMultiPolygon) o;
    } else {
      // A non-null value of another type raises a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.GeometryMultiPolygon");
    }
  }
}
