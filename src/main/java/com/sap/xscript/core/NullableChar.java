package com.sap.xscript.core;

/**
 * Helpers for a Character that may be null; two nulls compare equal, a null and a value do not.
 */
public abstract class NullableChar
{
  public static boolean equal(Character __arg0, Character __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null == (__arg1 == null);
    }
    // Both sides are unboxed first, so values compare as chars rather than by reference.
    return NullableChar.getValue(__arg0) == NullableChar.getValue(__arg1);
  }
  
  public static char getValue(Character __arg)
  {
    if (__arg == null)
    {
      // Unboxing a null would throw NullPointerException; this throws NullValueException instead.
      throw new NullValueException();
    }
    return __arg.charValue();
  }
  
  public static boolean hasValue(Character __arg, char __value)
  {
    if (__arg == null)
    {
      return false;
    }
    return NullableChar.getValue(__arg) == __value;
  }
  
  public static boolean notEqual(Character __arg0, Character __arg1)
  {
    if (__arg0 == null || __arg1 == null)
    {
      return __arg0 == null != (__arg1 == null);
    }
    return NullableChar.getValue(__arg0) != NullableChar.getValue(__arg1);
  }
  
  public static String toString(Character __arg)
  {
    return __arg == null ? "null" : CharFunction.toString(NullableChar.getValue(__arg));
  }
  
  public static Character withValue(char value)
  {
    return Character.valueOf(value);
  }
  
  public static boolean isNull(Character value)
  {
    return value == null;
  }
  
  public static boolean notNull(Character value)
  {
    return value != null;
  }
  
  public static Character nullValue()
  {
    return null;
  }
}
