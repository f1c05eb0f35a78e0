/*
 * Narrows an untyped Object to GeometryValue at runtime and hands back the same reference when it
 * matches, without any conversion.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_GeometryValue {
  /**
   * null passes through. Any non-GeometryValue object throws CastException.
   */
  public static GeometryValue cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof GeometryValue) {
      return (GeometryValue) o;
    } else {
      // The fully qualified name here is a plain string, so it must be updated by hand if the
      // class moves.
      throw CastException.cannotCast(o, "com.sap.xscript.data.GeometryValue");
    }
  }
}
