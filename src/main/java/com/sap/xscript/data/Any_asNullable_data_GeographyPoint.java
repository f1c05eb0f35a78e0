/*
 * Narrows an untyped value to GeographyPoint for nullable slots, so null passes through unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_GeographyPoint {
  public static GeographyPoint cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof GeographyPoint) {
      return (GeographyPoint) o;
    } else {
      // A non-null value of another type raises a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.GeographyPoint");
    }
  }
}
