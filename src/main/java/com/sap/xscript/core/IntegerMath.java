/*
 * Absolute value, max, min and sign for BigInteger, built on IntegerOperator's comparisons against
 * a private zero.
 */
package com.sap.xscript.core;

import java.math.BigInteger;

public abstract class IntegerMath {
  private static final BigInteger INTEGER_ZERO = new BigInteger("0");

  public static BigInteger abs(BigInteger value) {
    // BigInteger has no fixed bounds, so unlike IntMath.abs this negation cannot overflow.
    return IntegerOperator.lessThan(value, INTEGER_ZERO) ? IntegerOperator.negate(value) : value;
  }

  public static BigInteger max(BigInteger lhs, BigInteger rhs) {
    // Ties return lhs; min does the same.
    return IntegerOperator.greaterThan(rhs, lhs) ? rhs : lhs;
  }

  public static BigInteger min(BigInteger lhs, BigInteger rhs) {
    return IntegerOperator.lessThan(rhs, lhs) ? rhs : lhs;
  }

  public static int sign(BigInteger value) {
    // The compareTo result is passed through IntMath.sign to give exactly -1, 0 or 1.
    return IntMath.sign(IntegerOperator.compare(value, INTEGER_ZERO));
  }

}
