/*
 * Narrows an untyped value to GeometryLineString for nullable slots, so null passes through
 * unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_GeometryLineString {
  public static GeometryLineString cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof GeometryLineString) {
      return (GeometryLineString) o;
    } else {
      // A non-null value of any other type raises a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.GeometryLineString");
    }
  }
}
