/*
 * Static helpers for a Float that may be null, settling null cases by nullness and comparing
 * unboxed floats otherwise; getValue throws NullValueException on null and toString uses
 * SchemaFormat.formatFloat.
 */
package com.sap.xscript.core;

public abstract class NullableFloat
{
  public static boolean equal(Float left, Float right)
  {
    if (left == null || right == null)
    {
      return left == null == (right == null);
    }
    // Unboxed float comparison means NaN never equals itself and 0.0f equals -0.0f; notEqual gives
    // the exact opposite for non-null inputs.
    return NullableFloat.getValue(left) == NullableFloat.getValue(right);
  }
  
  public static float getValue(Float value)
  {
    if (value == null)
    {
      throw new NullValueException();
    }
    return value.floatValue();
  }
  
  public static boolean hasValue(Float value, float expected)
  {
    if (value == null)
    {
      // Null fails to match without throwing.
      return false;
    }
    return NullableFloat.getValue(value) == expected;
  }
  
  public static boolean notEqual(Float left, Float right)
  {
    if (left == null || right == null)
    {
      return left == null != (right == null);
    }
    return NullableFloat.getValue(left) != NullableFloat.getValue(right);
  }
  
  public static String toString(Float value)
  {
    return value == null ? "null" : SchemaFormat.formatFloat(NullableFloat.getValue(value));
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
