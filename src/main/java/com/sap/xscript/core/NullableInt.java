/*
 * Static helpers for an Integer that may be null. Null cases compare nullness, and non-null values
 * compare as unboxed ints. toString prints the literal null or SchemaFormat.formatInt's text.
 */
package com.sap.xscript.core;

public abstract class NullableInt
{
  public static boolean equal(Integer left, Integer right)
  {
    if (left == null || right == null)
    {
      return left == null == (right == null);
    }
    // Unboxing matters: two Integer objects holding 1000 may be distinct references, yet they
    // compare equal here.
    return NullableInt.getValue(left) == NullableInt.getValue(right);
  }
  
  public static int getValue(Integer value)
  {
    if (value == null)
    {
      throw new NullValueException();
    }
    return value.intValue();
  }
  
  public static boolean hasValue(Integer value, int expected)
  {
    if (value == null)
    {
      return false;
    }
    return NullableInt.getValue(value) == expected;
  }
  
  public static boolean notEqual(Integer left, Integer right)
  {
    if (left == null || right == null)
    {
      return left == null != (right == null);
    }
    return NullableInt.getValue(left) != NullableInt.getValue(right);
  }
  
  public static String toString(Integer value)
  {
    return value == null ? "null" : SchemaFormat.formatInt(NullableInt.getValue(value));
  }
  
  public static Integer withValue(int value)
  {
    // Autoboxing converts the int, so the result is never null.
    return value;
  }
  
  public static boolean isNull(Integer value)
  {
    return value == null;
  }
  
  public static boolean notNull(Integer value)
  {
    return value != null;
  }
  
  public static Integer nullValue()
  {
    return null;
  }
}
