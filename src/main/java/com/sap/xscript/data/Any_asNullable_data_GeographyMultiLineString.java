/*
 * Narrows an untyped value to GeographyMultiLineString for nullable slots, so null passes through
 * unchanged and instances come back as is.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_GeographyMultiLineString {
  public static GeographyMultiLineString cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof GeographyMultiLineString) {
      return (GeographyMultiLineString) o;
    } else {
      // A non-null value of any other type raises a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.GeographyMultiLineString");
    }
  }
}
