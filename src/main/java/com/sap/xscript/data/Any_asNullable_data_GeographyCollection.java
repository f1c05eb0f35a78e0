/*
 * Narrows an untyped value to GeographyCollection for nullable slots, so null passes through
 * unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_GeographyCollection {
  public static GeographyCollection cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof GeographyCollection) {
      return (GeographyCollection) o;
    } else {
      // A non-null value of any other type raises a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.GeographyCollection");
    }
  }
}
