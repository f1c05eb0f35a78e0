package com.sap.xscript.core;

import java.math.BigDecimal;

/**
 * Helpers for a BigDecimal that may be null; two nulls compare equal, a null and a value do not.
 */
public abstract class NullableDecimal
{
  public static boolean equal(BigDecimal __arg0, BigDecimal __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null == (__arg1 == null);
    }
    // Equality is decided by DecimalOperator, not by BigDecimal.equals.
    return DecimalOperator.equal(NullableDecimal.getValue(__arg0), NullableDecimal.getValue(__arg1));
  }
  
  public static BigDecimal getValue(BigDecimal __arg)
  {
    if (__arg == null)
    {
      throw new NullValueException();
    }
    return __arg;
  }
  
  public static boolean hasValue(BigDecimal __arg, BigDecimal __value)
  {
    if (__arg == null)
    {
      return false;
    }
    return DecimalOperator.equal(NullableDecimal.getValue(__arg), __value);
  }
  
  public static boolean notEqual(BigDecimal __arg0, BigDecimal __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null != (__arg1 == null);
    }
    return DecimalOperator.notEqual(NullableDecimal.getValue(__arg0), NullableDecimal.getValue(__arg1));
  }
  
  public static String toString(BigDecimal __arg)
  {
    return __arg == null ? "null" : SchemaFormat.formatDecimal(NullableDecimal.getValue(__arg));
  }
  
  public static BigDecimal withValue(BigDecimal value)
  {
    // Unlike nullValue, this refuses null and throws NullValueException.
    if (value == null)
    {
      throw new NullValueException();
    }
    return value;
  }
  
  public static boolean isNull(BigDecimal value)
  {
    return value == null;
  }
  
  public static boolean notNull(BigDecimal value)
  {
    return value != null;
  }
  
  public static BigDecimal nullValue()
  {
    return null;
  }
}
