/*
 * Narrows an untyped value to ComplexValue for nullable slots, so null passes through unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_ComplexValue {
  public static ComplexValue cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof ComplexValue) {
      return (ComplexValue) o;
    } else {
      // A non-null value of any other type raises a CastException naming the target.
      throw CastException.cannotCast(o, "com.sap.xscript.data.ComplexValue");
    }
  }
}
