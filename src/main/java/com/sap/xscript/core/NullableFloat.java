package com.sap.xscript.core;

/**
 * Helpers for a Float that may be null; two nulls compare equal, a null and a value do not.
 */
public abstract class NullableFloat
{
  public static boolean equal(Float __arg0, Float __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null == (__arg1 == null);
    }
    // Primitive comparison: NaN never equals itself, and 0.0f equals -0.0f.
    return NullableFloat.getValue(__arg0) == NullableFloat.getValue(__arg1);
  }
  
  public static float getValue(Float __arg)
  {
    if (__arg == null)
    {
      // Unboxing a null would throw NullPointerException; this throws NullValueException instead.
      throw new NullValueException();
    }
    return __arg.floatValue();
  }
  
  public static boolean hasValue(Float __arg, float __value)
  {
    if (__arg == null)
    {
      return false;
    }
    return NullableFloat.getValue(__arg) == __value;
  }
  
  public static boolean notEqual(Float __arg0, Float __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null != (__arg1 == null);
    }
    return NullableFloat.getValue(__arg0) != NullableFloat.getValue(__arg1);
  }
  
  public static String toString(Float __arg)
  {
    return __arg == null ? "null" : SchemaFormat.formatFloat(NullableFloat.getValue(__arg));
  }
  
  public static Float withValue(float value)
  {
    return Float.valueOf(value);
  }
  
  public static boolean isNull(Float value)
  {
    return value == null;
  }
  
  public static boolean notNull(Float value)
  {
    return value != null;
  }
  
  public static Float nullValue()
  {
    return null;
  }
}
