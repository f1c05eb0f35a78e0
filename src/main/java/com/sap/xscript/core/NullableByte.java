package com.sap.xscript.core;

/**
 * Helpers for a Byte that may be null; two nulls compare equal, a null and a value do not.
 */
public abstract class NullableByte
{
  public static boolean equal(Byte __arg0, Byte __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null == (__arg1 == null);
    }
    // Both sides are unboxed first, so values compare numerically rather than by reference.
    return NullableByte.getValue(__arg0) == NullableByte.getValue(__arg1);
  }
  
  public static byte getValue(Byte __arg)
  {
    if (__arg == null)
    {
      // Unboxing a null would throw NullPointerException; this throws NullValueException instead.
      throw new NullValueException();
    }
    return __arg;
  }
  
  public static boolean hasValue(Byte __arg, byte __value)
  {
    if (__arg == null)
    {
      return false;
    }
    return NullableByte.getValue(__arg) == __value;
  }
  
  public static boolean notEqual(Byte __arg0, Byte __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null != (__arg1 == null);
    }
    return NullableByte.getValue(__arg0) != NullableByte.getValue(__arg1);
  }
  
  public static String toString(Byte __arg)
  {
    return __arg == null ? "null" : SchemaFormat.formatByte(NullableByte.getValue(__arg));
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
