package com.sap.xscript.core;

/**
 * Helpers for a Boolean that may be null; two nulls compare equal, a null and a value do not.
 */
public abstract class NullableBoolean
{
  public static boolean equal(Boolean __arg0, Boolean __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null == (__arg1 == null);
    }
    return NullableBoolean.getValue(__arg0) == NullableBoolean.getValue(__arg1);
  }
  
  public static boolean getValue(Boolean __arg)
  {
    if (__arg == null)
    {
      // Unboxing a null would throw NullPointerException; this throws NullValueException instead.
      throw new NullValueException();
    }
    return __arg.booleanValue();
  }
  
  public static boolean hasValue(Boolean __arg, boolean __value)
  {
    if (__arg == null)
    {
      return false;
    }
    return NullableBoolean.getValue(__arg) == __value;
  }
  
  public static boolean notEqual(Boolean __arg0, Boolean __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null != (__arg1 == null);
    }
    return NullableBoolean.getValue(__arg0) != NullableBoolean.getValue(__arg1);
  }
  
  public static String toString(Boolean __arg)
  {
    // Null is rendered as the text "null", otherwise via SchemaFormat.
    return __arg == null ? "null" : SchemaFormat.formatBoolean(NullableBoolean.getValue(__arg));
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
