/*
 * Narrows an untyped Object to LocalDateTime at runtime and hands back the same reference when it
 * matches, without any conversion.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_LocalDateTime {
  /**
   * null passes through. Any non-LocalDateTime object throws CastException.
   */
  public static LocalDateTime cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof LocalDateTime) {
      return (LocalDateTime) o;
    } else {
      // The fully qualified name here is a plain string, so it must be updated by hand if the
      // class moves.
      throw CastException.cannotCast(o, "com.sap.xscript.data.LocalDateTime");
    }
  }
}
