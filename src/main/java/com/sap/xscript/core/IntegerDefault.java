/*
 * Replaces a null BigInteger with a given default or with zero.
 */
package com.sap.xscript.core;

import java.math.BigInteger;

public abstract class IntegerDefault {
  private static final BigInteger INTEGER_ZERO = new BigInteger("0");

  public static BigInteger zeroIfNull(BigInteger value) {
    return ifNull(value, INTEGER_ZERO);
  }

  public static BigInteger ifNull(BigInteger value, BigInteger defaultValue) {
    // The default is returned as given, even when it is itself null.
    return value == null ? defaultValue : value;
  }

}
