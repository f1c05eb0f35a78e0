/*
 * Static helpers for a BigDecimal that may be null. Null cases are settled by comparing nullness,
 * and two non-null values are compared through DecimalOperator.equal and notEqual rather than
 * BigDecimal.equals. toString formats through SchemaFormat.formatDecimal.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;

public abstract class NullableDecimal
{
  public static boolean equal(BigDecimal left, BigDecimal right)
  {
    if (left == null || right == null)
    {
      return left == null == (right == null);
    }
    return DecimalOperator.equal(NullableDecimal.getValue(left), NullableDecimal.getValue(right));
  }
  
  public static BigDecimal getValue(BigDecimal value)
  {
    if (value == null)
    {
      throw new NullValueException();
    }
    return value;
  }
  
  public static boolean hasValue(BigDecimal value, BigDecimal expected)
  {
    if (value == null)
    {
      return false;
    }
    // Returns false for a null value before expected is consulted.
    return DecimalOperator.equal(NullableDecimal.getValue(value), expected);
  }
  
  public static boolean notEqual(BigDecimal left, BigDecimal right)
  {
    if (left == null || right == null)
    {
      return left == null != (right == null);
    }
    return DecimalOperator.notEqual(NullableDecimal.getValue(left), NullableDecimal.getValue(right));
  }
  
  public static String toString(BigDecimal value)
  {
    return value == null ? "null" : SchemaFormat.formatDecimal(NullableDecimal.getValue(value));
  }
  
  public static BigDecimal withValue(BigDecimal value)
  {
    // The boxed-primitive helpers take primitives and so cannot receive null; this one takes an
    // object reference and rejects null with NullValueException instead of returning it.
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
