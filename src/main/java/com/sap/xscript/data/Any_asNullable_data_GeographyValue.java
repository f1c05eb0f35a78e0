/*
 * Narrows an untyped value to GeographyValue for nullable slots, so null passes through unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_GeographyValue {
  public static GeographyValue cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof GeographyValue) {
      return (GeographyValue) o;
    } else {
      // A non-null value of another type raises a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.GeographyValue");
    }
  }
}
