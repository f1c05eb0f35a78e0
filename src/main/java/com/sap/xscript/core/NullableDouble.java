package com.sap.xscript.core;

/**
 * Helpers for a Double that may be null; two nulls compare equal, a null and a value do not.
 */
public abstract class NullableDouble
{
  public static boolean equal(Double __arg0, Double __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null == (__arg1 == null);
    }
    // Primitive comparison: NaN never equals itself, and 0.0 equals -0.0.
    return NullableDouble.getValue(__arg0) == NullableDouble.getValue(__arg1);
  }
  
  public static double getValue(Double __arg)
  {
    if (__arg == null)
    {
      // Unboxing a null would throw NullPointerException; this throws NullValueException instead.
      throw new NullValueException();
    }
    return __arg.doubleValue();
  }
  
  public static boolean hasValue(Double __arg, double __value)
  {
    if (__arg == null)
    {
      return false;
    }
    return NullableDouble.getValue(__arg) == __value;
  }
  
  public static boolean notEqual(Double __arg0, Double __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null != (__arg1 == null);
    }
    return NullableDouble.getValue(__arg0) != NullableDouble.getValue(__arg1);
  }
  
  public static String toString(Double __arg)
  {
    return __arg == null ? "null" : SchemaFormat.formatDouble(NullableDouble.getValue(__arg));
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
