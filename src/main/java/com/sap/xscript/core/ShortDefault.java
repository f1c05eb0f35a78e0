/*
 * Unwraps a nullable Short, substituting a caller-given fallback, or zero, when it is null.
 */
package com.sap.xscript.core;

public abstract class ShortDefault {

  public static short ifNull(Short value, short defaultValue) {
    return value == null ? defaultValue : NullableShort.getValue(value);
  }
  
  public static short zeroIfNull(Short value) {
    return ifNull(value, (short)0);
  }
  
}
