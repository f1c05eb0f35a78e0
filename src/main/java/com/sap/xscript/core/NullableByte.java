/*
 * Static helpers for a Byte that may be null, mirroring the other Nullable classes: null cases are
 * settled by comparing nullness, and non-null values are unboxed through getValue, which throws
 * NullValueException on null.
 */
package com.sap.xscript.core;

public abstract class NullableByte
{
  public static boolean equal(Byte left, Byte right)
  {
    if (left == null || right == null)
    {
      return left == null == (right == null);
    }
    // Comparing unboxed bytes means two distinct Byte objects holding the same number are equal,
    // unlike a reference comparison of the boxes.
    return NullableByte.getValue(left) == NullableByte.getValue(right);
  }
  
  public static byte getValue(Byte value)
  {
    if (value == null)
    {
      throw new NullValueException();
    }
    return value;
  }
  
  public static boolean hasValue(Byte value, byte expected)
  {
    if (value == null)
    {
      return false;
    }
    return NullableByte.getValue(value) == expected;
  }
  
  public static boolean notEqual(Byte left, Byte right)
  {
    if (left == null || right == null)
    {
      return left == null != (right == null);
    }
    return NullableByte.getValue(left) != NullableByte.getValue(right);
  }
  
  public static String toString(Byte value)
  {
    return value == null ? "null" : SchemaFormat.formatByte(NullableByte.getValue(value));
  }
  
  public static Byte withValue(byte value)
  {
    return Byte.valueOf(value);
  }
  
  public static boolean isNull(Byte value)
  {
    return value == null;
  }
  
  public static boolean notNull(Byte value)
  {
    return value != null;
  }
  
  public static Byte nullValue()
  {
    return null;
  }
}
