/*
 * Absolute value, maximum, minimum and sign of shorts. abs routes through ShortOperator.check, so
 * -32768, whose positive 32768 doesn't fit, throws OverflowException.
 */
package com.sap.xscript.core;

public abstract class ShortMath {

  public static short abs(short value) {
    return value < 0 ? ShortOperator.check(-value) : value;
  }

  public static short max(short value1, short value2) {
    return value2 > value1 ? value2 : value1;
  }

  public static short min(short value1, short value2) {
    return value2 < value1 ? value2 : value1;
  }

  public static int sign(short value) {
    return value < 0 ? -1 : value == 0 ? 0 : 1;
  }

}
