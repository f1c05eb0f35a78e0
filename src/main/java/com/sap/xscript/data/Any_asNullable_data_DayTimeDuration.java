/*
 * Narrows an untyped value to DayTimeDuration for nullable use, so null is returned as null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_DayTimeDuration {
  public static DayTimeDuration cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof DayTimeDuration) {
      return (DayTimeDuration) o;
    } else {
      // A non-null value of another type throws a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.DayTimeDuration");
    }
  }
}
