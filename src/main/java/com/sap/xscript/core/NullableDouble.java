/*
 * Static helpers for a Double that may be null. Nullness decides any case with a null, and
 * otherwise the unboxed primitive values are compared with == and !=. toString uses
 * SchemaFormat.formatDouble.
 */
package com.sap.xscript.core;

public abstract class NullableDouble
{
  public static boolean equal(Double left, Double right)
  {
    if (left == null || right == null)
    {
      return left == null == (right == null);
    }
    // Primitive comparison follows IEEE rules: two NaN values are never equal, and 0.0 equals
    // -0.0, unlike Double.equals.
    return NullableDouble.getValue(left) == NullableDouble.getValue(right);
  }
  
  public static double getValue(Double value)
  {
    if (value == null)
    {
      throw new NullValueException();
    }
    return value.doubleValue();
  }
  
  public static boolean hasValue(Double value, double expected)
  {
    if (value == null)
    {
      // A null never matches, whatever expected is.
      return false;
    }
    return NullableDouble.getValue(value) == expected;
  }
  
  public static boolean notEqual(Double left, Double right)
  {
    if (left == null || right == null)
    {
      return left == null != (right == null);
    }
    return NullableDouble.getValue(left) != NullableDouble.getValue(right);
  }
  
  public static String toString(Double value)
  {
    return value == null ? "null" : SchemaFormat.formatDouble(NullableDouble.getValue(value));
  }
  
  public static Double withValue(double value)
  {
    return Double.valueOf(value);
  }
  
  public static boolean isNull(Double value)
  {
    return value == null;
  }
  
  public static boolean notNull(Double value)
  {
    return value != null;
  }
  
  public static Double nullValue()
  {
    return null;
  }
}
