package com.sap.xscript.core;

/**
 * Helpers for an Integer that may be null; two nulls compare equal, a null and a value do not.
 */
public abstract class NullableInt
{
  public static boolean equal(Integer __arg0, Integer __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null == (__arg1 == null);
    }
    // Both sides are unboxed first; comparing Integer objects by reference fails outside the
    // cached range.
    return NullableInt.getValue(__arg0) == NullableInt.getValue(__arg1);
  }
  
  public static int getValue(Integer __arg)
  {
    if (__arg == null)
    {
      // Unboxing a null would throw NullPointerException; this throws NullValueException instead.
      throw new NullValueException();
    }
    return __arg.intValue();
  }
  
  public static boolean hasValue(Integer __arg, int __value)
  {
    if (__arg == null)
    {
      return false;
    }
    return NullableInt.getValue(__arg) == __value;
  }
  
  public static boolean notEqual(Integer __arg0, Integer __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null != (__arg1 == null);
    }
    return NullableInt.getValue(__arg0) != NullableInt.getValue(__arg1);
  }
  
  public static String toString(Integer __arg)
  {
    return __arg == null ? "null" : SchemaFormat.formatInt(NullableInt.getValue(__arg));
  }
  
  public static Integer withValue(int value)
  {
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
