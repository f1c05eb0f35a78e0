/*
 * Static helpers for a Boolean that may be null. equal and notEqual settle any null case by
 * comparing nullness, and otherwise compare the unboxed values. getValue unboxes or throws
 * NullValueException, and toString prints the literal null or SchemaFormat.formatBoolean's text.
 */
package com.sap.xscript.core;

public abstract class NullableBoolean
{
  public static boolean equal(Boolean left, Boolean right)
  {
    if (left == null || right == null)
    {
      // For example equal(null, TRUE) is false and equal(null, null) is true.
      return left == null == (right == null);
    }
    return NullableBoolean.getValue(left) == NullableBoolean.getValue(right);
  }
  
  public static boolean getValue(Boolean value)
  {
    if (value == null)
    {
      throw new NullValueException();
    }
    return value.booleanValue();
  }
  
  public static boolean hasValue(Boolean value, boolean expected)
  {
    // A null never matches either expected value.
    if (value == null)
    {
      return false;
    }
    return NullableBoolean.getValue(value) == expected;
  }
  
  public static boolean notEqual(Boolean left, Boolean right)
  {
    if (left == null || right == null)
    {
      return left == null != (right == null);
    }
    return NullableBoolean.getValue(left) != NullableBoolean.getValue(right);
  }
  
  public static String toString(Boolean value)
  {
    return value == null ? "null" : SchemaFormat.formatBoolean(NullableBoolean.getValue(value));
  }
  
  public static Boolean withValue(boolean value)
  {
    return Boolean.valueOf(value);
  }
  
  public static boolean isNull(Boolean value)
  {
    return value == null;
  }
  
  public static boolean notNull(Boolean value)
  {
    return value != null;
  }
  
  public static Boolean nullValue()
  {
    return null;
  }
}
