package com.sap.xscript.core;

/**
 * Helpers treating a null byte array as the absent value; two nulls compare equal.
 */
public abstract class NullableBinary
{
  public static boolean equal(byte[] __arg0, byte[] __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      // True only when both are null; a single null is unequal.
      return __arg0 == null == (__arg1 == null);
    }
    // Arrays compare by content through BinaryOperator, not by reference.
    return BinaryOperator.compare(NullableBinary.getValue(__arg0), NullableBinary.getValue(__arg1)) == 0;
  }
  
  public static byte[] getValue(byte[] __arg)
  {
    if (__arg == null)
    {
      throw new NullValueException();
    }
    return __arg;
  }
  
  public static boolean hasValue(byte[] __arg, byte[] __value)
  {
    if (__arg == null)
    {
      // A null never matches any value.
      return false;
    }
    return BinaryOperator.equal(NullableBinary.getValue(__arg), __value);
  }
  
  public static int lengthWithDefault(byte[] __arg, int __default)
  {
    if (__arg == null)
    {
      // The default applies only to null; an empty array gives 0.
      return __default;
    }
    else
    {
      {
        return __arg.length;
      }
    }
  }
  
  public static boolean notEqual(byte[] __arg0, byte[] __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null != (__arg1 == null);
    }
    return BinaryOperator.compare(NullableBinary.getValue(__arg0), NullableBinary.getValue(__arg1)) != 0;
  }
  
  public static String toString(byte[] __arg)
  {
    return __arg == null ? "null" : BinaryFunction.toString(NullableBinary.getValue(__arg));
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
