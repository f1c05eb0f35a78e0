package com.sap.xscript.core;

import java.math.BigInteger;

/**
 * Checked arithmetic on long: each operation is done exactly in BigInteger and then range-checked,
 * so a result outside the long range throws OverflowException instead of wrapping.
 */
public abstract class LongOperator
{
  public static long add(long __arg0, long __arg1)
  {
    return check(IntegerOperator.add(IntegerFunction.fromLong(__arg0), IntegerFunction.fromLong(__arg1)));
  }
  
  /**
   * Converts an exact result back to long, throwing OverflowException unless it lies between
   * Long.MIN_VALUE and Long.MAX_VALUE inclusive.
   */
  static long check(BigInteger __value)
  {
    if (! IntegerOperator.greaterEqual(__value, IntegerFunction.fromLong(Long.MIN_VALUE)))
    {
      throw new OverflowException();
    }
    if (! IntegerOperator.lessEqual(__value, IntegerFunction.fromLong(Long.MAX_VALUE)))
    {
      throw new OverflowException();
    }
    return IntegerFunction.toLong(__value);
  }
  
  public static long divide(long __arg0, long __arg1)
  {
    // A zero divisor is rejected before the BigInteger division is attempted.
    if (__arg1 == 0L)
    {
      throw new InfinityException();
    }
    // The check matters for Long.MIN_VALUE / -1, whose exact result is one past Long.MAX_VALUE.
    return check(IntegerOperator.divide(IntegerFunction.fromLong(__arg0), IntegerFunction.fromLong(__arg1)));
  }
  
  public static long multiply(long __arg0, long __arg1)
  {
    return check(IntegerOperator.multiply(IntegerFunction.fromLong(__arg0), IntegerFunction.fromLong(__arg1)));
  }
  
  public static long negate(long __arg)
  {
    // Long.MIN_VALUE has no positive counterpart in long; plain negation would return it
    // unchanged.
    if (__arg == Long.MIN_VALUE)
    {
      throw new OverflowException();
    }
    return -__arg;
  }
  
  public static long remainder(long __arg0, long __arg1)
  {
    return check(IntegerOperator.remainder(IntegerFunction.fromLong(__arg0), IntegerFunction.fromLong(__arg1)));
  }
  
  public static long subtract(long __arg0, long __arg1)
  {
    return check(IntegerOperator.subtract(IntegerFunction.fromLong(__arg0), IntegerFunction.fromLong(__arg1)));
  }
  
  public static int compare(long __arg0, long __arg1)
  {
    if (__arg0 < __arg1)
    {
      return -1;
    }
    if (__arg0 == __arg1)
    {
      return 0;
    }
    return 1;
  }
  
  public static boolean equal(long __arg0, long __arg1)
  {
    return __arg0 == __arg1;
  }
  
  public static boolean greaterEqual(long __arg0, long __arg1)
  {
    return __arg0 >= __arg1;
  }
  
  public static boolean greaterThan(long __arg0, long __arg1)
  {
    return __arg0 > __arg1;
  }
  
  public static boolean lessEqual(long __arg0, long __arg1)
  {
    return __arg0 <= __arg1;
  }
  
  public static boolean lessThan(long __arg0, long __arg1)
  {
    return __arg0 < __arg1;
  }
  
  public static boolean notEqual(long __arg0, long __arg1)
  {
    return __arg0 != __arg1;
  }
}
