/*
 * Reports whether an object is null or a DataValue; any other object gives false.
 */
package com.sap.xscript.data;

abstract class Any_isNullable_data_DataValue
{
  public static boolean check(Object the)
  {
    if (the == null)
      return true;
    if (the instanceof DataValue)
      return true;
    return false;
  }
}
