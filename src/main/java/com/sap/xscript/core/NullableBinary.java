/*
 * Static helpers that treat a null byte array as an absent value. Equality treats two nulls as
 * equal and one null as unequal, and otherwise compares contents through BinaryOperator.compare.
 * getValue throws NullValueException on null, so the other helpers test for null first.
 */
package com.sap.xscript.core;

public abstract class NullableBinary
{
  public static boolean equal(byte[] left, byte[] right)
  {
    if (left == null || right == null)
    {
      // With exactly one side null the two null tests differ, so the result is false; with both
      // null it is true.
      return left == null == (right == null);
    }
    return BinaryOperator.compare(NullableBinary.getValue(left), NullableBinary.getValue(right)) == 0;
  }
  
  public static byte[] getValue(byte[] value)
  {
    if (value == null)
    {
      throw new NullValueException();
    }
    return value;
  }
  
  public static boolean hasValue(byte[] value, byte[] expected)
  {
    if (value == null)
    {
      return false;
    }
    // A null array never matches, even when expected is null too.
    return BinaryOperator.equal(NullableBinary.getValue(value), expected);
  }
  
  public static int lengthWithDefault(byte[] value, int defaultLength)
  {
    if (value == null)
    {
      return defaultLength;
    }
    else
    {
      {
        return value.length;
      }
    }
  }
  
  public static boolean notEqual(byte[] left, byte[] right)
  {
    if (left == null || right == null)
    {
      return left == null != (right == null);
    }
    return BinaryOperator.compare(NullableBinary.getValue(left), NullableBinary.getValue(right)) != 0;
  }
  
  public static String toString(byte[] value)
  {
    return value == null ? "null" : BinaryFunction.toString(NullableBinary.getValue(value));
  }
  
  public static boolean isNull(byte[] value)
  {
    return value == null;
  }
  
  public static boolean notNull(byte[] value)
  {
    return value != null;
  }
  
  public static byte[] nullValue()
  {
    return null;
  }
  
  public static byte[] withValue(byte[] value)
  {
    return value;
  }
}
