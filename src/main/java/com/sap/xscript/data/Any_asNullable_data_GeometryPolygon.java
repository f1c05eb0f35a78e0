/*
 * Narrows an untyped Object to GeometryPolygon at runtime and hands back the same reference when
 * it matches, without any conversion.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_GeometryPolygon {
  /**
   * null passes through. Any non-GeometryPolygon object throws CastException.
   */
  public static GeometryPolygon cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof GeometryPolygon) {
      return (GeometryPolygon) o;
    } else {
      // The fully qualified name here is a plain string, so it must be updated by hand if the
      // class moves.
      throw CastException.cannotCast(o, "com.sap.xscript.data.GeometryPolygon");
    }
  }
}
