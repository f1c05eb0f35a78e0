/*
 * Narrows an untyped Object to LocalTime at runtime and hands back the same reference when it
 * matches, without conversion.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_LocalTime {
  /**
   * null passes through. Any non-LocalTime object throws CastException.
   */
  public static LocalTime cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof LocalTime) {
      return (LocalTime) o;
    } else {
      // The fully qualified name here is a plain string, so it must be updated by hand if the
      // class moves.
      throw CastException.cannotCast(o, "com.sap.xscript.data.LocalTime");
    }
  }
}
