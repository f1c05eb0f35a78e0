package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Mapping operators.
 */
public abstract class DecimalOperator
{
  /**
   * Adds values.
   */
  public static BigDecimal add(BigDecimal _left, BigDecimal _right)
  {
    return _left.add(_right);
  }

  /**
   * Compares values.
   */
  public static int compare(BigDecimal _left, BigDecimal _right)
  {
    // Scale is ignored, so 2.0 and 2.00 compare equal. All comparison operators here build on
    // this.
    return _left.compareTo(_right);
  }

  /**
   * Divides values.
   */
  public static BigDecimal divide(BigDecimal _left, BigDecimal _right)
  {
    // Any zero divisor, including 0.00, throws InfinityException instead of BigDecimal's
    // ArithmeticException.
    if (equal(_right, DECIMAL_ZERO))
    {
      throw new InfinityException();
    }
    // The result keeps the dividend's scale and drops extra digits toward zero. 7/2 gives 3, 7.0/2
    // gives 3.5, and 1.00/3 gives 0.33.
    return _left.divide(_right, _left.scale(), RoundingMode.DOWN);
  }

  /**
   * Returns whether two values are equal.
   */
  public static boolean equal(BigDecimal _left, BigDecimal _right)
  {
    return compare(_left, _right) == 0;
  }

  /**
   * Returns whether the first value is greater than or equal to the second
   * value.
   */
  public static boolean greaterEqual(BigDecimal _left, BigDecimal _right)
  {
    return compare(_left, _right) >= 0;
  }

  /**
   * Returns whether the first value is greater than the second value.
   */
  public static boolean greaterThan(BigDecimal _left, BigDecimal _right)
  {
    return compare(_left, _right) > 0;
  }

  /**
   * Returns whether the first value is less than or equal to the second value.
   */
  public static boolean lessEqual(BigDecimal _left, BigDecimal _right)
  {
    return compare(_left, _right) <= 0;
  }

  /**
   * Returns whether the first value is less than the second value.
   */
  public static boolean lessThan(BigDecimal _left, BigDecimal _right)
  {
    return compare(_left, _right) < 0;
  }

  /**
   * Multiplies values.
   */
  public static BigDecimal multiply(BigDecimal _left, BigDecimal _right)
  {
    return _left.multiply(_right);
  }

  /**
   * Changes sign.
   */
  public static BigDecimal negate(BigDecimal _value)
  {
    return _value.negate();
  }

  /**
   * Returns whether two values are not equal.
   */
  public static boolean notEqual(BigDecimal _left, BigDecimal _right)
  {
    return compare(_left, _right) != 0;
  }

  /**
   * Returns remainder of division.
   */
  public static BigDecimal remainder(BigDecimal _left, BigDecimal _right)
  {
    // Built on divide, so it shares the zero-divisor exception and the sign follows the dividend:
    // 7 and 2 give 1, -7 and 2 give -1.
    return subtract(_left, multiply(divide(_left, _right).setScale(0, RoundingMode.DOWN), _right));
  }

  /**
   * Subtracts values.
   */
  public static BigDecimal subtract(BigDecimal _left, BigDecimal _right)
  {
    return _left.subtract(_right);
  }

  /* private declarations */
  final private static BigDecimal DECIMAL_ZERO = new BigDecimal("0");
}
