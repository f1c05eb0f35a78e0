/*
 * Narrows an untyped Object to LocalDate at runtime and hands back the same reference when it
 * matches, without conversion.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_LocalDate {
  /**
   * null passes through. Any non-LocalDate object throws CastException.
   */
  public static LocalDate cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof LocalDate) {
      return (LocalDate) o;
    } else {
      // The fully qualified name here is a plain string, so it must be updated by hand if the
      // class moves.
      throw CastException.cannotCast(o, "com.sap.xscript.data.LocalDate");
    }
  }
}
