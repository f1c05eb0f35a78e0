/*
 * Static helpers for a Character that may be null. equal and notEqual treat two nulls as equal and
 * one null as unequal, and other values compare as unboxed chars. toString gives the literal null
 * or CharFunction.toString's text.
 */
package com.sap.xscript.core;

public abstract class NullableChar
{
  public static boolean equal(Character left, Character right)
  {
    if (left == null || right == null)
    {
      return left == null == (right == null);
    }
    return NullableChar.getValue(left) == NullableChar.getValue(right);
  }
  
  public static char getValue(Character value)
  {
    if (value == null)
    {
      // Reading a null as a char is an error here rather than a default character.
      throw new NullValueException();
    }
    return value.charValue();
  }
  
  public static boolean hasValue(Character value, char expected)
  {
    if (value == null)
    {
      // hasValue never throws: a null simply fails to match.
      return false;
    }
    return NullableChar.getValue(value) == expected;
  }
  
  public static boolean notEqual(Character left, Character right)
  {
    if (left == null || right == null)
    {
      return left == null != (right == null);
    }
    return NullableChar.getValue(left) != NullableChar.getValue(right);
  }
  
  public static String toString(Character value)
  {
    return value == null ? "null" : CharFunction.toString(NullableChar.getValue(value));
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
