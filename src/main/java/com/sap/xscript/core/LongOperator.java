/*
 * Checked long arithmetic and comparisons: add, subtract, multiply, divide and remainder widen
 * both operands to BigInteger through IntegerFunction.fromLong, compute with IntegerOperator, and
 * pass the exact result to check. check narrows that result back to a long, or throws
 * OverflowException when it falls outside the long range. divide rejects a zero divisor with
 * InfinityException before any conversion, and negate guards its one overflowing input directly.
 */
package com.sap.xscript.core;

import java.math.BigInteger;

public abstract class LongOperator
{
  public static long add(long left, long right)
  {
    return check(IntegerOperator.add(IntegerFunction.fromLong(left), IntegerFunction.fromLong(right)));
  }
  
  /**
   * Both bounds are tested on the exact value; for example add(Long.MAX_VALUE, 1) yields 2^63,
   * fails the upper test and throws instead of wrapping to Long.MIN_VALUE.
   */
  static long check(BigInteger value)
  {
    if (! IntegerOperator.greaterEqual(value, IntegerFunction.fromLong(Long.MIN_VALUE)))
    {
      throw new OverflowException();
    }
    if (! IntegerOperator.lessEqual(value, IntegerFunction.fromLong(Long.MAX_VALUE)))
    {
      throw new OverflowException();
    }
    return IntegerFunction.toLong(value);
  }
  
  public static long divide(long left, long right)
  {
    if (right == 0L)
    {
      throw new InfinityException();
    }
    return check(IntegerOperator.divide(IntegerFunction.fromLong(left), IntegerFunction.fromLong(right)));
  }
  
  public static long multiply(long left, long right)
  {
    return check(IntegerOperator.multiply(IntegerFunction.fromLong(left), IntegerFunction.fromLong(right)));
  }
  
  public static long negate(long value)
  {
    // Long.MIN_VALUE is -2^63, and its negation 2^63 has no long form; plain -value would return
    // Long.MIN_VALUE again.
    if (value == Long.MIN_VALUE)
    {
      throw new OverflowException();
    }
    return -value;
  }
  
  public static long remainder(long left, long right)
  {
    return check(IntegerOperator.remainder(IntegerFunction.fromLong(left), IntegerFunction.fromLong(right)));
  }
  
  public static long subtract(long left, long right)
  {
    return check(IntegerOperator.subtract(IntegerFunction.fromLong(left), IntegerFunction.fromLong(right)));
  }
  
  public static int compare(long left, long right)
  {
    if (left < right)
    {
      return -1;
    }
    if (left == right)
    {
      return 0;
    }
    return 1;
  }
  
  public static boolean equal(long left, long right)
  {
    return left == right;
  }
  
  public static boolean greaterEqual(long left, long right)
  {
    return left >= right;
  }
  
  public static boolean greaterThan(long left, long right)
  {
    return left > right;
  }
  
  public static boolean lessEqual(long left, long right)
  {
    return left <= right;
  }
  
  public static boolean lessThan(long left, long right)
  {
    return left < right;
  }
  
  public static boolean notEqual(long left, long right)
  {
    return left != right;
  }
}
