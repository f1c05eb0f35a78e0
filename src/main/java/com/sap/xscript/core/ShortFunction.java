/*
 * Short text goes through the int conversion, with radix 10 by default.
 */
package com.sap.xscript.core;

public abstract class ShortFunction {

  public static String toString(short value) {
    return toString(value, 10);
  }

  public static String toString(short value, int radix) {
    return IntFunction.toString(value, radix);
  }

  public static int toUnsigned(short value) {
    // Masking reads the bits as unsigned, e.g. -1 becomes 65535.
    return value & 0xFFFF;
  }

}
