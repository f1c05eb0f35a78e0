/*
 * Reports whether an object is null or an EntityValue; any other object gives false.
 */
package com.sap.xscript.data;

abstract class Any_isNullable_data_EntityValue
{
  public static boolean check(Object the)
  {
    if (the == null)
      return true;
    if (the instanceof EntityValue)
      return true;
    return false;
  }
}
