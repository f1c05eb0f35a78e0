/*
 * Reports whether an object is null or a ComplexValue; any other object gives false.
 */
package com.sap.xscript.data;

abstract class Any_isNullable_data_ComplexValue
{
  public static boolean check(Object the)
  {
    if (the == null)
      return true;
    if (the instanceof ComplexValue)
      return true;
    return false;
  }
}
