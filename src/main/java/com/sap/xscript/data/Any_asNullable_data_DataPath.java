/*
 * Narrows an untyped value to DataPath where null is allowed, returning null for null input.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

@SuppressWarnings("unused")
abstract class Any_asNullable_data_DataPath {
  public static DataPath cast(Object o) {
    if (o == null) {
      return null;
    } else if (o instanceof DataPath) {
      return (DataPath) o;
    } else {
      // Any other non-null type fails here with a CastException.
      throw CastException.cannotCast(o, "com.sap.xscript.data.DataPath");
    }
  }
}
