/*
 * Replaces a null Long with a default or zero; otherwise NullableLong.getValue unwraps the value.
 */
package com.sap.xscript.core;

public abstract class LongDefault {
  public static long ifNull(Long value, long defaultValue) {
    return value == null ? defaultValue : NullableLong.getValue(value);
  }

  public static long zeroIfNull(Long value) {
    return ifNull(value, 0L);
  }

}
