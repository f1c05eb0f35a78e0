/*
 * Narrows an untyped value to GeometryMultiLineString for nullable slots, so null passes through
 * unchanged and instances come back as is.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_GeometryMultiLineString {
  public static GeometryMultiLineString cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof GeometryMultiLineString) {
      return (GeometryMultiLineString) o;
    } else {
      // A non-null value of another type raises a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.GeometryMultiLineString");
    }
  }
}
