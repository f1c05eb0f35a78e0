/*
 * Long counterpart of IntFunction.toString, reusing its radix check and digit mapping.
 */
package com.sap.xscript.core;

public abstract class LongFunction {
  public static String toString(long value) {
    return toString(value, 10);
  }

  public static String toString(long value, int radix) {
    if (radix == 10) {
      return SchemaFormat.formatLong(value);
    }
    IntFunction.checkRadix(radix);
    if (value == 0L) {
      return "0";
    }
    // -Long.MIN_VALUE overflows, so the last digit is split off as in IntFunction; that remainder
    // is below 36 in magnitude, so the int cast keeps it exact.
    if (value == Long.MIN_VALUE) {
      return toString(value / radix, radix) + IntFunction.toDigit((int) -(value % radix));
    }
    long max = radix;
    CharBuffer buffer = new CharBuffer();
    final boolean minus = value < 0L;
    if (minus) {
      value = -value;
    }
    // For 255 in radix 16 the loop collects "F" and "F", and the reverse gives "FF".
    while (value > 0L) {
      int i = (int)(value % max);
      value = value / max;
      buffer.add(IntFunction.toDigit(i));
    }
    if (minus) {
      buffer.add('-');
    }
    buffer.reverse();
    return buffer.toString();
  }

}
