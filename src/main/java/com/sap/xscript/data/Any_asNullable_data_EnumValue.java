/*
 * Narrows an untyped value to EnumValue where null is allowed, returning null for null input.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_EnumValue {
  public static EnumValue cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof EnumValue) {
      return (EnumValue) o;
    } else {
      // A non-null value of any other type throws CastException.
      throw CastException.cannotCast(o, "com.sap.xscript.data.EnumValue");
    }
  }
}
