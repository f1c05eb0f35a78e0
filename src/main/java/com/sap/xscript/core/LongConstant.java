/*
 * Limits of long, equal to Long.MAX_VALUE and Long.MIN_VALUE.
 */
package com.sap.xscript.core;

public abstract class LongConstant {
  public static final long MAX_VALUE = 9223372036854775807L;
  public static final long MIN_VALUE = -9223372036854775808L;

}
