/*
 * Narrows an untyped Object to YearMonthDuration at runtime and hands back the same reference when
 * it matches, without any conversion at all.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_YearMonthDuration {
  /**
   * null passes through. Any non-YearMonthDuration object throws CastException.
   */
  public static YearMonthDuration cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof YearMonthDuration) {
      return (YearMonthDuration) o;
    } else {
      // The fully qualified name here is a plain string, so it must be updated by hand if the
      // class moves.
      throw CastException.cannotCast(o, "com.sap.xscript.data.YearMonthDuration");
    }
  }
}
